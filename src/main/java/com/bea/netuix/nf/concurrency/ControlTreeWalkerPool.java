package com.bea.netuix.nf.concurrency;

import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.ControlTreeWalker;
import com.bea.netuix.nf.ControlVisitorAbortable;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.nf.container.jsp.ServletOutputStreamImpl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.concurrency.ForkedLifecycleContext;
import com.bea.netuix.servlets.controls.concurrency.ForkedRenderContext;
import com.bea.netuix.util.AlreadyHappened;
import com.bea.netuix.util.ObjectContainer;
import com.bea.p13n.servlets.RequestManager;
import com.bea.p13n.util.debug.Debug;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkManager;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A realization of {@link IControlTreeWalkerPool}.  All workers are sent
 * to a work manager looked up through JNDI.
 */
public class ControlTreeWalkerPool implements IControlTreeWalkerPool {

    private static final Debug debug = Debug.getInstance( ControlTreeWalkerPool.class );

    /**
     * The work manager to use - either the default work manager or
     * the work manager configured for use with the Portal (see constants).
     */
    private String workManager;
    
    /** 
     * Name of the Portal specific work manager.
     */
    public static final String PORTAL_WORK_MANAGER =
        "wm/portalRenderQueueWorkManager";
    
    /**
     * Name of the default work manager.
     */
    public static final String DEFAULT_WORK_MANAGER =
        "wm/Default";
    
    private final static String CTWP_NO_WORK_MANAGER_ALREADY_HAPPENED =
        "CTWP_No_Work_Manager";
    private final static String CTWP_NAMING_EXCEPTION_ALREADY_HAPPENED =
        "CTWP_Naming_Exception";

    private static final INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

    /**
     * Create a {@link ControlTreeWalkerPool} using the PORTAL_WORK_MANAGER to 
     * dispatch work.
     */
    public ControlTreeWalkerPool() {
        workManager = PORTAL_WORK_MANAGER;
    }
    
    /**
     * Create a {@link ControlTreeWalkerPool} using the specified work manager
     * to dispatch work.
     */
    public ControlTreeWalkerPool(String workManager) {
        this.workManager = workManager;
    }
    
    
    /**
     * Actually dispatch the creation of a ControlTreeWalker.
     * @param vt The {@link VisitorType} to use for the walk.
     * @param control The parent {@link UIControl} to walk.
     * @param workerCount A {@link WorkerCount} instance used to keep track of the
     * creation and destruction of new worker threads.
     * @param type The type of lifecycle stage (render or pre-render) the walk
     * is associated with.
     * @param uiContext The current user interface context.
     * @param lifecycleQueue The current render queue instance that the rendered output
     *  will wind up being sent to.
     */
    public ForkedLifecycleContext dispatchControlTreeWalker( VisitorType vt,
        UIControl control, WorkerCount workerCount, int type,
        UIContext uiContext, AbstractLifecycleQueue lifecycleQueue ) {
        
        // The worker is built and its forked context initialized before the count is raised, so an
        // unknown type or a queue of the wrong class throws here with the count untouched. The
        // count is raised before scheduling because the worker lowers it in its own finally block;
        // raising it afterwards could let the count briefly fall below the number of walks still
        // pending.
        WalkerWorker worker = createWalkerWorker(vt, control, workerCount, type,
            uiContext, lifecycleQueue);

        // Initialize the worker's forked lifecycle context.
        worker.init();

        // Increment the thread counter to keep worker thread count up to date.
        workerCount.incrementWorkers();

        // Defer real work for later. Schedule the dispatch to the next
        // available thread in our pool.
        ForkedLifecycleContext frContext = null;
        InitialContext ctx = null;
        WorkManager w = null;
        
        try {
            // The configured name is resolved under java:comp/env on every dispatch; nothing is
            // cached between calls.
            ctx = new InitialContext();
            w = (WorkManager)ctx.lookup("java:comp/env/" + workManager);
        } 
        catch (NamingException nex) {
            // A null ctx means the InitialContext constructor itself threw, so no fallback lookup
            // is tried. Otherwise the default work manager is tried, even when the configured name
            // already is the default.
            if( ctx != null ) {
                try {
                    w = (WorkManager)ctx.lookup(
                        "java:comp/env/" + DEFAULT_WORK_MANAGER );
                } 
                catch( NamingException nex2 ) {
                    // Logging happens only when AlreadyHappened reports this key as not yet seen;
                    // both naming-failure branches share the same key.
                    if( !AlreadyHappened.getInstance().alreadyHappened(
                        CTWP_NAMING_EXCEPTION_ALREADY_HAPPENED ) ) {
                        logger.namingExceptionWhileDispatchingMTPortlet(
                            control.getUniqueId(),
                            DEFAULT_WORK_MANAGER);                        
                    }
                } 
            }
            else {
                if( !AlreadyHappened.getInstance().alreadyHappened(
                    CTWP_NAMING_EXCEPTION_ALREADY_HAPPENED ) ) {
                    logger.namingExceptionWhileDispatchingMTPortlet(
                        control.getUniqueId(),
                        workManager );
                }
            }
        }
            
        try {
            // With no work manager the worker never runs and null is returned, so the caller gets
            // no forked context.
            if( w != null ) {
                w.schedule(worker);
                frContext = worker.getForkedLifecycleContext();
            }
            else {
                if (!AlreadyHappened.getInstance().alreadyHappened(
                    CTWP_NO_WORK_MANAGER_ALREADY_HAPPENED)) 
                {
                    logger.noWorkManagerFound(workManager);
                }
            }
        } 
        catch (WorkException wex) {
            // A scheduling failure also leaves frContext null.
            logger.workExceptionWhileDispatchingMTPortlet(control.getUniqueId());
        }
        // Non-null only when schedule succeeded.
        if( frContext == null ) {
            workerCount.decrementWorkers();
        }
        return frContext;
    }
    
