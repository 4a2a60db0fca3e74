package com.bea.portlet.compression;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.ThrowServletException;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The UrlCompressionServlet is responsible for returning the uncompressed URL.
 * An implementation of {@link IUrlCompression} performs that actual work. By
 * default, a No-Op is used, which performs no actual operation and simply
 * passes back to the original uncompressed URL. This servlet <b>MUST </b> be
 * configured in your web.xml (as below) with an associated URL pattern.
 * Furthermore, the pattern must not be of the forms &quot;*.jsp&quot; or
 * &quot;/&quot; as they are restricted.
 * 
 * <P>
 * In the web.xml:
 * <br><pre>
 * &lt;!-- URL Compression Servlet --&gt;
 * &lt;servlet&gt;
 *   &lt;servlet-name&gt;uc&lt;/servlet-name&gt;
 *   &lt;servlet-class&gt;com.bea.portlet.compression.UrlCompressionServlet&lt;/servlet-class&gt;
 *   &lt;init-param&gt;
 *     &lt;param-name&gt;defaultPage&lt;/param-name&gt;
 *     &lt;param-value&gt;/themes/error.jsp&lt;/param-value&gt;
 *   &lt;/init-param&gt;
 *   &lt;load-on-startup&gt;1&lt;/load-on-startup&gt;
 * &lt;/servlet&gt;
 *  
 * &lt;servlet-mapping&gt;
 *   &lt;servlet-name&gt;uc&lt;/servlet-name&gt;
 *   &lt;url-pattern&gt;/uc&lt;/url-pattern&gt;
 * &lt;/servlet-mapping&gt;
 * 
 * </pre>
 * <P>
 * Configuring an implementation: By default, this servlet looks for a
 * urlcompression.properties file in the same package as the class. This file
 * simply defines an implementation for the {@link IUrlCompression} interface
 * mapped from &quot;implementation&quot;. For example, to use a class of
 * type &quot;my.package.MyUrlCompressionImpl&quot; you would define the
 * <code>urlcompression.properties</code> as follows:
 * 
 * <br><pre> # Properties that specifies the implementation to use for the
 * UrlCompression implementation=my.package.MyUrlCompressionImpl </pre>
 * 
 * <P>
 * Servlet initialization parameters:
 * <ul>
 * <li><b>defaultPage </b> : if the <code>IUrlCompression</code> returns a
 * null string, then the defaultPage is forwarded to. If it is not set, a
 * 404 error is sent instead.
 * <li><b>errorPage </b> : if the url compression process throws an error
 * of some type, then it is forwarded to this page, otherwise the error is
 * thrown normally.
 * </ul>
 * 
 * @see com.bea.portlet.compression.NoopUrlCompression
 * @see com.bea.portlet.compression.IUrlCompression
 * @see com.bea.portlet.compression.UrlCompressionFactory
 */

public class UrlCompressionServlet extends HttpServlet
{
    /**
     * Servlet attribute key. When a forward is made to the error page
     * definition, then this request attribute will
     * contain the thrown exception.
     */
    public static final String URL_COMPRESSION_ERROR = "url.compression.error";

    /**
     * the properties file used to target the actual IUrlCompresion
     * implmentation
     */
    private static final String PROP_FILE = "urlcompression.properties";

    /**
     * property mapped to the IUrlCompression implementation
     */
    private static final String PROP_COMPRESSION_IMPL = "implementation";

    /**
     * servlet default page init parameter
     */
    private static final String INIT_PARAM_DEFAULT_PAGE = "defaultPage";

    /**
     * servlet error page init parameter
     */
    private static final String INIT_PARAM_ERROR_PAGE = "errorPage";

    /**
     * debugging
     */
    private static final Debug debug = Debug
            .getInstance(UrlCompressionServlet.class);

    /**
     * member data; cached instance for url pattern.
     */
    private IUrlCompression urlCompression = null;

    /**
     * default page used if the expanded url is null.
     */
    private String defaultPage = null;

    /**
     * error page used whenever there is an error for compression/decompression
     */
    private String errorPage = null;

    /**
     * url pattern
     */
    private String urlPattern = null;

    /** netuix logger */
    protected final static INetUIxLogger logger = NetUIxLoggerFactory
            .getLogger();

