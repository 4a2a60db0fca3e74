/*
 * Supplies the page-flow behavior for NetuiContent: it builds a PageFlowActionHandler around its
 * own context, turns action failures into UIControlExceptions that name the page-flow class, and
 * prefixes actions with the current module path. registerURLRewriter replaces every URL rewriter
 * on the request with one shared PFCUrlRewriter and PFCTemplatedURLFormatter, and
 * unregisterURLRewriter removes that pair again, so the two calls bracket the work that renders
 * URLs. PFCUrlRewriter hands each URL to NetuiContent's shared rewriter along with the module path
 * it works out from the request. PFCTemplatedURLFormatter then renders the finished URI as a
 * string.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.GenericURL;
import com.bea.portlet.adapter.NetuiActionHandler;
import com.bea.portlet.adapter.PageFlowActionHandler;
import com.bea.portlet.adapter.PageFlowActionHandlerContext;
import com.bea.portlet.adapter.scopedcontent.AdapterFactory;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URIContext;
import org.apache.beehive.netui.core.urls.URLRewriterService;
import org.apache.beehive.netui.core.urls.URLType;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.beehive.netui.pageflow.internal.DefaultURLRewriter;

public class PageFlowContent
        extends NetuiContent
{
    private static final long serialVersionUID = 1L;
    private static final Debug debug = Debug.getInstance(PageFlowContent.class);

    /**
     * A single rewriter serves every instance and request. registerURLRewriter,
     * unregisterURLRewriter and getScopedContentStub all pass this same object, so it must keep no
     * per-request state.
     */
    static final PFCUrlRewriter PFC_URL_REWRITER_INSTANCE = new PFCUrlRewriter();

    /**
     * Shared in the same way as the rewriter above, and registered and unregistered alongside it.
     */
    static final PFCTemplatedURLFormatter PFC_TEMPLATED_URL_FORMATTER_INSTANCE = new PFCTemplatedURLFormatter();

    /**
     * Action handler context used by page flow content.
     */
    protected class PageFlowActionHandlerContextImpl
            extends NetuiActionHandlerContextImpl
            implements PageFlowActionHandlerContext
    {
        protected PageFlowActionHandlerContextImpl()
        {
            super();
        }
    }

    /**
     * The context is a non-static inner class, so each handler is tied to this particular
     * PageFlowContent instance.
     */
    protected NetuiActionHandler createNetuiActionHandler()
    {
       return new PageFlowActionHandler(new PageFlowActionHandlerContextImpl());
    }

    @Override
    protected void init()
    {
        super.init();
    }

    /**
     * Logs the failure under the task name "handlePostbackData". It then derives the page-flow
     * class name from the control content URI, so the message names the portlet, the requested
     * action and the page flow.
     */
    @Override
    protected UIControlException assembleExecuteActionException(String actionOverride,
                                                                Throwable e)
    {
        NetUIxLoggerFactory.getLogger().logTaskException("handlePostbackData", getClass().getName(), e);
        String pageFlow=PageFlowUtils.getPageFlowClassName(getControlContentUri());
        return new UIControlException
                (textFormatter.couldNotDoJpfLookup(getPortletId(),actionOverride,pageFlow),e);
    }

    /**
     * Throws only if an earlier step stored an exception, for example handleNullActionResult
     * during prerender; otherwise it returns normally. The finally block closes both writers and
     * swallows any failure from closing.
     */
    @Override
    protected void checkPreRenderExceptions() throws UIControlException, IOException
    {
        StringWriter sw=new StringWriter();
        PrintWriter pw=new PrintWriter(sw);
        try
        {
            if (exception != null)
            {
               raiseThrowable(getContentUri(),exception.getMessage(),exception,showStackTraceOnException);
               // Whatever raiseThrowable does with the stored exception, this throw keeps
               // prerender from continuing past it.
               throw new UIControlException(exception);
            }
        }
        finally
        {
            try
            {
                if (pw!=null)
                    pw.close();
            }
            catch (Exception ignore)
            {
            }
            try
            {
                if (sw!=null)
                    sw.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }


    /**
     * Stores an exception only during prerender, where checkPreRenderExceptions later throws it. A
     * refresh action is excused only when one is configured: isRefreshAction true with a non-null
     * getRefreshAction() records nothing, but isRefreshAction false records the error. Outside
     * prerender nothing is recorded.
     */
    protected void handleNullActionResult(String action,
                                          String moduleScope,
                                          boolean isPrerender,
                                          boolean isRefreshAction)
    {
        if(isPrerender && (!isRefreshAction || getRefreshAction() == null))
        {
            if (debug.isOn()) debug.out("portletId: " + getPortletId() + " == Could not retrieve action.");
            exception = new UIControlException(textFormatter.couldNotRetrieveAction(getPortletId(), action, moduleScope));
        }
    }

    /**
     * Prefers the module path of the current page flow controller and falls back to the path
     * derived from the request when there is no controller. It is static because the shared
     * PFCUrlRewriter also calls it.
     */
    protected static String getModulePath(HttpServletRequest req, ServletContext ctx)
    {
        if (debug.isOn()) debug.out("modulePath: " + PageFlowUtils.getModulePath(req));
        PageFlowController currentPageFlow = PageFlowUtils.getCurrentPageFlow(req, ctx);
        String module=currentPageFlow!=null?currentPageFlow.getModulePath():PageFlowUtils.getModulePath(req);
        return module;
    }

    @Override
    protected String appendModulePath(HttpServletRequest req,
                                      ServletContext sc,
                                      String action)
    {
        String moduleAction=action;
        // The action must be non-empty, since charAt(0) throws on "". Stripping the leading slash
        // avoids a double slash: with module "/m", both "/begin" and "begin" become "/m/begin".
        if (moduleAction.charAt(0)=='/')
          moduleAction=moduleAction.substring(1);
        moduleAction=getModulePath(req,sc)+"/"+moduleAction;
        return moduleAction;
    }

    @Override
    protected void registerURLRewriter(HttpServletRequest req)
    {
        // Removing every existing rewriter first means only the page-flow pair acts on this
        // request, and PFCUrlRewriter also disallows other rewriters.
        URLRewriterService.unregisterAllURLRewriters(req);

        URLRewriterService.registerURLRewriter(req, PFC_URL_REWRITER_INSTANCE);
        URLRewriterService.registerTemplatedURLFormatter(req, PFC_TEMPLATED_URL_FORMATTER_INSTANCE);
    }

    @Override
    protected void unregisterURLRewriter(HttpServletRequest req)
    {
        // Removes only the formatter and the shared rewriter; the rewriters dropped during
        // registration are not put back here.
        URLRewriterService.unregisterTemplatedURLFormatter(req);
        URLRewriterService.unregisterURLRewriter(req, PFC_URL_REWRITER_INSTANCE);
    }

    @Override
    protected ScopedContentStub getScopedContentStub() {
        return AdapterFactory.getInstance(PFC_URL_REWRITER_INSTANCE, PFC_TEMPLATED_URL_FORMATTER_INSTANCE);
    }

    /**
     * Rewrites a URI in place by delegating to NetuiContent's shared rewriter. Because
     * setAllowOtherRewriters is false, no other rewriter is combined with it.
     */
    public static class PFCUrlRewriter extends DefaultURLRewriter
    {
        public PFCUrlRewriter()
        {
            this.setAllowOtherRewriters(false);
        }

        public void rewriteURL(ServletContext context, ServletRequest request,
                               ServletResponse response, MutableURI uri,
                               URLType urlType, boolean secure)
        {
            // The module is computed on every call from the request, because the shared instance
            // cannot hold it.
            String module=getModulePath((HttpServletRequest)request,context);
            if (debug.ON) debug.out("PFC rewriting url "+uri.getURIString(MutableURI.getDefaultContext())+"  with type "+urlType+" needsToBeSecure="+secure);

            // Folds the URL type and the secure flag into the template-type string that the
            // delegate expects.
            String urlTemplateType = NetuiContent.convertUrlTemplateType(urlType, secure);

            String rewrittenUrl =
                NetuiContent.NETUI_CONTENT_URL_REWRITER_INSTANCE.rewriteURL(context,
                                                                  request,
                                                                  response,
                                                                  uri,
                                                                  urlTemplateType,
                                                                  module,
                                                                  "NULL_ACTION",
                                                                  "null_action_path");

            if (debug.ON) debug.out("\t\trewritten url is "+rewrittenUrl);
            // A syntax error in the rewritten string is logged and not rethrown, so callers of
            // rewriteURL never see it.
            try {
                uri.setURI(rewrittenUrl, true);
            }catch (URISyntaxException e) {
                NetUIxLoggerFactory.getLogger().exceptionRewritingUrl(rewrittenUrl, e);
            }
        }

        public String getNamePrefix(ServletContext servletContext,
                                    ServletRequest request, String name)
        {
            // Name prefixes come unchanged from NetuiContent's shared rewriter.
            return NetuiContent.NETUI_CONTENT_URL_REWRITER_INSTANCE.getNamePrefix(servletContext, request, name);
        }
    }

    /**
     * Renders the URI as a string without applying the template. For HTTP requests it ignores the
     * context it is passed and builds a default context whose ampersand escaping follows
     * GenericURL.useAmpEntity for that request; other request types use the given context.
     */
    public static class PFCTemplatedURLFormatter extends TemplatedURLFormatter
    {
        public String getTemplatedURL(ServletContext context,
                                      ServletRequest request, MutableURI uri,
                                      String urlTemplate,
                                      URIContext uriContext)
        {
            URIContext newUriContext;
            if (request instanceof HttpServletRequest) {
                newUriContext = MutableURI.getDefaultContext();
                newUriContext.setUseAmpEntity(GenericURL.useAmpEntity((HttpServletRequest) request));
            }
            else {
                newUriContext = uriContext;
            }
            return uri.getURIString(newUriContext);
        }
    }

}
