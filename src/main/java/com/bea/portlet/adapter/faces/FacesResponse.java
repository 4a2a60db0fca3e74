package com.bea.portlet.adapter.faces;

import com.bea.portlet.adapter.scopedcontent.ActionException;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The portal's response as the Faces view of one window writes to it. Redirects and errors are
 * recorded for the content control to act on, not sent. Unless the window's content is
 * returned to the caller, what belongs to the portal's page (status, headers, content type,
 * resetting the buffer) is left alone. Made by {@link FacesContentStub#getFacesResponse}.
 */
public class FacesResponse extends HttpServletResponseWrapper {
    private final FacesRequest facesRequest;
    /**
     * Only the latest failure is kept; a later sendError or setExceptionCause replaces an earlier
     * one.
     */
    private Throwable exceptionCause;
    private String redirectURL;

    FacesResponse(HttpServletResponse response, FacesRequest facesRequest) {
        super(response);
        this.facesRequest = facesRequest;
    }

    /** The failure of the view's processing, or null. */
    public Throwable getExceptionCause() {
        return exceptionCause;
    }

    public void setExceptionCause(Throwable exceptionCause) {
        this.exceptionCause = exceptionCause;
    }

    /** Where the view asked to redirect to, or null. */
    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /** Records the redirect. */
    public void sendRedirect(String location) {
        // Nothing is sent and the response stays uncommitted; the location is stored exactly as
        // given.
        setRedirectURL(location);
    }

    /** Records the error as the exception cause. */
    public void sendError(int sc, String msg) {
        // The status and message travel in the ActionException; the portal response's status is
        // not changed.
        setExceptionCause(new ActionException(sc, msg));
    }

    public void sendError(int sc) {
        sendError(sc, null);
    }

    public void setStatus(int sc) {
        // All the setters below drop their call unless ownsResponse, so a view inside a portal
        // page cannot change the page's status, type, encoding or headers.
        if (ownsResponse()) {
            super.setStatus(sc);
        }
    }

    public void setContentType(String type) {
        if (ownsResponse()) {
            super.setContentType(type);
        }
    }

    public void setCharacterEncoding(String charset) {
        if (ownsResponse()) {
            super.setCharacterEncoding(charset);
        }
    }

    public void setLocale(Locale locale) {
        if (ownsResponse()) {
            super.setLocale(locale);
        }
    }

    public void setContentLength(int len) {
        if (ownsResponse()) {
            super.setContentLength(len);
        }
    }

    public void setContentLengthLong(long len) {
        if (ownsResponse()) {
            super.setContentLengthLong(len);
        }
    }

    public void setHeader(String name, String value) {
        if (ownsResponse()) {
            super.setHeader(name, value);
        }
    }

    public void addHeader(String name, String value) {
        if (ownsResponse()) {
            super.addHeader(name, value);
        }
    }

    public void setIntHeader(String name, int value) {
        if (ownsResponse()) {
            super.setIntHeader(name, value);
        }
    }

    public void addIntHeader(String name, int value) {
        if (ownsResponse()) {
            super.addIntHeader(name, value);
        }
    }

    public void setDateHeader(String name, long date) {
        if (ownsResponse()) {
            super.setDateHeader(name, date);
        }
    }

    public void addDateHeader(String name, long date) {
        if (ownsResponse()) {
            super.addDateHeader(name, date);
        }
    }

    /** Cookies reach the portal's response: they belong to the user, not to the page. */
    public void addCookie(Cookie cookie) {
        super.addCookie(cookie);
    }

    public void reset() {
        // Resetting would throw away the portal page output already buffered around the window.
        if (ownsResponse()) {
            super.reset();
        }
    }

    public void resetBuffer() {
        if (ownsResponse()) {
            super.resetBuffer();
        }
    }

    /** Whether the view's output is the whole response (content returned to the caller). */
    private boolean ownsResponse() {
        // With no Faces request, the response is never owned, so every guarded call is ignored.
        return facesRequest != null && facesRequest.isClientRequest();
    }
}