    /** error formatter */
    protected final static INetUIxExceptionTextFormatter formatter = NetUIxExceptionTextFormatterFactory
            .getFormatter();

    /**
     * Registers the implementation in the static factory, which accepts only one. A second servlet
     * instance initialised before the first is destroyed fails here with a ServletException.
     */
    @Override
    public void init( ServletConfig servletConfig ) throws ServletException
    {
        super.init(servletConfig);

        InputStream is = null;

        try
        {
            /*
             * look in the same package for the properties
             */
            is = this.getClass().getResourceAsStream(PROP_FILE);

            // With no properties file, the no-op is registered explicitly. That registration
            // blocks any other one until reset.
            if (is != null)
            {
                Properties urlProps = new Properties();
                urlProps.load(is);
                String compressionImplementation = urlProps
                        .getProperty(PROP_COMPRESSION_IMPL);

                UrlCompressionFactory.setImplementation(compressionImplementation);
            } else
            {
                UrlCompressionFactory.setImplementation(new NoopUrlCompression());
            }

        } catch (UrlCompressionException e)
        {
            // Any registration failure aborts init as a ServletException.
            ThrowServletException.throwServletException(e);
        } catch (IOException e)
        {
            ThrowServletException.throwServletException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception ignore)
                {
                    // ignore, should never happen
                }
            }
        }

        /*
         * get the implemenation, now set to whatever it should be registered to
         */
        this.urlCompression = UrlCompressionFactory.getInstance();

        /*
         * Default page
         */
        defaultPage = servletConfig.getInitParameter(INIT_PARAM_DEFAULT_PAGE);

        // Only logged. With no default page, a null expansion leads to a 404 in service.
        if (defaultPage == null)
        {
            logger.urlCompressionServletInitParamNotSet(INIT_PARAM_DEFAULT_PAGE);
        }

        /*
         * Error page
         */
        errorPage = servletConfig.getInitParameter(INIT_PARAM_ERROR_PAGE);

        // Only logged. With no error page, handleException rethrows to the container.
        if (errorPage == null)
        {
            logger.urlCompressionServletInitParamNotSet(INIT_PARAM_ERROR_PAGE);
        }

        /*
         * get the url pattern
         */
        String[] patterns = ApplicationHelper.getURLPatterns(servletConfig
                .getServletName(), servletConfig.getServletContext());

        /*
         * should only match one pattern
         */
        if (patterns.length != 1 || patterns[0] == null
                || patterns[0].trim().length() == 0)
        {
            // Exactly one non-blank mapping is required. A servlet mapped to two patterns is
            // rejected.
            throw new ServletException(formatter.urlPatternIsRequired());
        } else
        {
            // we need to reformat the url patterns, like convert /a/b to a/b
            if (patterns[0].charAt(0) == '/')
            {
                // The leading slash is stripped, e.g. "/uc" becomes "uc". The cycle check in
                // forward relies on this and looks for the pattern at index 1.
                urlPattern = patterns[0].substring(1);
            } else
            {
                urlPattern = patterns[0];
            }

            /*
             * make sure the pattern does not contain any restricted URL pattern
             * definitions like &quot;*.jsp&quot; or &quot;/&quot;
             */
            if (isUrlPatternValid(urlPattern))
            {
                // Only simple names pass. "uc" is accepted. "*.jsp" and "a/b" are rejected because
                // '*' and '/' are not allowed. "/" becomes empty and is rejected too.
                urlCompression.setUrlPattern(urlPattern);
            } else
            {
                throw new ServletException(formatter
                        .urlPatternIsRestricted(urlPattern));
            }
        }
    }

    /**
     * tests to make sure that the url-pattern string does not match
     * &quot;*.jsp&quot; or &quot;/&quot;, which are not permited
     * 
     * @param urlPattern
     * @return true if valid, false if invalid
     */
    protected boolean isUrlPatternValid( String urlPattern )
    {
        // Accepts only letters, digits, '_' and '.'. Any other character, or a blank string, makes
        // the pattern invalid.
        boolean rb = true;

        /*
         * this should already be tested before hand
         */
        if (urlPattern == null || urlPattern.trim().length() == 0)
        {
            rb = false;
        } else
        {
            /*
             * simple test, see if it only contains alphanumerics, . (period) or
             * _ (underscore)
             */
            char[] charsToCheck = urlPattern.toCharArray();

            for (char c : charsToCheck)
            {
                if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.'))
                {
                    rb = false;
                    break;
                }
            }
        }

        return rb;

    }

    /**
     * Overrides service itself, so every HTTP method takes this path with no per-method dispatch.
     */
    public void service( HttpServletRequest request,
                         HttpServletResponse response )
            throws IOException, ServletException
    {
        try
        {
            /*
             * forward to the uncompressed url
             */
            String forwardUrl = urlCompression.getExpandedUrlFor(
                    super.getServletContext(), request, request
                            .getParameter(IUrlCompression.COMPRESSED_URL_REQUEST_PARAM));

            // Order of fallbacks: the expanded URL first, then the configured default page, then a
            // 404.
            if (forwardUrl != null)
            {
                /*
                 * we forward to the url
                 */
                forward(forwardUrl, request, response);
            } else if (defaultPage != null)
            {
                /*
                 * return it to the default page
                 */
                forward(defaultPage, request, response);
            }
            /*
             * No default page, send 404 not found error.
             */
            else
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }

        } catch (UrlCompressionException e)
        {
            // Only compression and runtime exceptions go to the error page. IOException and
            // ServletException from forward, including the cyclic-forward error, propagate
            // directly.
            handleException(request, response, e);
        } catch (RuntimeException e)
        {
            handleException(request, response, e);
        }
    }

    /**
     * With an error page, the exception is stored under URL_COMPRESSION_ERROR and the request is
     * forwarded. Without one, it is rethrown with its own type, and other checked exceptions are
     * wrapped in a ServletException.
     */
    protected void handleException( HttpServletRequest request,
                                    HttpServletResponse response,
                                    Exception t ) throws IOException,
            ServletException
    {
        if (errorPage != null)
        {
            /*
             * return it to the error page, adding the thrown exception to the
             * request
             */
            request.setAttribute(URL_COMPRESSION_ERROR, t);
            // A failure while forwarding to the error page itself propagates and is not handled
            // again.
            forward(errorPage, request, response);
        }
        /*
         * no error page: rethrow and let the container handle the exception
         */
        else
        {
            if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            } else if (t instanceof IOException)
            {
                throw (IOException) t;
            } else if (t instanceof ServletException)
            {
                throw (ServletException) t;
            } else
            {
                ThrowServletException.throwServletException(t);
            }

        }
    }

    /**
     * do the forward against the request-dispatcher
     * 
     * @param page
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    private void forward( String page,
                          HttpServletRequest request,
                          HttpServletResponse response )
            throws IOException, ServletException
    {
        /*
         * make sure the page doesn't match url pattern to avoid cycle. Consider
         * that the urlPattern comes in as &quot;uc&quot; and the resulting
         * page starts with &quot;uclogin.jsp&quot;, which is valid. A cycle
         * only occurs if the page ends right after the pattern or the
         * character following it is not alphanumeric.
         */
        int index = page.indexOf(urlPattern);
        // Only a match directly after the leading slash is checked. With pattern "uc": "/uc" has
        // length 3, which is within size 3, so it throws. "/uc?__c=1" has '?' at index 3 and
        // throws. "/uclogin.jsp" passes.
        if (index == 1)
        {
            int size = urlPattern.length() + index;
            if (page.length() <= size || !Character.isLetterOrDigit(page.charAt(size)))
            {
                throw new ServletException(formatter.cyclicUrlCompression(page));
            }
        }

        // A path without a leading '/' is resolved relative to the current request path.
        RequestDispatcher rd = request.getRequestDispatcher(page);

        if (rd != null)
        {
            if (debug.ON)
            {
                debug.out("forwarding to: ", page);
            }
            rd.forward(request, response);
        } else
        {
            throw new ServletException(formatter.requestDispatcherIsNull(page));
        }
    }

    @Override
    public void destroy()
    {
        // Clears the static registration so that a later init of this servlet can register again.
        UrlCompressionFactory.reset();
        super.destroy();
    }
}
