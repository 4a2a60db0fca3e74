package com.bea.netuix.nf.concurrency;

import com.bea.netuix.logging.NetUIxLoggerFactory;

/**
 * An instance of this class is used by an entire set of workers that perform
 * a control tree walk associated with the same control lifecycle stage. 
 */
public class WorkerCount {
    
    /**
     * Number of dispatched workers not yet finished; read and written only under this object's
     * monitor.
     */
    private int workerCount = 0;
    
    public synchronized int getWorkerCount() {
        return workerCount;
    }
    
    public synchronized boolean isFinished() {
        if (workerCount==0) return true;
        return false;
    }
    
    /**
     * Interrupts are logged and the wait resumes, so this returns only once the count is zero or
     * below.
     */
    public synchronized void waitForFinish() {

        while (workerCount > 0) {
            try {
                wait();   
            } 
            catch (InterruptedException iex) {
                NetUIxLoggerFactory.getLogger().workerCount_interrupted();
            }   
        }
    }
    
    /**
     * waitUntilMs is an absolute time in milliseconds, as from System.currentTimeMillis; a
     * negative value waits without limit. Returns at zero workers or at the deadline, possibly
     * with workers still running. With the time at 1000 and a deadline of 1500, it waits 500 ms
     * and recomputes the remainder after each wakeup.
     */
    public synchronized void waitForFinish (long waitUntilMs) {
        while (workerCount > 0) {
            try {
                if (waitUntilMs < 0) {
                    //wait for unspecified amount of time
                    wait();
                }
                else {
                    //wait only until waitUntil
                    long currentMillis = System.currentTimeMillis();
                    if (currentMillis < waitUntilMs) {
                        // Always at least 1 here, so wait never receives 0, which would mean
                        // waiting forever.
                        long waitTime = waitUntilMs - currentMillis;
                        wait(waitTime);
                    }
                    else {
                        //reached waitUntil
                        break;
                    }
                }
            }
            catch (InterruptedException iex) {
                NetUIxLoggerFactory.getLogger().workerCount_interrupted();
            }
        }
    }
    
    public synchronized void incrementWorkers() {
        ++workerCount;
        // Waiters are woken on every change and recheck the count themselves.
        notifyAll();
    }
    
    public synchronized void decrementWorkers() {
        --workerCount;
        notifyAll();    
    }
   
}
