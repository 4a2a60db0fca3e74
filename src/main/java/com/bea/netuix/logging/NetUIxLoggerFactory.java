package com.bea.netuix.logging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Hands out the shared {@link INetUIxLogger}. Every logger method writes one WARNING record to
 * the java.util.logging logger named "com.bea.netuix". The record text is the method name
 * followed by its arguments; the first non-null Throwable argument becomes the cause of the
 * record instead of being part of the text. Methods that return a String return that text.
 */
public final class NetUIxLoggerFactory
{
    /**
     * Name of the java.util.logging logger that receives the records.
     */
    public static final String LOGGER_NAME = "com.bea.netuix";

    private static final INetUIxLogger LOGGER = (INetUIxLogger) Proxy.newProxyInstance(
            INetUIxLogger.class.getClassLoader(), new Class<?>[] { INetUIxLogger.class },
            new LoggingHandler());

    private NetUIxLoggerFactory()
    {
    }

    /**
     * Returns the shared logger; it is thread-safe.
     */
    public static INetUIxLogger getLogger()
    {
        return LOGGER;
    }

    /**
     * Turns each interface call into a log record; Object methods answer for the proxy itself.
     */
    private static final class LoggingHandler implements InvocationHandler
    {
        /**
         * One Logger for the single proxy, looked up when the factory class initializes.
         */
        private final Logger _logger = Logger.getLogger(LOGGER_NAME);

        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
            {
                if ("equals".equals(name))
                {
                    // Identity equality, matching the identity hash code below.
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(name))
                {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return "INetUIxLogger[" + LOGGER_NAME + "]";
            }
            // Built before the loggable check, so String-returning methods give their text even
            // when WARNING is off.
            Object result = null;

            Throwable cause = null;
            StringBuilder text = new StringBuilder(name);
            String separator = ": ";
            if (args != null)
            {
                for (Object arg : args)
                {
                    // Only the first non-null Throwable becomes the cause. null never matches
                    // instanceof, so a null argument is appended as "null". Later Throwables are
                    // appended by their toString.
                    if (cause == null && arg instanceof Throwable)
                    {
                        cause = (Throwable) arg;
                        continue;
                    }
                    text.append(separator).append(arg);
                    separator = ", ";
                }
            }

            if (method.getReturnType() == String.class)
            {
                result = text.toString();
            }
            if (!_logger.isLoggable(Level.WARNING))
            {
                return result;
            }
            LogRecord record = new LogRecord(Level.WARNING, text.toString());
            // Source class and method are set explicitly, so handlers show the message name
            // instead of a caller the record would otherwise infer.
            record.setLoggerName(LOGGER_NAME);
            record.setSourceClassName(INetUIxLogger.class.getName());
            record.setSourceMethodName(name);
            record.setThrown(cause);
            _logger.log(record);
            return result;
        }
    }
}
