package com.bea.netuix.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Hands out the shared {@link INetUIxExceptionTextFormatter}. Each formatter method looks up the
 * pattern stored under its own name in exception-text.properties (next to this class) and fills
 * it in with {@link #format(String, Object...)}.
 */
public final class NetUIxExceptionTextFormatterFactory
{
    /**
     * Resource, relative to this class, that holds the message patterns keyed by method name.
     */
    private static final String PATTERNS_RESOURCE = "exception-text.properties";

    /**
     * Read once when the class initializes; a change to the resource is seen only after the class
     * loads again.
     */
    private static final Properties PATTERNS =
        loadPatterns(NetUIxExceptionTextFormatterFactory.class, PATTERNS_RESOURCE);

    private static final INetUIxExceptionTextFormatter FORMATTER =
        (INetUIxExceptionTextFormatter) Proxy.newProxyInstance(
            INetUIxExceptionTextFormatter.class.getClassLoader(),
            new Class<?>[] { INetUIxExceptionTextFormatter.class }, new FormattingHandler());

    private NetUIxExceptionTextFormatterFactory()
    {
    }

    /**
     * Returns the shared formatter; it is thread-safe.
     */
    public static INetUIxExceptionTextFormatter getFormatter()
    {
        return FORMATTER;
    }

    /**
     * Builds the message stored under key, a java.text.MessageFormat pattern in which {0}, {1}..
     * stand for the arguments, each inserted as String.valueOf(arg). When the key is missing or
     * its pattern is unusable, the result is the key followed by the arguments instead.
     *
     * @param key  the message key, which is the name of the formatter method
     * @param args the message arguments, in the order of the method parameters
     * @return the message text, never null
     */
    public static String format(String key, Object... args)
    {
        return format(PATTERNS, key, args);
    }

    /**
     * {@link #format(String, Object...)} over other patterns, e.g. another package's messages.
     */
    public static String format(Properties patterns, String key, Object... args)
    {
        // A proxy passes null args for methods without parameters. That yields no values, so a
        // missing pattern gives the bare key.
        Object[] values = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++)
        {
            // Passing strings keeps MessageFormat from applying number or date formats, and a null
            // argument prints as "null".
            values[i] = String.valueOf(args[i]);
        }
        String pattern = patterns.getProperty(key);
        if (pattern != null)
        {
            try
            {
                // A new MessageFormat is built per call because MessageFormat instances are not
                // safe to share between threads. In a pattern, a single quote starts quoted text;
                // write '' for an apostrophe.
                return new MessageFormat(pattern, Locale.ROOT).format(values);
            }
            catch (IllegalArgumentException e)
            {
                // a malformed pattern falls through to the plain text below
            }
        }
        // Example: key "nullId" with argument "x" gives "nullId: x"; two arguments give "key: a,
        // b".
        StringBuilder text = new StringBuilder(key);
        String separator = ": ";
        for (Object value : values)
        {
            text.append(separator).append(value);
            separator = ", ";
        }
        return text.toString();
    }

    /**
     * Reads the patterns of a resource relative to owner. A missing or unreadable resource leaves
     * the patterns empty, so every message falls back to its key and arguments.
     */
    public static Properties loadPatterns(Class<?> owner, String resource)
    {
        Properties patterns = new Properties();
        try (InputStream in = owner.getResourceAsStream(resource))
        {
            if (in != null)
            {
                patterns.load(in);
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            // Drops keys read before the failure, so all messages fall back alike instead of only
            // some.
            patterns.clear();
        }
        return patterns;
    }

    /**
     * Formats the message named after the called method; Object methods answer for the proxy
     * itself.
     */
    private static final class FormattingHandler implements InvocationHandler
    {
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
            {
                if ("equals".equals(name))
                {
                    // equals is by identity; args holds exactly the one parameter of equals.
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(name))
                {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return "INetUIxExceptionTextFormatter[" + PATTERNS_RESOURCE + "]";
            }
            return format(name, args);
        }
    }
}
