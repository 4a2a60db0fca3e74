package com.bea.portlet.prefs.spi;

/**
 * A preference store could not read or write preferences.
 */
public class PreferenceStoreException extends Exception {

    public PreferenceStoreException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported with this one.
     */
    public PreferenceStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
