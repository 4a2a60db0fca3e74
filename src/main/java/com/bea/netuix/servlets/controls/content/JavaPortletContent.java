/*
 * Renders a Java portlet's output inside a window by passing its action and render phases to the
 * portlet container. fireProcessAction runs the action phase. beginRender runs the render phase
 * through renderInternal and fireRender, then writes the decoded markup to the page. Fields carry
 * state between these calls. A failure during the action makes the next render print that failure
 * instead of content. When the portlet returns content to its caller, request attributes captured
 * during the action are passed on to the render. A message set in advance makes rendering skip the
 * container.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.laf.ContentControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.features.DiscHookFeature;
import com.bea.netuix.servlets.controls.portlet.JavaPortlet;
import com.bea.netuix.servlets.controls.window.AbstractWindowChild;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.util.FrameworkUrlConstants;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.container.AppContainer;
import com.bea.portlet.context.ContainerActionRequest;
import com.bea.portlet.context.ContainerActionResponse;
import com.bea.portlet.context.ContainerRenderRequest;
import com.bea.portlet.context.ContainerRenderResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for rendering any content coming from a server
 * side compatible java portlet.
 *
 * A compatible portlet is one that implements the javax.portlet.Portlet
 * interface.
 */
public class JavaPortletContent extends AbstractWindowChild {

    private static final Debug debug = Debug.getInstance(JavaPortletContent.class);
    /**
     * Nearest JavaPortlet ancestor, found and cached on first use by getPortletParent.
     */
    private JavaPortlet portletParent;
    /**
     * Markup to write. Once it is non-null, beginRender writes it and does not call the container.
     */
    private String contentMessage;
    /**
     * Set by a failed action or by setExceptionCause. While it is non-null, beginRender prints its
     * stack trace instead of content.
     */
    private Throwable exceptionCause;
    /**
     * Request attributes from the last action, kept only when the portlet returns content to its
     * caller, and handed to the following render.
     */
    private Map<String, Object> requestAttributes;

    /**
     * Default Constructor to create JavaPortletContent.
     */
    public JavaPortletContent() {
        // Uses the shared content renderer for this control.
        setRenderer(ContentControlRenderer.INSTANCE);
    }

    /**
     * Used by the framework to determine whether discs features are desired
     * and then attach the appropriate hooks to the framework.
     */
    @Override
	protected void preRender() {
        super.preRender();

        Desktop desktop = getDesktop();
        // Disc hooks are added only when a desktop exists and has disc support enabled. Both the
        // disc feature and its script feature are hooked.
        if ((desktop != null) && desktop.isDiscEnabled()) {
            DiscHookFeature discHookFeature = new DiscHookFeature();
            addHookedFeature(discHookFeature);
            addHookedFeature(discHookFeature.getScriptFeature());
        }
    }

    /**
     * Invoked to render begin to render the content portion of the portlet.
     *
     * @param writer Write where this portlet should be written to.
     * @return Always false.
     */
    @Override
	public boolean beginRender(Writer writer)
        throws IOException, UIControlException {

        // A pending failure replaces all content with its stack trace, and the container is not
        // called.
        if (exceptionCause != null) {
            exceptionCause.printStackTrace(new PrintWriter(writer));

            return false;
        }

        String contentType = null;

        // The container is called only when no message has been set in advance.
        if (contentMessage == null) {
            try {
                ContainerRenderResponse containerRenderResponse =
                    renderInternal();

                if (containerRenderResponse.getContentType() != null) {
                    contentType =
                        containerRenderResponse
                            .getContentType();

                    if (containerRenderResponse
                        .getCharacterEncoding() != null) {
                        // The charset is appended only when a content type is present. For
                        // example, "text/html" with encoding "UTF-8" becomes
                        // "text/html;charset=UTF-8".
                        contentType +=
                            ";charset="
                                + containerRenderResponse
                                    .getCharacterEncoding();
                    }
                }

                // A title from the portlet overrides the parent's title, and the parent is flagged
                // as using a dynamic title.
                if (containerRenderResponse.getTitle() != null) {
                   (getPortletParent()).setTitle(containerRenderResponse
                        .getTitle());
                   (getPortletParent()).setUsingDynamicTitle(true);
                }

                if (containerRenderResponse.getMarkup() != null) {
                    // The markup bytes are decoded with the HTTP response's character encoding,
                    // not the portlet's reported encoding.
                    contentMessage =
                        new String(
                            containerRenderResponse.getMarkup(),
                            getHttpServletResponse()
                                .getCharacterEncoding());
                }

                if (debug.ON) {
                    debug.out("Title: "
                        + containerRenderResponse.getTitle());
                    debug.out("Content: " + contentMessage);
                }
            }
            catch (Throwable t) {
               // Any failure is written into the page as a stack trace. No content type is set in
               // that case, and nothing further is written unless a message was already present.
               t.printStackTrace(new PrintWriter(writer));
            }
        }

        if (contentMessage != null) {
            if (contentType == null) {
                // Falls back to text/html when the container gave no type or the message was set
                // in advance.
                contentType = "text/html";
            }

            getHttpServletResponse().setContentType(contentType);

            writer.write(contentMessage);
            // Flushes only when rendering into a buffered JSP context.
            if(getContext() instanceof BufferedJspContext) {
                writer.flush();
            }
        }

        // Returns false on every path.
        return false;
    }

