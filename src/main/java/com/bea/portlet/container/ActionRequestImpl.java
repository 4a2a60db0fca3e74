/*
 * Passes a portlet's action-phase body and content-header calls straight to the underlying HTTP
 * request. The raw body is refused for a URL-encoded form post, because the container has already
 * turned that data into parameters.
 */
package com.bea.portlet.container;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.portlet.ActionRequest;

import com.bea.portlet.context.ContainerActionRequest;

/**
 * The request of an action; its body is the HTTP request's.
 */
class ActionRequestImpl extends PortletRequestImpl implements ActionRequest {

    ActionRequestImpl(ContainerActionRequest containerRequest, AppContainer.Deployed portlet) {
        // Built for each action call from the portal's request and the deployed portlet it
        // targets.
        super(containerRequest, portlet, ACTION_PHASE);
    }

    @Override
    boolean isPreferencesWritable() {
        // Answers true, so preferences count as writable during an action.
        return true;
    }

    private boolean isFormPost() {
        String type = getContentType();
        // The method check ignores case, and the content type is lowercased and matched by prefix,
        // so "application/x-www-form-urlencoded; charset=UTF-8" counts as a form post. A request
        // without a content type never does.
        return "POST".equalsIgnoreCase(getMethod()) && type != null
            && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
    }

    /**
     * @throws IllegalStateException for a form post, whose body has become the parameters
     */
    public InputStream getPortletInputStream() throws IOException {
        if (isFormPost()) {
            throw new IllegalStateException("the form data has been read as parameters");
        }
        return getHttpServletRequest().getInputStream();
    }

    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
        getHttpServletRequest().setCharacterEncoding(enc);
    }

    /**
     * @throws IllegalStateException for a form post, whose body has become the parameters
     */
    public BufferedReader getReader() throws IOException {
        if (isFormPost()) {
            throw new IllegalStateException("the form data has been read as parameters");
        }
        return getHttpServletRequest().getReader();
    }

    public String getCharacterEncoding() {
        return getHttpServletRequest().getCharacterEncoding();
    }

    public String getContentType() {
        return getHttpServletRequest().getContentType();
    }

    public int getContentLength() {
        return getHttpServletRequest().getContentLength();
    }

    public String getMethod() {
        return getHttpServletRequest().getMethod();
    }
}
