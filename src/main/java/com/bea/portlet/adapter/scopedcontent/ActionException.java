package com.bea.portlet.adapter.scopedcontent;

/**
 * An action of scoped content failed: it threw, or it answered with an HTTP error
 * (<code>sendError</code> on its scoped response).
 */
public class ActionException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorMessage;

    /**
     * The action sent an error to its response.
     *
     * @param errorCode the HTTP status it sent
     * @param errorMessage the message it sent, or null
     */
    public ActionException(int errorCode, String errorMessage) {
        // For example, 404 with "Not Found" gives "Action answered 404: Not Found"; a null message
        // drops the colon part.
        super("Action answered " + errorCode + (errorMessage != null ? ": " + errorMessage : ""));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The action failed with an exception; the error code is 500.
     */
    public ActionException(String message, Throwable cause) {
        super(message, cause);
        // A thrown failure counts as 500, so callers can handle both kinds by status alone; the
        // error message is the given message.
        this.errorCode = 500;
        this.errorMessage = message;
    }

    /** The HTTP status of the failure. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The message of the failure, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