    /**
     * Only RENDER_WORKER and PRE_RENDER_WORKER are handled; LIFECYCLE_WORKER or any other value
     * throws a RuntimeException. Subclasses may override this to supply other workers.
     */
    protected WalkerWorker createWalkerWorker(VisitorType vt, UIControl control, WorkerCount workerCount, int type, UIContext uiContext, AbstractLifecycleQueue lifecycleQueue) {
        switch(type) {
            case RENDER_WORKER:
                return new RenderWorker(control, workerCount, uiContext, lifecycleQueue);
            case PRE_RENDER_WORKER:
                return new PreRenderWorker(control, workerCount, uiContext, lifecycleQueue);
            default:
                throw new RuntimeException(NetUIxExceptionTextFormatterFactory.getFormatter().undefinedWalkerType(type));
        }

    }
    
    /**
     * An object implementing this interface is used to walk a control tree in a separate
     * thread.
     */
    protected abstract class WalkerWorker implements Work {
        protected BufferedJspContext bufferedJspContext;
        protected UIControl control;
        protected ObjectContainer objectContainer;
        protected ControlTreeWalker walker;
        protected UIContext savedUIContext;
        protected WorkerCount workerCount;
        protected ForkedLifecycleContext forkedLifecycleContext;
        protected AbstractLifecycleQueue controlLifecycleQueue;
        /**
         * Captured on the dispatching thread in the constructor and installed on the pool thread
         * in run.
         */
        private ClassLoader mainThreadClassLoader;
        
        public WalkerWorker(UIControl control,
                WorkerCount workerCount,
                UIContext uiContext,
                AbstractLifecycleQueue lifecycleQueue) {
            
            this.control = control;
            this.walker = new ControlTreeWalker();
            this.workerCount = workerCount;
            this.objectContainer = new ObjectContainer();
            this.controlLifecycleQueue = lifecycleQueue;
            // Must run in the constructor, on the request thread; by the time run executes, the
            // current thread is a work-manager thread with its own class loader.
            gatherThreadContext();
            // This calls the overridable initBufferedJspContext from the superclass constructor,
            // so overrides run before subclass field initializers and must not rely on subclass
            // fields.
            initObjectContainer(uiContext);
        }

        /**
         * Public method allows to initialize object after creation and before
         * execution by another thread. 
         */
        public void init() {
            // Kept out of the constructor because initForkedLifecycleContext is abstract and
            // supplied by subclasses. It must be called before the worker is scheduled, or
            // getForkedLifecycleContext returns null and the walk fails on a null context.
            initForkedLifecycleContext(controlLifecycleQueue);
        }
        
        /**
         * Initializes the ObjectContainer instance attached to the walker. 
         * @param uiContext The {@link UIContext} instance associated with the work
         * instance.
         */
        private void initObjectContainer(UIContext uiContext) {
            savedUIContext = uiContext;
            initBufferedJspContext(uiContext);
            // Setup the object container for the walk.
            objectContainer = new ObjectContainer();
            // Add the bufferedJspContext to the ObjectContainer so it can be 
            // found by generic code while walking. 
            objectContainer.setObject(bufferedJspContext);
        }
        
