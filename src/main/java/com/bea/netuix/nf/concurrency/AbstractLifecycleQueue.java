package com.bea.netuix.nf.concurrency;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.concurrency.ForkedLifecycleContext;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A convenience class for managing a set of UIControls and their associated dispatch
 * information (such a timeout period and result).
 */
public abstract class AbstractLifecycleQueue {
    private static final Debug debug = Debug.getInstance(AbstractLifecycleQueue.class);

    /**
     * The list itself is unsynchronized, and addControl and size are not synchronized, unlike the
     * render-result methods.
     */
    protected ArrayList queue = new ArrayList();
    protected DispatchInfoSet dispatchInfos = new DispatchInfoSet();

    /**
     * Adds a control to the lifecycle stage queue thereby making it available for dispatch during
     * the supplied lifecycle stage phase.
     */
    public void addControl(UIControl control) {
        this.queue.add(control);
    }

    /**
     * The current size of the lifecycle queue.
     */
    public int size() {
        return this.queue.size();
    }

    /**
     * Adds the render result object to the dispatch information entry for the supplied control.
     */
    public synchronized void addRenderResult(UIControl control, Object renderResult) {
        // The result is dropped when no entry exists for the control's unique id, for example
        // after removeDispatchInfo.
        DispatchInfo di = dispatchInfos.getDispatchInfo(control.getUniqueId());
        if (di != null) {
            di.setRenderResult(renderResult);
        }
    }

    /**
     * Retrieves the render result object out of the dispatch information entry for the supplied
     * control.
     */
    public synchronized Object getRenderResult(UIControl control) {
        // Null both when no entry exists and when no result was recorded.
        Object renderResult = null;
        DispatchInfo di = dispatchInfos.getDispatchInfo(control.getUniqueId());
        if (di != null) {
            renderResult = di.getRenderResult();
        }
        return renderResult;
    }

    /**
     * Determines if the worker thread for this portlet timed out and updates the UIControl state
     * setting it to suspended. Note, retains order dependency where queueProcessing needs to have
     * occurred and retained the entry in the DispatchInfoSet for this result to be valid.
     */
    public boolean isPortletTimedOut(String id) {
        // This also marks a timed-out control suspended, so the query has a side effect.
        return dispatchInfos.isTimedOut(id);
    }

    /**
     * Processes the lifecycle queue by dispatching each defined control to a thread.
     *
     * @param uiContext A <code>UIContext</code> supplied for the form state information.
     * @return <code>true</code> if the queue was processed, <code>false</code> if nothing
     * was done (for example, if there is nothing on the queue).
     */
    public abstract boolean processLifecycleQueue(UIContext uiContext);

    /**
     * Waits for all threads dispatched from this queue to finish or time out.
     */
    public synchronized void waitForFinish() {
        // Each pass drops dispatches that finished or passed their deadline. Looping goes on while
        // any remain pending.
        while (dispatchInfos.timeoutDispatchInfos() > 0) {
            try {
                // determine length of time to wait.
                long waitUntilMs = dispatchInfos.getMinTimeoutMillis();
                // Long.MAX_VALUE means no dispatch is left to wait on.
                if (waitUntilMs == Long.MAX_VALUE) {
                    return;
                }
                else if (waitUntilMs < 0) {
                    // -1 means no pending dispatch has a timeout. The wait has no limit, and a
                    // notifyOfUpdate call is what ends it.
                    wait();
                }
                else {
                    // Deadlines are absolute wall-clock times. A deadline of 10000 at time 9400
                    // gives wait(600), and then the loop checks again.
                    long currentMillis = System.currentTimeMillis();
                    if (currentMillis < waitUntilMs) {
                        long waitTime = waitUntilMs - currentMillis;
                        wait(waitTime);
                    }
                    else {
                        // we've timed out.
                        dispatchInfos.timeoutDispatchInfos();
                        // The pass above marked each expired dispatch TIMED_OUT and suspended its
                        // control. Return happens even if dispatches without a timeout are still
                        // running.
                        if (debug.ON) {
                            debug.out("exiting waitForFinish due to timeout");
                        }
                        return;
                    }
                }
            }
            catch (InterruptedException iex) {
                // The interrupt is logged and swallowed, and the loop resumes waiting. Catching it
                // clears the thread's interrupt status.
                debug.out("Worker interrupted");
                NetUIxLoggerFactory.getLogger().workerCount_interrupted();
            }
        }
    }

