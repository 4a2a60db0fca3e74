package com.bea.portlet.adapter;

import com.bea.portlet.adapter.scopedcontent.PersistedRequestAttributes;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;

/**
 * What a {@link NetuiActionHandler} reads from and changes on the content control it works for.
 */
public interface NetuiActionHandlerContext {

    /**
     * Used to resolve action paths and to find the content's scoped request.
     */
    ServletContext getServletContext();

    /** The portal's request. */
    HttpServletRequest getHttpRequest();

    /** The portal's response. */
    HttpServletResponse getHttpResponse();

    /** The content's scope key: the window label, with the window mode outside view mode. */
    String getPortletId();

    /** Labels of the portlets whose actions the content follows, or null. */
    ArrayList getListenTo();

    /** The configured start action, or null for the default. */
    String getAction();

    /** The action run on renders without an action, or null. */
    String getRefreshAction();

    /**
     * Passed to the request state of every action the handler runs.
     */
    PersistedRequestAttributes.Strategy getPersistedRequestAttributesStrategy();

    /** Records that an action of the content ran in this request. */
    void setPerformedAction(boolean performedAction);

    /** The configured content URI. */
    String getContentUri();

    /**
     * The page the content shows now; every action starts from it.
     */
    String getCurrentContentUri();

    /**
     * Set after an action chose a page, except while postback data is handled.
     */
    void setCurrentContentUri(String uri);

    /** The page an action of this request chose, made current when the content's events run. */
    String getInProgressUri();

    /**
     * Set by every action that chose a page.
     */
    void setInProgressUri(String uri);

    /** Copies headers (name to a list of String, Integer, Date or Cookie) to the response. */
    void transferHeaders(Map headers);

    /** Sends the portal's response to the URI. */
    void handleRedirect(String uri) throws IOException;

    /**
     * Runs the actions and holds the scoped request and response of the content.
     */
    ScopedContentStub getScopedContentStub();

    /** The request the content's pages are rendered with. */
    HttpServletRequest getUpdatedRequest(HttpServletRequest realRequest,
            ScopedRequest scopedRequest, ServletContext servletContext);

    /** The response the content's pages are rendered to. */
    HttpServletResponse getUpdatedResponse(HttpServletResponse realResponse,
            ScopedResponse scopedResponse, HttpServletRequest request);
}
