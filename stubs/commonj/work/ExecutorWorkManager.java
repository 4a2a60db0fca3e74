/*
 * Stand-in for an application server's work manager (Work Manager API, commonj.work), which no
 * registry serves: runs each scheduled Work on a thread of a java.util.concurrent executor. A
 * launcher creates one and binds it in JNDI (for example java:comp/env/wm/Default); call
 * shutdown when the application stops.
 */
package commonj.work;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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

    /** Work accepted and not yet finished. */
    private final Set<Work> running = ConcurrentHashMap.newKeySet();

    private volatile boolean shutDown;

    /**
     * Creates a work manager over a pool that grows as work comes in and lets threads that were
     * idle for a minute end.
     */
    public ExecutorWorkManager() {
        this(Executors.newCachedThreadPool(threadFactory));
    }

    /**
     * Creates a work manager over the given executor; shutdown shuts the executor down.
     *
     * @param executor runs the work that is not daemon work
     */
    public ExecutorWorkManager(ExecutorService executor) {
        if (executor == null) {
            throw new NullPointerException("executor");
        }
        this.executor = executor;
    }

    public void schedule(final Work work) throws WorkException {
        if (work == null) {
            throw new IllegalArgumentException("work");
        }
        if (shutDown) {
            throw new WorkException("The work manager is shut down");
        }

        Runnable task = new Runnable() {
            public void run() {
                try {
                    work.run();
                } finally {
                    running.remove(work);
                }
            }
        };

        running.add(work);
        try {
            if (work.isDaemon()) {
                threadFactory.newThread(task).start();
            } else {
                executor.execute(task);
            }
        } catch (RejectedExecutionException e) {
            running.remove(work);
            throw new WorkException("The work could not be scheduled", e);
        }
    }

    /**
     * Refuses new work, asks running work to end ({@link Work#release()}) and lets the pool
     * threads end once their work is done.
     */
    public void shutdown() {
        shutDown = true;
        for (Work work : running) {
            try {
                work.release();
            } catch (RuntimeException ignore) {
                // one failing release must not keep the others from being asked
            }
        }
        executor.shutdown();
    }
}
