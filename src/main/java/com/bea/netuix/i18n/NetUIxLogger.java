package com.bea.netuix.i18n;

import com.bea.netuix.logging.NetUIxLoggerFactory;

/**
 * Static shortcuts to the shared {@link com.bea.netuix.logging.INetUIxLogger}, for callers that
 * log without holding a logger instance.
 */
public final class NetUIxLogger
{
    /**
     * Static methods only; no instances are made.
     */
    private NetUIxLogger()
    {
    }

    /**
     * Logs a failure inside a task, with the throwable as the cause of the record.
     *
     * @param methodName the failing method, or a short description of the task
     * @param className  the class that ran the task
     * @param throwable  the failure
     */
    public static void logTaskException(String methodName, String className, Throwable throwable)
    {
        // The logger is fetched on every call, so each call goes to whatever logger the factory
        // returns at that moment.
        NetUIxLoggerFactory.getLogger().logTaskException(methodName, className, throwable);
    }

    /**
     * Logs that the content at contentUri could not be found.
     */
    public static void contentUri404(String contentUri)
    {
        NetUIxLoggerFactory.getLogger().contentUri404(contentUri);
    }

    /**
     * Logs that rendering the content at contentUri failed.
     */
    public static void contentUri500(String contentUri)
    {
        NetUIxLoggerFactory.getLogger().contentUri500(contentUri);
    }
}
