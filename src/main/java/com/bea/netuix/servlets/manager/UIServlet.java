package com.bea.netuix.servlets.manager;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.Lifecycle;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.nf.container.jsp.JspContextTreeLookup;
import com.bea.netuix.nf.factories.UIContextFactory;
import com.bea.netuix.servicelevel.ServiceLevelManagerFactory;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeTools;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.l10n.ResolvedLocale;
import com.bea.netuix.servlets.services.CommonWebappServicesFactory;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.IContainerServices;
import com.bea.netuix.util.ConcurrentHashSet;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <tt>UIServlet</tt> provides the servlet-container implementation for the
 * NetUIx Framework. It works by reading a particular XML file to a control tree and
 * running the lifecycle on it.
 *
 */
public class UIServlet extends HttpServlet implements JspContextTreeLookup
{
    /**
     * Request attribute marking a request whose portlet content tree has already been merged.
     */
    public static final String KEY_CONTENT = UIServlet.class.getName() + ".isContent";

    public static final String STREAMING_JSPX = "/__Streaming.portal";
    public static final String STREAMING_JSPX_FILE_PARAM = "file";

    public static final String SERVLET_PATH = "javax.servlet.include.servlet_path";

    public static final String PATH_INFO = "javax.servlet.include.path_info";

    public static final String STREAM_REQUEST_FILE = "?file=";

    private static final String DEFAULT_PACKAGE_PREFIX = "portal_servlet";
    private static final String DEFAULT_PAGE_NAME = "index.portal";
    private static final INetUIxExceptionTextFormatter formatter
            = NetUIxExceptionTextFormatterFactory.getFormatter();


    private static Debug debug = Debug.getInstance(UIServlet.class);

    static Debug dumpTreeDebug = Debug
            .getInstance(UIServlet.class.getName() + ".dumpControlTree");

    private static Debug ajaxDebug = Debug.getInstance("ajaxRequest");

    private static final INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

    /**
     * Turns on profiling.
     */
    public static final boolean PROFILE_ON = false;

    /**
     * The number of iterations between writing profile data.
     */
    public static final int PROFILE_OUTPUT_FREQUENCY = 10;








    private IControlTreeWalkerPool walkerPool = null;
    private static IContainerServices containerServices;

    /**
     * Initializes the framework
     *
     * @throws javax.servlet.ServletException
     *             when an error occurs
     */
    @Override
    public synchronized void init() throws ServletException
    {
        super.init();

        ServletLifecycleListener servletLifecycleListener =
            new ServletLifecycleListenerImpl();

        // Routes the container's init, reinit and destroy callbacks to the static initInternal,
        // reinitInternal and destroyInternal below.
        ServletLifecycleService.addServletLifecycleListener(
            this, servletLifecycleListener);
        // reinitInternal assigns this field as well. Both build the processor from a
        // ServletContext, and the later assignment replaces the earlier one.
        UIServletInternal.singleFileProcessor = SingleFileProcessor
                .createInstance(this.getServletContext());
        if (debug.isOn())
        {
            debug.out("Initialization...");
        }

        // Needs the static containerServices already set by the lifecycle listener's init or
        // reinit; if neither has run yet, this throws a NullPointerException.
        initControlTreeWalkerPool();

        // The deprecated queue parameters are only logged. Their values have no other effect.
        final String initParmControlExecuteQueue = this.getInitParameter(PORTAL_RENDER_QUEUE_INIT_PARAM);
        if(initParmControlExecuteQueue!=null)
        {
            logger.portalRenderQueueDeprecated(initParmControlExecuteQueue);
        }

        final String initParmPreRenderQueue = this.getInitParameter(PORTAL_PRE_RENDER_QUEUE_INIT_PARAM);
        if(initParmPreRenderQueue!=null)
        {
            logger.portalRenderQueueDeprecated(initParmPreRenderQueue);
        }
    }

    private static final String PORTAL_RENDER_QUEUE_INIT_PARAM = "portalRenderQueue";
    private static final String PORTAL_PRE_RENDER_QUEUE_INIT_PARAM = "portalPreRenderQueue";

    private static void initInternal(ServletContext servletContext) throws ServletException
    {
        reinitInternal(servletContext);
    }