    private ContainerRenderResponse renderInternal()
        throws IOException, ServletException {

        if (debug.ON) {
           debug.out("Begin Render");
           debug.out(
               "Content: " + ((JavaPortlet) getPortletParent())
               .getDefinitionLabel());
        }

        return fireRender();
    }

    /**
     * Walks up the parent chain to the first JavaPortlet and caches it. If no ancestor qualifies,
     * it returns null, and the walk repeats on the next call.
     */
    private JavaPortlet getPortletParent() {
        if (portletParent == null) {
            UIControl parent = getParent();

            while (parent != null) {
                if (parent instanceof JavaPortlet) {
                    portletParent = (JavaPortlet) parent;

                    break;
                }

                parent = parent.getParent();
            }
        }

        return portletParent;
    }

    /**
     * Call the ProcessAction method for the portlet intended to process action events
     *
     * @return the response of the action invocation
     */
    public ContainerActionResponse fireProcessAction() {
       HttpServletRequest request = getHttpServletRequest();
       ContainerActionRequest containerActionRequest =
            getPortletParent().getContainerActionRequest();

        try {
            // Copies the HTTP request into the action request, excluding the framework's reserved
            // parameters. A copy failure is recorded on the action request and the invocation
            // still proceeds.
            containerActionRequest.copyFromHttpServletRequest(
                getHttpServletRequest(),
                FrameworkUrlConstants.getAllReservedParameters());
        } catch (IOException e) {
            containerActionRequest.setExceptionCause(e);
        }

        ContainerActionResponse containerActionResponse;
        try {
            AppContainer container = AppContainer.getAppContainer(
                getServletContext());
            // Runs the redeploy check for this web application before every invocation.
            container.ensureRedeploy(
                AppContext.getAppContext(getHttpServletRequest())
                .getWebAppName());
            containerActionResponse =
                container.invokeProcessAction(request, getHttpServletResponse(),
                                  getPortletParent().getJavaPortletName(),
                                  containerActionRequest);
            //Save request attributes for subsequent render calls
            //if the window is part of a portlet producer
            if (getPortletParent().isReturnContentToCaller())
            {
                requestAttributes = containerActionResponse.getRequestAttributes();
            }
        } catch (Throwable t) {
            containerActionResponse = new ContainerActionResponse();
            containerActionResponse.setExceptionCause(t);
            exceptionCause = t;
        }

        return containerActionResponse;
    }

    /**
     * Builds the render request from the parent portlet and the HTTP request, invokes the
     * container, and records the window instance id it reports.
     */
    private ContainerRenderResponse fireRender()
        throws ServletException, IOException {

        HttpServletRequest request = getHttpServletRequest();

        ContainerRenderRequest containerRenderRequest =
            getPortletParent().getContainerRenderRequest();


        String renderState = null;
        // For a portlet returning content to its caller outside an action request, the raw query
        // string becomes the render state. Otherwise the parent's render parameters are used.
        if (getPortletParent().isReturnContentToCaller() &&
            !getPortletParent().isActionRequest()) {
            renderState = getHttpServletRequest().getQueryString();
        } else {
            renderState = getPortletParent().getRenderParameters();
        }
        containerRenderRequest.setRenderState(renderState, true);

        try {
            containerRenderRequest.copyFromHttpServletRequest(
                getHttpServletRequest());
        } catch (IOException e) {
            containerRenderRequest.setExceptionCause(e);
        }

        if ( getPortletParent().isReturnContentToCaller()) {
            // Passes on the attributes kept by fireProcessAction. These stay null if no action
            // with a returned result ran on this instance.
            containerRenderRequest.setRequestAttributes(requestAttributes);
        }
        AppContainer container = AppContainer.getAppContainer(
                getServletContext());
        container.ensureRedeploy(
            AppContext.getAppContext(getHttpServletRequest())
            .getWebAppName());
        ContainerRenderResponse renderResponse =
            container.invokeRender(
                request, getHttpServletResponse(),
                getPortletParent().getJavaPortletName(),
                containerRenderRequest);

        // The instance id is read back from the render request after the invocation and stored on
        // the window as a decimal string.
        getWindow().setInstanceId(
            Integer.toString(containerRenderRequest.getInstanceId()));

        return renderResponse;
    }


    /**
     * A non-null message makes beginRender write it in place of the portlet's output, with type
     * text/html.
     */
    public void setContentMessage(String message) {
        contentMessage = message;
    }

    /**
     * The request and response come from the current UI context, cast to their HTTP forms.
     */
    protected HttpServletRequest getHttpServletRequest() {
        return (HttpServletRequest) getContext().getServletRequest();
    }

    protected HttpServletResponse getHttpServletResponse() {
        return (HttpServletResponse) getContext().getServletResponse();
    }

    protected ServletContext getServletContext() {
        return getContext().getServletContext();
    }

    protected RequestDispatcher getRequestDispatcher(String url) {
        return getServletContext().getRequestDispatcher(url);
    }

    public Throwable getExceptionCause() {
        return exceptionCause;
    }

    /**
     * A non-null cause suppresses normal rendering on the next beginRender.
     */
    public void setExceptionCause(Throwable exceptionCause) {
        this.exceptionCause = exceptionCause;
    }
}