        /**
         * Initializes the tree walker's context.
         * 
         * @param uiContext Current <code>UIContext</code>.
         */
        protected void initBufferedJspContext(UIContext uiContext) {
            this.bufferedJspContext = new BufferedJspContext(uiContext);
        }

        /**
         * Initializes the forkedLifecycleContext instance pertinent to the the particular walker 
         * worker.
         * @param lifecycleQueue The {@link AbstractLifecycleQueue} instance associated
         * with an instance of {@link WalkerWorker}. 
         */
        public abstract void initForkedLifecycleContext (AbstractLifecycleQueue lifecycleQueue);

        /**
         * Null until init has run.
         */
        public ForkedLifecycleContext getForkedLifecycleContext() {
            return forkedLifecycleContext;
        }
        
        /**
         * Gets the class loader of the current thread and stores
         * a reference to it.
         */
        final protected void gatherThreadContext() {
            mainThreadClassLoader =
                Thread.currentThread().getContextClassLoader();
        }
        
        public void run() {
            try {
                Thread.currentThread().setContextClassLoader(mainThreadClassLoader);
                executeWalkerWorker();
            }
            catch (Throwable t) {
                NetUIxLoggerFactory.getLogger().errorWalkingTree(t);
            }
        }

        /**
         * Under the commonj Work contract, false marks this as short-lived work rather than a
         * long-running daemon.
         */
        public boolean  isDaemon() {
            return false;
        }
        
        protected abstract void executeWalkerWorker() throws Exception;
    }
    
    /**
     * An object which walks a control tree using a 
     * <code>VisitorType.renderVisitorType</code> visitor.  Note that the
     * control tree walk is buffered in memory.
     */
    private class RenderWorker extends WalkerWorker {

        public RenderWorker(UIControl control,
                WorkerCount workerCount,
                UIContext uiContext,
                AbstractLifecycleQueue lifecycleQueue) {
                
            super(control, workerCount, uiContext, lifecycleQueue);
        }
        
        @Override
        public void initForkedLifecycleContext(AbstractLifecycleQueue lifecycleQueue) {
            // The queue must be a ControlRenderQueue; any other class fails with
            // ClassCastException during init, before the worker is counted or scheduled.
            this.forkedLifecycleContext = new ForkedRenderContextImpl(
                (ControlRenderQueue)lifecycleQueue);
        }
        
        /**
         * Initializes the tree walker to use a buffered context.
         */
        @Override
        protected void initBufferedJspContext(UIContext uiContext) {
            this.bufferedJspContext = new BufferedJspContext(uiContext, true, true);
        }

        @Override
        public void executeWalkerWorker() throws Exception {
            if (debug.ON) {
                debug.out( "Executing walker worker on thread" +
                    Thread.currentThread().getName() );
            }
            // Order matters. The buffered context is installed on the control and in the request
            // before threadBegin and the walk. The abortable visitor is registered with the forked
            // context before walking, so a timeout raised from another thread can stop the walk.
            try {
                // Set the sub-walker's ui context for the duration of the render
                // walk and assign it a buffered versions. This provides an 
                // isolated response.
                control.setNewContext(bufferedJspContext);
                
                // Configure the ControlContext in the context request.  
                ControlContext.setCloneContexts(bufferedJspContext.getServletRequest());

                // Configure the ForkedRenderContext in the context request.
                forkedLifecycleContext.setContextInRequest(
                    bufferedJspContext.getServletRequest());

                // Initialize the thread request manager
                RequestManager.threadBegin(bufferedJspContext.getServletRequest());

                // Set up the Control visitor. Note, if the
                // client timed out, the visitor is aborted.
                ControlVisitorAbortable cva = 
                    new ControlVisitorAbortable(VisitorType.renderVisitorType);
                ((ForkedRenderContext)forkedLifecycleContext).setControlVisitor(cva);

                // Wrapping the abortable visitor, rather than using renderVisitorType directly, is
                // what lets setTimedOut cut the walk short.
                VisitorType vt = new VisitorType(
                    "UIControl.render", cva, LifecycleStage.RENDER);

                // Walk the tree and render to the buffered response.
                walker.walkRecursiveRender( vt, control, objectContainer );
                
                // Clean up
                ControlContext.unsetCloneContexts(
                    bufferedJspContext.getServletRequest());

                // Output of a timed-out walk is dropped and never reaches the queue. flushBuffer
                // runs before the stream is taken so that buffered content and headers are in the
                // stream that gets queued.
                if (!forkedLifecycleContext.isTimedOut()) {
                    // flush the headers and set the content length
                    bufferedJspContext.getServletResponse().flushBuffer(); 
                                    
                    //Store reference to the resulting rendered output so that it can be flushed at the correct point
                    //to go to the output stream
                    ServletOutputStreamImpl buffer =
                        (ServletOutputStreamImpl)bufferedJspContext.getServletResponse().getOutputStream(); 
                    controlLifecycleQueue.addRenderResult(control, buffer);
                }
            }
            catch (UIControlException uicex) {
                // Only UIControlException is handled here; other exceptions pass through the
                // finally block and are logged by run.
                NetUIxLoggerFactory.getLogger().uiControlExceptionInAsyncWalk( uicex );
            }
            finally {
                // Cleanup runs on every path. The finished flag is set before the queue is
                // notified, so a queue woken by the notification sees this worker as finished.
                RequestManager.threadEnd();

                // Reset the sub-walker's ui context after the render walk
                control.setNewContext(savedUIContext);
        
                // Tidy up
                workerCount.decrementWorkers();
                forkedLifecycleContext.setFinished();
                forkedLifecycleContext.notifyRenderQueue();
            }
        }
        
