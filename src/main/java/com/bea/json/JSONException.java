package com.bea.json;

/**
 * Thrown when a value cannot be put into a JSON object or array. It is an org.json
 * JSONException, so code catching either type sees it.
 */
public class JSONException extends org.json.JSONException {

    /**
     * The cause holds the org.json exception that failed.
     */
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
