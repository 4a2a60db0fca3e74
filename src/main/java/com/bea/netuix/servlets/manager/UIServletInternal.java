package com.bea.netuix.servlets.manager;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.ControlTreeRoot;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.factories.UIContextFactory;
import com.bea.netuix.nf.util.DumpTree;
import com.bea.netuix.servlets.controls.application.StandalonePortlet;
import com.bea.netuix.servlets.l10n.ResolvedLocale;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.IContainerServices;
import com.bea.netuix.util.PortalExtensions;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper methods backing UIServlet: context creation, request pattern
 * resolution and control tree loading.
 *
 */
public class UIServletInternal
{

    private static final String DEFAULT_JSP_PAGE_NAME = "index.jsp";








    /**
     * Assigned by UIServlet.reinitInternal or by init. It must be set before the first getTree,
     * which reads the server encoding from it.
     */
    static IContainerServices containerServices;

    static SingleFileProcessor singleFileProcessor;

    public static void init(IContainerServices _containerServices,
                            SingleFileProcessor _singleFileProcessor)
    {
        containerServices = _containerServices;
        singleFileProcessor = _singleFileProcessor;
    }

    public static UIContext createUIContext(HttpServletRequest request,
                                            HttpServletResponse response,
                                            ServletContext servletContext,
                                            ServletConfig servletConfig,
                                            UIControl tree)
            throws IOException, ServletException
    {
        String requestPattern = UIServletInternal.getRequestPattern(request);

        // reuse a context already stored on the request, if any
        UIContext jspContext = (com.bea.netuix.nf.UIContext) request
                .getAttribute("BEA_PF_UIContext");

        if (jspContext != null)
        {
            // init this to false here so we nuke the abort from a previous
            // lifecycle on a forward
            jspContext.setAbortLifecycle(false);

            // reset the postback flag from a previous lifecycle on a forward
            jspContext.setIsPostback(false);
        }

        if (jspContext == null)
        {
            jspContext = com.bea.netuix.nf.factories.UIContextFactory
                    .createUIContext(request, response,
                            servletContext, servletConfig);

            int defaultStateExpiresSeconds =
                    AppDescriptor.getInstance().getDefaultStateExpiresSeconds();

            jspContext.setDefaultStateExpiresSeconds(
                    defaultStateExpiresSeconds);

            // A tree passed in by the caller is used as is. Otherwise the tree is loaded with the
            // content type set.
            if (tree == null)
            {
                tree = getTree(requestPattern, jspContext, true, null);
            }
            // Callers must treat null as "404 already sent" and write nothing further.
            if (tree == null)
            {
                NetUIxLoggerFactory.getLogger().nullUIControlTree(
                        requestPattern);
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            jspContext.setTree(tree);

            tree.initializeRoot(jspContext);

            if (UIServlet.dumpTreeDebug.ON
                    && UIServlet.dumpTreeDebug.isDebugOnDynamic())
            {
                UIServlet.dumpTreeDebug
                        .out("-------------------------------------------------------------------");
                UIServlet.dumpTreeDebug.out("Dumping control tree");
                UIServlet.dumpTreeDebug.out(DumpTree.dumpControlTree(
                        tree, " ", false, false));
                UIServlet.dumpTreeDebug
                        .out("-------------------------------------------------------------------");
            }
        }
        else if (jspContext.getTree() == null)
        {
            if (tree == null)
            {
                tree = getTree(requestPattern, jspContext, true, null);
            }

            if (tree == null)
            {
                NetUIxLoggerFactory.getLogger().nullUIControlTree(
                        requestPattern);
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            // A tree attached to a reused context is marked to run its lifecycle as the root.
            tree.setRunLifecycleAsRoot(true);
            tree.initializeRoot(jspContext);

            jspContext.setTree(tree);
        }
        return jspContext;
    }

    public static String getRequestPattern(HttpServletRequest request)
    {
        // obtain the pathname
        String servletPath =
                (String) request.getAttribute(UIServlet.SERVLET_PATH);
        String pathInfo = (String) request.getAttribute(UIServlet.PATH_INFO);

        // The include attributes win. The request's own paths are used only when both include
        // attributes are null, so a single include attribute leaves the other part empty.
        if (servletPath == null && pathInfo == null)
        {
            servletPath = request.getServletPath();
            pathInfo = request.getPathInfo();
        }

        StringBuilder builder = new StringBuilder();
        if (servletPath != null)
        {
            builder.append(servletPath);
        }

        if (pathInfo != null)
        {
            builder.append(pathInfo);
        }
        // "" becomes "/index.jsp", "/portal/" becomes "/portal/index.jsp", and "/a.portal" is
        // passed on unchanged.
        int i = builder.length();

        // deal with "/"
        if (i == 0)
        {
            // add on a slash then follow on with the next logic
            builder.append('/');
            builder.append(DEFAULT_JSP_PAGE_NAME);
        }
        else if (builder.charAt(i - 1) == '/')
        {
            builder.append(DEFAULT_JSP_PAGE_NAME);
        }

        return ContainerServicesFactory.getContainerServices().getWebappServices().resolveRelativeURIPath(
                builder.toString());
    }

    public static UIControl getTree(String requestPattern,
                                    UIContext ctxt,
                                    boolean setContentType,
                                    ResolvedLocale locale)
            throws IOException, ServletException
    {
        HttpServletRequest request = ctxt.getServletRequest();
        HttpServletResponse response = ctxt.getServletResponse();

        // Decode request name
        requestPattern = URLDecoder.decode(requestPattern, containerServices
                .getWebappServices().getServerDefaultEncoding());

        // L10n - resolve file name variables and check for file
        requestPattern = ctxt.getL10nResourceManager().resolve(requestPattern,
                                                               request,
                                                               locale);

        // The exact streaming path is matched only after URL decoding and localization resolution.
        if (requestPattern.equals(UIServlet.STREAMING_JSPX))
        {
            // Factor out the file parameter, since that is the
            // portal that needs to be rendered now
            String file = request.getParameter(UIServlet.STREAMING_JSPX_FILE_PARAM);
            // A file parameter that climbs above the webapp root is dropped. processStream then
            // logs it and returns null, which leads to a 404.
            if (file != null && !isWithinWebapp(file))
            {
                file = null;
            }
            return processStream(requestPattern, ctxt, file, request, response,
                                 setContentType);
        }
        else
        {
            return processStream(requestPattern, ctxt, requestPattern, request,
                                 response, setContentType);
        }
    }

    /**
     * Checks that a path relative to the webapp root does not climb above
     * that root through ".." segments.
     */
    private static boolean isWithinWebapp(String path)
    {
        // "a/../b" passes, "../x" fails, and "a/../../x" fails. Empty and "." segments leave the
        // depth unchanged, and backslashes count as separators.
        int depth = 0;
        for (String segment : path.replace('\\', '/').split("/"))
        {
            if (segment.equals(".."))
            {
                if (--depth < 0)
                {
                    return false;
                }
            }
            else if (segment.length() > 0 && !segment.equals("."))
            {
                depth++;
            }
        }
        return true;
    }

    /**
     * Helper method for {@link #getTree}. Creates a control trees from the
     * given XML file.
     *
     * @param reqVal the original URL this filename came from
     * @param ctxt context to use to parse file to control tree
     * @param file XML file to process, specified a combination between the path and
     * filename relative to the current webapp root
     * @param request http servlet request associated with filename
     * @param response http servlet response
     * @param setContentType determines whether to set the MIME type of the request. This should be false
     *  if the file defining the control tree has not been included yet; it should be true otherwise.
     */
    private static UIControl processStream(String reqVal,
                                           UIContext ctxt,
                                           String file,
                                           HttpServletRequest request,
                                           HttpServletResponse response,
                                           boolean setContentType)
            throws IOException, ServletException
    {
        if (file == null)
        {
            NetUIxLoggerFactory.getLogger().nullFileName(reqVal);
            return null;
        }

        // Only an attribute holding Boolean.TRUE marks a content request. If it is missing, it is
        // treated as false.
        Boolean isContent =
                (Boolean) request.getAttribute(UIServlet.KEY_CONTENT);
        boolean isContentRequest = isContent != null && isContent.booleanValue();

        UIControl ctrl;
        // A content request, a URI without a portlet extension, or a portlet instance from shell
        // markup gets its merged tree returned directly.
        if (isContentRequest
                || !PortalExtensions.uriHasPortletExtension(reqVal) || ctxt
                .isPortletInstanceFromShellMarkup())
        {
            ctrl = UIServletInternal.singleFileProcessor
                    .getMergedControlFromFile(reqVal, ctxt, file, request,
                    response, setContentType);
        }
        else
        {
            // Must do a merge of the portlet including its own portions
            UIControl portletTree = UIServletInternal.singleFileProcessor
                    .getMergedControlFromFile(reqVal, ctxt, file, request,
                    response, setContentType);

            if (portletTree == null)
            {
                return null;
            }

            // Save off the portlet tree we found on the UIContext
            ctxt.setPortletTree(portletTree);

            // This needs to get set so the tree getters know about this
            request.setAttribute(UIServlet.KEY_CONTENT, Boolean.TRUE);
            // The returned root holds one StandalonePortlet for reqVal. Its label may be null if
            // neither label parameter is present.
            ctrl = new ControlTreeRoot();
            String instanceLabel =
                    request.getParameter("_portlet.instanceLabel");
            if (instanceLabel == null)
            {
                // fall back to deprecated param name
                instanceLabel =
                        request.getParameter("_windowLabel");
            }
            ctrl.addChild(new StandalonePortlet(instanceLabel, reqVal));
            AppContext.getAppContext(request).setStandalonePortlet(true);
        }

        return ctrl;
    }

}