        /**
         * No-op: the work manager cannot stop a running walk; only setTimedOut on the forked
         * context can abort it.
         */
        public void release() {
            //do nothing
        }
    }
    
    
    /**
     * An object which walks a control tree using a <code>VisitorType.preRenderVisitorType</code>
     * visitor.
     */
    private class PreRenderWorker extends WalkerWorker {

        public PreRenderWorker(UIControl control,
                WorkerCount workerCount,
                UIContext uiContext,
                AbstractLifecycleQueue lifecycleQueue) {

            super(control, workerCount, uiContext, lifecycleQueue);
        }
        
        @Override
        public void initForkedLifecycleContext(AbstractLifecycleQueue controlLifecycleQueue) {
            // The queue must be a ControlPreRenderQueue; the cast checks this during init.
            this.forkedLifecycleContext = new ForkedPreRenderContextImpl(
                    (ControlPreRenderQueue)controlLifecycleQueue);
        }
        
        @Override
        public void executeWalkerWorker() throws Exception
        {
            if (debug.ON) {
                debug.out( "Executing walker worker on thread" +
                    Thread.currentThread().getName() );
            }

            // Same setup order as the render worker, but no abortable visitor is registered. A
            // timeout therefore does not interrupt this walk and is only checked after the walk
            // ends.
            try {
                // Set the sub-walker's ui context for the duration of the pre-render walk
                // and assign it a buffered versions. This provides an isolated
                // response.
                control.setNewContext(bufferedJspContext);
                
                // Configure the ControlContext in the context request.  
                ControlContext.setCloneContexts(bufferedJspContext.getServletRequest());

                // Configure the forked pre-render context in the context request.
                forkedLifecycleContext.setContextInRequest(bufferedJspContext.getServletRequest());

                // Initialize the thread request manager
                RequestManager.threadBegin(bufferedJspContext.getServletRequest());

                // walk the tree for the pre-render stage
                walker.walkRecursivePreRender( VisitorType.preRenderVisitorType,
                    control,
                    objectContainer,
                    true,
                    false,
                    false );

                // Clean up
                ControlContext.unsetCloneContexts(bufferedJspContext.getServletRequest());

                // Request attributes are copied back only when the walk finished in time; a late
                // result is logged and discarded.
                if (!forkedLifecycleContext.isTimedOut()) {
                    bufferedJspContext.transferRequestAttributes();
                }
                else {
                    NetUIxLoggerFactory.getLogger().forkedRenderPortletTimedOut(control.getUniqueId());
                }

            }
            catch (UIControlException uicex) {
                NetUIxLoggerFactory.getLogger().uiControlExceptionInAsyncWalk( uicex );
            }
            finally {
                // Same cleanup order as the render worker: finished is set before the queue is
                // notified.
                RequestManager.threadEnd();

                // Reset the sub-walker's ui context after the pre-render walk
                control.setNewContext(savedUIContext);

                // Tidy up
                workerCount.decrementWorkers();
                forkedLifecycleContext.setFinished();
                forkedLifecycleContext.notifyRenderQueue();
            }
        }
        
        /**
         * No-op; a pre-render walk cannot be stopped once started.
         */
        public void release() {
            //do nothing
        }
    }
}