    /**
     * Points this class and UIServletInternal at the same container services, rebuilds the
     * single-file processor and re-reads both license limits. Each reinit replaces all of them.
     */
    private static void reinitInternal(ServletContext servletContext) throws ServletException
    {
        containerServices = ContainerServicesFactory.getContainerServices();
        containerServices.init(servletContext);
        CommonWebappServicesFactory.getCommonServices().init(servletContext);

        UIServletInternal.containerServices = containerServices;
        UIServletInternal.singleFileProcessor = SingleFileProcessor
                .createInstance(servletContext);

        restrictedPortalLimit = ContainerServicesFactory.getContainerServices().
                getNetUIxServices().getRestrictedPortalLimit();
        restrictedPortletLimit = ContainerServicesFactory.getContainerServices().
                getNetUIxServices().getRestrictedPortletLimit();
    }

    
    /**
     * Both limits start at 0 until reinitInternal reads them, so an unlicensed request before then
     * is refused: portals.size() 0 >= limit 0.
     */
    private static int restrictedPortalLimit = 0; 
    private static int restrictedPortletLimit = 0; 
    /**
     * Shared by every servlet instance and request thread. Entries are only added, in doPost, and
     * destroyInternal does not clear them, so the count covers every distinct request pattern seen
     * since the class was loaded.
     */
    private static ConcurrentHashSet<String> portals = new ConcurrentHashSet();
    
    /**
     * Creates a new ControlTreeWalkerPool
     */
    private void initControlTreeWalkerPool()
    {
        this.walkerPool = containerServices.getNetUIxServices()
                .createControlTreeWalkerPool();
    }

    /**
     * HEAD goes to HttpServlet.doHead, which runs doGet and discards the body. Every other method,
     * such as PUT or DELETE, is handled like POST.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        String method = request.getMethod();
        if (method.equals("GET"))
        {
            doGet(request, response);
        }
        else if (method.equals("POST"))
        {
            doPost(request, response);
        }
        else if (method.equals("HEAD"))
        {
            super.doHead(request, response);
        }
        else
        {
            // invoke doPost()
            doPost(request, response);
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // GET and POST share one processing path.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // The resolved pattern is the key recorded in portals for the portal limit.
        String requestPattern = UIServletInternal.getRequestPattern(request);
        if (debug.isOn())
        {
            debug.out("Request:" + requestPattern);
        }
        // Null means no control tree was found and a 404 has already been sent, so nothing more
        // may be written.
        UIContext jspContext = createUIContext(request, response, null);
         if(jspContext != null){

             final IContainerServices containerServices = ContainerServicesFactory.getContainerServices();
             // The portal and portlet limits apply only when the framework license check fails. A
             // licensed install goes straight to the lifecycle.
             if (!containerServices.getNetUIxServices().checkPortalFrameworkLicense())
             {
                 if(!portals.contains(requestPattern)){
                     // A pattern already in the set skips this test. With a limit of 2 and two
                     // patterns recorded, a third distinct pattern is refused while the first two
                     // keep passing.
                     if(portals.size() >=  restrictedPortalLimit){
                        logger.tooManyPortals(requestPattern, restrictedPortalLimit);
                        // The license text goes into the normal response body. No error status is
                        // set here, and the lifecycle never runs for this request.
                        response.getWriter().write(formatter.invalidPortalFrameworkLicense());
                           return;
                     }else{
                         portals.add(requestPattern);
                     }
                 }
                 UIControl tree = jspContext.getTree();
                 int portlets = countPortlets(tree);
                 // The test is strictly greater, so a limit of 3 still accepts a tree with exactly
                 // 3 portlets.
                 if (portlets > restrictedPortletLimit)
                 {
                     logger.tooManyPortlets(requestPattern, portlets, restrictedPortletLimit);
                     response.getWriter().write(formatter.invalidPortalFrameworkLicense());
                     return;
                 }

             }
             // Runs only after the license checks pass, so a refused request renders nothing.
             runLifecycle(jspContext, request);
             // Any Ajax payload is appended after the lifecycle has written its output.
             processAjaxRequest(jspContext, response);
         }



        if (debug.isOn())
        {
            debug.out("service() finished.");
        }
    }

    /**
     * Counts depth-first, including the root itself when it is a Portlet and portlets nested under
     * other portlets. Recursion depth equals the tree depth.
     */
    private static int countPortlets(UIControl root)
    {
        int portlets = 0;
        if(root instanceof Portlet)
            portlets++;
        for(int i=0; i<root.getChildCount(); i++)
        {
            portlets += countPortlets(root.getChild(i));
        }
        return portlets;
    }

