/*
 * Stand-in for the Work Manager API (commonj.work), which no registry serves: the service that
 * runs work on threads it manages. The portal looks one up in JNDI.
 */
package commonj.work;

/**
 * Runs {@link Work} on threads of its own.
 */
public interface WorkManager {

    /**
     * Queues the work to run on another thread and returns at once.
     *
     * @param work the work to run
     * @throws WorkException if the work cannot be accepted
     */
    void schedule(Work work) throws WorkException;
}
