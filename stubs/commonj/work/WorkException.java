/*
 * Stand-in for the Work Manager API (commonj.work), which no registry serves: the failure to
 * accept work.
 */
package commonj.work;

/**
 * Thrown when a work manager cannot accept work, for example after it was shut down.
 */
public class WorkException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkException(String message) {
        super(message);
    }

    public WorkException(String message, Throwable cause) {
        super(message, cause);
    }
}
