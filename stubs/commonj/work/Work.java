/*
 * Stand-in for the Work Manager API (commonj.work), which no registry serves: a unit of work
 * that a WorkManager runs on one of its threads.
 */
package commonj.work;

/**
 * Work handed to a {@link WorkManager}. The manager calls run on one of its threads.
 */
public interface Work extends Runnable {

    /**
     * Asks the work to end early.
     */
    void release();

    /**
     * True for long-running work, which gets a thread of its own instead of a pooled one.
     */
    boolean isDaemon();
}