    /**
     * Wakes up threads waiting in <code>waitForFinish</code>.
     */
    public synchronized void notifyOfUpdate() {
        notifyAll();
    }

    /**
     * Both maps are keyed by control unique id, so a second control with the same id replaces the
     * first. The infos map keeps entries until removeDispatchInfo, so results and timeout status
     * outlive the wait. The dispatchedInfos map holds only dispatches still being waited on.
     */
    protected static class DispatchInfoSet {
        private Map infos = new HashMap();
        private Map dispatchedInfos = new HashMap();

        public DispatchInfoSet() {
        }

        /**
         * Adds a <code>DispatchInfo</code> object to the collection.
         */
        public void addDispatchInfo(DispatchInfo info) {
            this.infos.put(info.getId(), info);
            this.dispatchedInfos.put(info.getId(), info);
        }


        /**
         * Gets a <code>DispatchInfo</code> given an id.
         */
        public DispatchInfo getDispatchInfo(String id) {
            return (DispatchInfo) this.infos.get(id);
        }

        /**
         * Checks the timed out status for this <code>DispatchInfo</code>.
         */
        public boolean isTimedOut(String id) {
            boolean timedOut = false;
            DispatchInfo info = (DispatchInfo) this.infos.get(id);
            if (info != null) {
                if (info.status == DispatchInfo.TIMED_OUT) {
                    // Set suspended back on the control when timed out
                    info.control.setSuspended(true);
                    timedOut = true;
                }
            }
            return timedOut;
        }


        /**
         * Gets the maximum timeout length given a collection of
         * <code>DispatchInfo</code> objects as a primitive <code>long</code>
         * integer.
         */
        public synchronized long getMaxTimeoutMillis() {
            // Returns -1 when empty or when no dispatch has a timeout.
            long maxMillis = -1;

            Iterator i = this.dispatchedInfos.values().iterator();
            while (i.hasNext()) {
                DispatchInfo currentInfo = (DispatchInfo) i.next();
                maxMillis = maxMillis > currentInfo.getTimeoutMillis() ? maxMillis
                        : currentInfo.getTimeoutMillis();
            }

            return maxMillis;
        }


        /**
         * Gets the minimum timeout length given a collection of
         * <code>DispatchInfo</code> objects as a primitive <code>long</code>
         * integer. If there are no dispatched controls you will get
         * <code>Long.MAX_VALUE</code>. If no control has a timeout you will get -1.
         */
        public synchronized long getMinTimeoutMillis() {
            long minMillis = Long.MAX_VALUE;
            boolean noTimeoutFound = false;

            Iterator i = this.dispatchedInfos.values().iterator();
            while (i.hasNext()) {
                DispatchInfo currentInfo = (DispatchInfo) i.next();
                long currentMillis = currentInfo.getTimeoutMillis();

                // A negative timeout means "no timeout" and is left out of the minimum. Timeouts
                // {-1, 5000, 3000} give 3000, {-1, -1} give -1, and an empty set gives
                // Long.MAX_VALUE.
                if (currentMillis >= 0) {
                    minMillis = minMillis < currentMillis ? minMillis : currentMillis;
                }
                else {
                    noTimeoutFound = true;
                }
            }

            if (minMillis == Long.MAX_VALUE && noTimeoutFound) {
                minMillis = -1;
            }

            return minMillis;
        }


        /**
         * Timeout the dispatches one more time before returning the refined
         * remaining dispatches and length of time to wait for them to complete.
         */
        public synchronized int timeoutDispatchInfos() {
            long currentMillis = System.currentTimeMillis();

            Iterator i = this.dispatchedInfos.values().iterator();
            // Ids are collected first and removed afterwards. Removing from the map while
            // iterating its values would throw ConcurrentModificationException.
            ArrayList completedDispatches = new ArrayList();
            while (i.hasNext()) {
                DispatchInfo currentInfo = (DispatchInfo) i.next();
                if (currentInfo.checkTimeout(currentMillis)) {
                    completedDispatches.add(currentInfo.getId());
                }
            }

            i = completedDispatches.iterator();
            while (i.hasNext()) {
                this.dispatchedInfos.remove(i.next());
            }

            // The number of dispatches still pending after this pass.
            return this.dispatchedInfos.size();
        }


