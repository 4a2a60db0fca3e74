package com.bea.netuix.servlets.util;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * A component for loading resources from a web application
 * context. Essentially a wrapper around
 * {@link ServletContext#getResourceAsStream}, this class also allows
 * for control over buffering strategy, encoding, and scope of
 * availability.  Isolating resource loading in this way allows the
 * developer to benefit from centralized control over resource caching
 * and content re-use.
 *
 */
public abstract class WebAppResourceLoader
{
    private static final Debug debug = Debug.getInstance(WebAppResourceLoader.class);

    /**
     * Used as both the initial StringBuilder capacity and the char buffer size when a resource is
     * read as a String.
     */
    private static final int DEFAULT_STRING_STREAM_BUFFER = 4096;

    protected WebAppResourceLoader()
    {}

    /**
     * Returns a stream to the specified webapp resource.
     */
    public InputStream getResource(String resourcePath,
                                   ServletContext context)
        throws IOException
    {
        // Checked only when assertions are enabled. With them off, a null context fails with a
        // NullPointerException at the getResourceAsStream call.
        assert(context != null);

        if (debug.ON) debug.out("Getting resource " + resourcePath + " as stream");

        // Returns null when no resource exists at the path, so callers must check for null;
        // Generator does.
        return context.getResourceAsStream(resourcePath);
    }

    /**
     * Returns a String for the specified webapp resource. NetUIx has
     * traditionally presumed that all text-based resources will be
     * consumable in the same String encoding. When the String
     * <code>encoding</code> parameter is null, the VM default charset
     * is used.
     * <p>
     * The default mechanism for converting the contents of the stream
     * is to streamline all the bytes into a single stream, then
     * convert these bytes into the returned String using the
     * specified <code>encoding</code>.
     */
    public String getResource(String resourcePath,
                              ServletContext context,
                              String encoding)
        throws IOException
    {
        if (encoding == null) {
            // A null encoding resolves to the VM default charset name, so StringStreamProcessor's
            // non-null assertion holds.
            encoding = Charset.defaultCharset().name();
        }

        if (debug.ON) debug.out("Getting resource " + resourcePath +
                                " as string via encoding " + encoding);

        StringStreamProcessor processor =
            new StringStreamProcessor(encoding, DEFAULT_STRING_STREAM_BUFFER);

        // Delegates to the processor-based overload, so the result goes through whatever caching
        // the concrete loader applies.
        return getResource(resourcePath, context, processor);
    }

    /**
     * Implementations should return the result of applying the given
     * <code>processor</code> to the specified resource as an input
     * stream. How the <code>processor</code> object is bound with the
     * input stream is left to the implementation.
     */
    public abstract <T> T getResource(String resourcePath,
                                      ServletContext context,
                                      StreamProcessor<T> processor)
        throws IOException;

    /**
     * Responsible for building, caching, and providing access to
     * instances of WebAppResourceLoader.
     *
     */
    public static class Factory
    {
        /** Base properties filename */
        private static final String PROP_FILE =
            "WebAppResourceLoader.properties";

        /** The key for finding a hook-in test loader */
        private static final String KEY_TEST_LOADER = WebAppResourceLoader.class.getName();

        /**
         * Set once during class initialization. It is null only if createInstance threw, and
         * creationException is then non-null.
         */
        private static WebAppResourceLoader instance;

        private static Exception creationException;

        /**
         * Failures are captured rather than thrown so the class still loads. getInstance rethrows
         * the captured failure on every call, and there is no retry.
         */
        static
        {
            try {
                instance = createInstance();
            } catch (Exception e) {
                creationException = e;
            }
        }

        private Factory() {}

        /**
         *
         * @throws IllegalStateException
         *             if there was an {@link Exception} thrown during
         *             class initialization
         */
        public static WebAppResourceLoader getInstance()
        {
            if (creationException != null) {
                throw new IllegalStateException(creationException);
            }

            return instance;
        }

        /**
         * By default, static initialization results in an attempt to load the
         * properties file. If the property relating to the use of the test
         * class is set, then an attempt is made to instantiate it. Otherwise,
         * the default class is returned.
         */
        protected static WebAppResourceLoader createInstance() throws Exception
        {
            String loaderClassName = null;

            try {
                // A name without a leading slash resolves relative to this class's package. An
                // absent file or a read failure leaves loaderClassName null, which selects the
                // default loader.
                InputStream is = WebAppResourceLoader.class
                        .getResourceAsStream(PROP_FILE);

                if (is != null) {
                    Properties urlProps = new Properties();
                    urlProps.load(is);
                    // The key is the fully qualified name of WebAppResourceLoader, and its value
                    // names the loader class to use.
                    loaderClassName = urlProps.getProperty(KEY_TEST_LOADER);
                }
            } catch (IOException e) {
                // do nothing; we just go with the default
            }

            WebAppResourceLoader loader = null;
            if (loaderClassName != null) {
                try {
                    // The named class must extend WebAppResourceLoader and have an accessible
                    // no-argument constructor. Otherwise the exception is logged and the default
                    // loader is used instead.
                    Class clazz = Class.forName(loaderClassName);

                    loader = (WebAppResourceLoader) clazz.newInstance();
                } catch (Exception e) {
                    // if we run into any trouble, then create the default
                    // loader and log the problem
                    NetUIxLoggerFactory.getLogger().cantInstantiateWebAppResourceLoader(loaderClassName, e);
                    loader = new DefaultWebAppResourceLoader();
                }
            } else {
                loader = new DefaultWebAppResourceLoader();
            }

            return loader;
        }
    }

    /**
     * An interface for a strategy for consuming a resource's
     * <code>InputStream</code>.
     *
     */
    public static interface StreamProcessor<T> {
        /**
         * Returns the result of processing the given <code>stream</code>.
         */
        T process(InputStream stream, String resourcePath) throws IOException;
    }

    /**
     * A StreamProcessor for processing streams into String instances.
     *
     */
    public static class StringStreamProcessor
        implements StreamProcessor<String>
    {
        private String encoding;
        private int bufferSize;

        /**
         * Create a new instance with the given <code>encoding</code>
         * and <code>bufferSize</code>.
         */
        public StringStreamProcessor(String encoding, int bufferSize) {
            assert(encoding != null);
            // bufferSize must be positive. With a zero-length buffer read returns 0, never -1, and
            // the loop in process would not end.
            assert(bufferSize > 0);

            this.encoding = encoding;
            this.bufferSize = bufferSize;

            if (debug.ON) {
                debug.out("Created StringStreamProcessor: "
                          + "encoding=" + encoding
                          + ", bufferSize=" + bufferSize);
            }
        }

        public String process(InputStream is, String path) throws IOException
        {
            if (debug.ON) debug.here();

            StringBuilder content = new StringBuilder(this.bufferSize);
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            InputStreamReader isr = new InputStreamReader(is, this.encoding);
            BufferedReader in   = new BufferedReader(isr);
            // Example: a 10,000-char resource with a 4096-char buffer takes at least three reads
            // (4096, 4096, 1808). The builder grows past its initial capacity as needed.
            char[] buffer = new char[this.bufferSize];
            int read;
            // Reads to end of stream but does not close it. Closing belongs to the caller, and
            // Generator closes it in its finally block.
            while ((read = in.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }

            return content.toString();
        }
    }

    /**
     * A concrete implementation of {@link WebAppResourceLoader}. Uses
     * a {@link ConcurrentCache} to store read values for reuse.
     *
     */
    protected static class DefaultWebAppResourceLoader extends
            WebAppResourceLoader {
        private static final long MILLIS_PER_SECOND = 1000;

        /**
         * Keyed by resource path only, so processors reading the same path share one cached value,
         * produced by whichever generator ran first.
         */
        private ConcurrentCache delegate;

        private boolean isWar;
        /**
         * isWar is settled on the first cacheExpired call, because the constructor has no
         * ServletContext to ask.
         */
        private boolean isWarDetermined;

        private long expirationDelay;
        private long nextExpiration;

        public DefaultWebAppResourceLoader() {
            super();

            this.delegate = new ConcurrentCache(false);

            int reloadCheckSecs =
                ContainerServicesFactory.getContainerServices()
                    .getWebappServices().getReloadCheckSecs();

            // Example: reloadCheckSecs 5 gives 5000 ms. Zero or negative gives -1, which disables
            // clearing in cacheExpired. The multiplication is done in long arithmetic.
            this.expirationDelay = reloadCheckSecs > 0
                    ? reloadCheckSecs * MILLIS_PER_SECOND
                    : -1;

            // With a delay of -1 this lies in the past, but it is never consulted, because
            // cacheExpired requires a positive delay.
            this.nextExpiration = System.currentTimeMillis() + this.expirationDelay;

            if (debug.ON) {
                debug.out("Created ConcurrentCache: "
                          + "expirationDelay=" + this.expirationDelay
                          + ", nextExpiration=" + this.nextExpiration);
            }
        }

        /**
         * Retreives the value for the given <code>resourcePath</code> via the
         * <code>delegate</code>'s management cache.
         */
        public <T> T getResource(String resourcePath, ServletContext context,
                StreamProcessor<T> processor) throws IOException {
            Generator<T> generator = new Generator<T>(resourcePath, context,
                    processor);

            // If the cache expiration has passed, then clear the cache contents
            if (cacheExpired(context)) {
                // Clears every cached path, not only the one requested.
                this.delegate.clear();

                if (debug.ON) debug.out("Cache cleared");
            }

            T target = null;
            try {
                target = (T) this.delegate.get(resourcePath, generator);
            } catch (ConcurrentCache.GenerationException ge) {
                // Generator wraps only IOExceptions in GenerationException, so the cast holds for
                // failures raised there.
                throw (IOException) ge.getCause();
            } catch (Exception e) {
                // the only checked Exceptions thrown count as those thrown
                // by the underling input stream
                IOException ioe = new IOException();
                // Any other exception is rewrapped so the method keeps its IOException-only
                // signature.
                ioe.initCause(e);
                throw ioe;
            }

            if (debug.ON) {
                debug.out("Cache " + (target == null ? "miss" : "hit"));
            }

            return target;
        }

        /**
         * Returns true at most once per elapsed interval, and only in development mode for a
         * webapp with a real path and a positive delay.
         */
        private boolean cacheExpired(ServletContext context) {
            boolean isExpired = false;

            boolean isProductionMode = AppDescriptor.getInstance().isProductionModeEnabled();

            // Determine if the webapp is a WAR once, the first time
            if (! this.isWarDetermined) {
                // getRealPath returns null when the webapp is not expanded on the file system,
                // which is treated as a WAR.
                this.isWar = context.getRealPath("/") == null;
                this.isWarDetermined = true;
            }

            // If we're in development mode (not production mode), are running
            // a webapp out of the file system (not a WAR), and an expiration
            // delay has been set, figure out if we need to reset the cache

            // To get around the clock update problem, I keep track of the next
            // expiration in absolute terms. If changes are being made to the
            // JVM's idea of what time it is, then we can stumble into a
            // question of where to place nextExpiration
            if (! isProductionMode && ! this.isWar && this.expirationDelay > 0) {
                long now = System.currentTimeMillis();

                if (debug.ON)
                    debug.out("Is not production mode, is not a war, and expirationDelay is set; now=" + now);

                // Example: delay 5000, nextExpiration 10000, now 12000 gives expired and a next
                // expiration of 15000. If now is 22000, 15000 has already passed, so it resets to
                // 27000.
                if (this.nextExpiration < now) {
                    isExpired = true;

                    // Move the nextExpiration out so we don't keep expiring

                    // If the time update was forward, then we want to start
                    // counting from the last expected expiration
                    this.nextExpiration += this.expirationDelay;

                    if (debug.ON)
                        debug.out("Expiration milestone has passed; cache has expired; nextExpiration=" + this.nextExpiration);

                    // However, if the time update was such that this update is
                    // not in the future, then we should reset nextExpiration
                    // to a delay from the now time
                    if (this.nextExpiration < now) {
                        this.nextExpiration = now + this.expirationDelay;

                        if (debug.ON)
                            debug.out("Reset nextExpiration already elapsed; nextExpiration=" + this.nextExpiration);
                    }
                }
            }

            return isExpired;
        }

        /**
         * Responsible for reading the value of the given
         * <code>resourcePath</code> and processing it into the desired type
         * <code>T</code>.
         *
         */
        private class Generator<T> implements ConcurrentCache.Generator {
            private String resourcePath;
            private StreamProcessor<T> processor;
            private ServletContext context;

            public Generator(String resourcePath, ServletContext context,
                    StreamProcessor<T> processor) {
                this.resourcePath = resourcePath;
                this.context = context;
                this.processor = processor;
            }

            /**
             * Read the value for the object and process it into the desired
             * type.
             *
             * @return the <code>stream</code> object that has been processed by
             *         the encapsulated {@link StreamProcessor}
             */
            public Object generateValue() {
                T target = null;
                InputStream in = null;

                try {
                    in = getResource(this.resourcePath, this.context);

                    if (debug.ON)
                        debug.out("Resource "
                                + (in == null ? "not found" : "found")
                                + " (" + this.resourcePath + "); thread: "
                                + Thread.currentThread().getId());

                    // A missing resource yields null without invoking the processor.
                    if (in != null) {
                        target = this.processor.process(in, resourcePath);
                    }
                } catch (IOException e) {
                    // Wrap this exception in a GenerationException so we don't break the
                    // interface.  Have to do the re-throw below.
                    throw new ConcurrentCache.GenerationException(e);
                } finally {
                    // Close failures are only logged, so they neither replace the returned value
                    // nor mask an earlier IOException.
                    try {
                        // If we got in, then close
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        if (debug.ON)
                            debug.out("Problem closing resource input stream: ", e);
                    }
                }

                return target;
            }
        }
    }
}
