/*
 * Stand-in for an application server's work manager (Work Manager API, commonj.work), which no
 * registry serves: runs each scheduled Work on a thread of a java.util.concurrent executor. A
 * launcher creates one and binds it in JNDI (for example java:comp/env/wm/Default).
 */
package commonj.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link WorkManager} over an executor. Daemon work ({@link Work#isDaemon()}) gets a thread of
 * its own so that it never holds a pooled thread. Threads are daemon threads named
 * "WorkManager-N".
 */
public class ExecutorWorkManager implements WorkManager {

    private static final AtomicInteger threadNumber = new AtomicInteger();

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WorkManager-" + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };

    private final ExecutorService executor;

    /**
     * Creates a work manager over a pool that grows as work comes in and lets threads that were
     * idle for a minute end.
     */
    public ExecutorWorkManager() {
        executor = Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * schedule returns nothing in this stub, unlike commonj.work, where it returns a WorkItem
     * through which the caller can follow the work.
     */
    public void schedule(final Work work) throws WorkException {
        if (work == null) {
            throw new IllegalArgumentException("work");
        }

        try {
            if (work.isDaemon()) {
                threadFactory.newThread(work).start();
            } else {
                executor.execute(work);
            }
        } catch (RejectedExecutionException e) {
            throw new WorkException("The work could not be scheduled", e);
        }
    }
}