    protected void processControlTree(HttpServletRequest request,
                                      HttpServletResponse response,
                                      UIControl tree,
                                      String contentType) throws IOException,
            ServletException
    {
        // A context already stored on the request keeps its own tree. The given tree is used only
        // when that context has none.
        UIContext jspContext = createUIContext(request, response, tree);
        // The content type must be set before the lifecycle runs.
        setContentType(jspContext, contentType);

        runLifecycle(jspContext, request);

        processAjaxRequest(jspContext, response);
    }

    protected void processAjaxRequest(UIContext uiContext, HttpServletResponse response)
            throws IOException
    {
        if (uiContext.isAjaxRequest())
        {
            // The dependencies are collected before the bean is turned into text, so the written
            // payload includes them.
            uiContext.getAjaxBean().getAjaxRenderDependenciesBean().collect(uiContext.getServletRequest());
            // The Ajax response ends with the bean text wrapped in a block comment.
            response.getWriter().write("/*" + uiContext.getAjaxBean().toString() + "*/");
            if(ajaxDebug.ON)
            {
                ajaxDebug.out("------------------------- AJAX Request ---------------------------------");
                ajaxDebug.out(response.getContentType());
                ajaxDebug.out(uiContext.getAjaxBean().toJSONObject().toString());
                ajaxDebug.out("------------------------------------------------------------------------");
            }
        }
        else
        {
            if(ajaxDebug.ON)
            {
                ajaxDebug.out("------------------------- NON AJAX  -------------------------------------");
                ajaxDebug.out(response.getContentType());
                ajaxDebug.out(uiContext.getServletResponse().getContentType());
                ajaxDebug.out("-------------------------------------------------------------------------");
            }
        }
    }

    private UIContext createUIContext(HttpServletRequest request,
                                      HttpServletResponse response,
                                      UIControl tree) throws IOException,
            ServletException
    {
        return UIServletInternal.createUIContext(request,
                                                 response,
                                                 getServletContext(),
                                                 getServletConfig(),
                                                 tree);
    }

    private void runLifecycle(UIContext jspContext, HttpServletRequest request)
            throws ServletException, IOException
    {
        // Event generators are injected before the lifecycle is chosen, so subclasses see the
        // context before any phase runs.
        injectExternalEventGenerators(jspContext, request);

        final Lifecycle lifecycle;
        // Resource requests get the resource lifecycle. All others get the base lifecycle.
        if (jspContext.isResourceRequest()) {
            lifecycle = Lifecycle.resourceLifecycle;
        } else {
            lifecycle = Lifecycle.baseLifecycle;
        }

        // The lifecycle is stored on the context before it runs so controls can query it.
        jspContext.setLifecycle(lifecycle);
        lifecycle.run(jspContext, walkerPool);
    }

    /**
     * Override to inject event generators into UIContext before the
     * lifecycle runs. Does nothing by default.
     *
     * @param ctxt context to add external event generators to
     */
    protected void injectExternalEventGenerators(UIContext ctxt,
                                                 HttpServletRequest req)
    {
    }



    /**
     * Override to get a {@link UIContext} that is an instance of a user-defined
     * subclass of UIContext.
     *
     * @deprecated      Use UIContextFactory to generate the {@link UIContext} instance
     */
    @Deprecated
    protected UIContext createJspContext(HttpServletRequest request,
                                         HttpServletResponse response,
                                         UIServlet servlet)
            throws ServletException
    {
        return UIContextFactory.createUIContext(request,
                                                response,
                                                getServletContext(),
                                                getServletConfig());
    }