        /**
         * Removes a <code>DispatchInfo</code> object from the collection. It's
         * just that simple.
         */
        public void removeDispatchInfo(DispatchInfo info) {
            this.infos.remove(info.getId());
            this.dispatchedInfos.remove(info.getId());
        }
    }

    /**
     * Status starts at DISPATCHED and becomes TIMED_OUT or COMPLETED only in checkTimeout.
     */
    protected static class DispatchInfo {
        public static final int DISPATCHED = 0;
        public static final int TIMED_OUT = 5;
        public static final int COMPLETED = 10;

        private int status = DISPATCHED;
        private long timeoutMillis;
        private UIControl control;
        private Object renderResult;
        private ForkedLifecycleContext forkedLifecycleContext;
        private int type;

        /**
         * Creates an instance of <code>DispatchInfo</code> which encodes what
         * state the dispatch information is in.
         */
        public DispatchInfo(UIControl control, int type) {
            this.control = control;
            this.type = type;
            determineTimeoutMillis();
        }

        /**
         * Get the timeout for this <code>DispatchInfo</code> as a primitive
         * long type.
         */
        public long getTimeoutMillis() {
            return this.timeoutMillis;
        }


        public void setForkedLifecycleContext(ForkedLifecycleContext forkedLifecycleContext) {
            this.forkedLifecycleContext = forkedLifecycleContext;
        }


        public ForkedLifecycleContext getForkedLifecycleContext() {
            return this.forkedLifecycleContext;
        }


        public void setRenderResult(Object renderResult) {
            this.renderResult = renderResult;
        }


        public Object getRenderResult() {
            return this.renderResult;
        }

        /**
         * Returns the id which is the control unique id.
         */
        public String getId() {
            return this.control.getUniqueId();
        }


        /**
         * Checks if the given current time is greater than the timeout time
         * (this compares if we are later than, not an exact check for
         * equality). "true" is also returned when the current time is not
         * yet later but the thread is finished.
         */
        public boolean checkTimeout(long currentMillis) {
            boolean done = false;

            // The deadline is tested before completion, so a worker that finishes after its
            // deadline has passed still counts as timed out. A timeout of -1 never expires.
            if (timeoutMillis >= 0 && timeoutMillis <= currentMillis) {
                // The forked context must be set before this runs. An entry left in the set
                // without one throws NullPointerException here.
                forkedLifecycleContext.setTimedOut();
                this.status = DispatchInfo.TIMED_OUT;
                // Control state is suspended upon timeout
                this.control.setSuspended(true);
                done = true;
            }
            else if (forkedLifecycleContext.isFinished()) {
                this.status = DispatchInfo.COMPLETED;
                done = true;
            }

            return done;
        }


        private void determineTimeoutMillis() {
            // Only types 2 and 3 are accepted. Any other type makes the constructor throw
            // IllegalStateException.
            int timeoutSecs = -1;
            // type 2 is a forked render, type 3 a forked pre-render
            if (this.type == 2) {
                timeoutSecs = this.control.getForkRenderTimeout();
            }
            else if (this.type == 3) {
                timeoutSecs = this.control.getForkPreRenderTimeout();
            }
            else {
                String msg = NetUIxExceptionTextFormatterFactory.getFormatter().undefinedWalkerType(type);
                throw new IllegalStateException(msg);
            }

            if (timeoutSecs >= 0) {
                // The deadline is fixed at construction: 5 seconds gives now + 5000. The
                // multiplication is int arithmetic, so values above 2147483 seconds overflow.
                this.timeoutMillis = System.currentTimeMillis() + (timeoutSecs * 1000);
            }
            else {
                // A negative configured timeout means the dispatch is waited on without limit.
                this.timeoutMillis = -1;
            }
        }
    }
}