    /**
     * Sets the pre-init content type on the given UIContext. If the given
     * contentType is null, the "_portlet.contentType" request parameter is
     * used instead. Always sets the content type, even if it's null.
     *
     * @param context UIContext to take action on
     * @param contentType content type to set
     */
    protected void setContentType(UIContext context, String contentType)
    {
        if (contentType == null)
        {
            // Parameter values arrive already decoded once, and this decodes them again. For
            // example "text%2Fhtml" becomes "text/html", and any '+' becomes a space.
            contentType = context.getServletRequest().getParameter(
                    "_portlet.contentType");
            if (contentType != null)
            {
                try
                {
                    contentType = java.net.URLDecoder.decode(contentType,
                                                             "UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e)
                {
                    // UTF-8 is always supported by Java, so the undecoded value is kept only in
                    // principle.
                    if (debug.ON)
                    {
                        debug.out("Can't decode content type parameter; using vaue as-is: "
                                          + contentType);
                        debug.out(e);
                    }
                }
            }
        }

        // May receive null when neither an argument nor the request parameter supplies a type.
        ContentTypeTools.setPreInitContentType(contentType, context, false);
    }

    /**
     * This is a convenience method which simply calls
     * {@link #getTree} and suppresses exceptions, logging them instead.
     *
     * @param url       <tt>String</tt> name of the XML file
     * @param ctxt      context to use to parse file to control tree
     * @param request   servlet request
     * @param response  servlet response
     * @return          control tree of specified XML file or null if an error occured
     */
    public UIControl getTreeForUrl(String url,
                                   UIContext ctxt,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
    {
        return getTreeForUrl(url, ctxt, request, response, null);
    }

    /**
     * This is a convenience method which simply calls
     * {@link #getTree} and suppresses exceptions, logging them instead.
     *
     * @param url       <tt>String</tt> name of the XML file
     * @param ctxt      context to use to parse file to control tree
     * @param request   servlet request
     * @param response  servlet response
     * @param locale    locale to use
     * @return          control tree of specified XML file or null if an error occured
     */
    public UIControl getTreeForUrl(String url,
                                   UIContext ctxt,
                                   HttpServletRequest request,
                                   HttpServletResponse response,
                                   ResolvedLocale locale)
    {
        // Only IOException and ServletException are logged and turned into null. Runtime
        // exceptions still propagate.
        try
        {
            // Passes false, so the MIME type is not set while loading this tree.
            return getTree(url, ctxt, request, response, false, locale);
        }
        catch (IOException e)
        {
            NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(url,
                                                                          e);
        }
        catch (ServletException e)
        {
            NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(url,
                                                                          e);
        }
        return null;
    }

    /**
     * Creates a control trees from the given XML file.
     *
     * @param requestPattern  <tt>String</tt> name of the XML file
     * @param ctxt            context to use to parse file to control tree
     * @param request         http servlet request associated with URL
     * @param response        http servlet response
     * @param setContentType  determines whether to set the MIME type of the request. This should be false
     *                        if the file defining the control tree has not been included yet; it should be true
     *                        otherwise.
     * @return control        tree of specified XML file
     */
    protected UIControl getTree(String requestPattern,
                                UIContext ctxt,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                boolean setContentType)
            throws IOException, ServletException
    {
        return getTree(requestPattern,
                       ctxt,
                       request,
                       response,
                       setContentType,
                       null);
    }

    /**
     * Creates a control trees from the given XML file.
     *
     * @param requestPattern  <tt>String</tt> name of the XML file
     * @param ctxt            context to use to parse file to control tree
     * @param request         http servlet request associated with URL
     * @param response        http servlet response
     * @param setContentType  determines whether to set the MIME type of the request. This should be false
     *                        if the file defining the control tree has not been included yet; it should be true
     *                        otherwise.
     * @param locale          locale to use
     * @return control        tree of specified XML file
     */
    protected UIControl getTree(String requestPattern,
                                UIContext ctxt,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                boolean setContentType,
                                ResolvedLocale locale)
            throws IOException, ServletException
    {
        return UIServletInternal.getTree(requestPattern,
                                         ctxt,
                                         setContentType,
                                         locale);
    }

    /**
     * Override to specify an alternative default package name. By default, the
     * default package name is portal_servlet.
     *
     * @return default package name
     */
    protected String getDefaultPackage()
    {
        return DEFAULT_PACKAGE_PREFIX;
    }

    /**
     * Override to specify an alternative default page name. By default, the
     * default page name is index.portal.
     *
     * @return default page name
     */
    protected String getDefaultPageName()
    {
        return DEFAULT_PAGE_NAME;
    }


    private static final class ServletLifecycleListenerImpl extends ServletLifecycleListener
    {
        private static final long serialVersionUID = 1L;

        public void init(ServletContext servletContext) throws ServletException
        {
            UIServlet.initInternal(servletContext);
        }

        public void reinit(ServletContext servletContext) throws ServletException
        {
            UIServlet.reinitInternal(servletContext);
        }

        public void destroy(ServletContext servletContext)
        {
            UIServlet.destroyInternal(servletContext);
        }
    }

    private static void destroyInternal(ServletContext servletContext)
    {
        // The services are reset only once, while containerServices is non-null, so a second
        // destroy skips this block.
        if (containerServices != null)
        {
            containerServices.reset();
            containerServices = null;
            CommonWebappServicesFactory.getCommonServices().reset();
            UIServletInternal.containerServices.reset();
            UIServletInternal.containerServices = null;
        }
        // Runs on every destroy, keyed by the context path.
        ServiceLevelManagerFactory.getInstance().unregisterServiceLevelManager(
            servletContext.getContextPath());
    }


}
