/*
 * Implements IWebappServices on the plain servlet API with simple defaults: empty application
 * names, UTF-8 encodings, check intervals of 1, no JSP error report and no internal session.
 * Session attributes, request dispatchers and resources go straight to the HttpSession and
 * ServletContext calls.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.util.DomainPortInfo;

import java.io.IOException;
import java.net.URL;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class DefaultWebappServices implements IWebappServices {

    public DefaultWebappServices() {
    }

    public void init(ServletContext servletContext) {
    }

    public String getWebAppName(ServletContext context) {
        return "";
    }

    public String getWebAppName(HttpServletRequest request) {
        return "";
    }

    public String getApplicationName() {
        return "";
    }

    public String getServerDefaultEncoding() {
        return "UTF-8";
    }

    /**
     * Returns null for any path; FilenameEncoder is not used here.
     */
    public String resolveRelativeURIPath(String uriPath) {
        return null;
    }

    public String reportJspCompileError(Throwable t) {
        return null;
    }

    /**
     * Returns the same request object, so nothing is unwrapped.
     */
    public HttpServletRequest getOuterRequest(HttpServletRequest request) {
        return request;
    }

    public void fixupTomcatFlushIssue(PageContext pageContext) {
        // do nothing
    }

    public boolean isSessionValid(HttpSession session) {
        return true;
    }

    public void setInternalAttribute(HttpSession session, String name, Object data) {
        session.setAttribute(name, data);
        
    }

    public Object getInternalAttribute(HttpSession session, String name) {
        return session.getAttribute(name);
    }

    public int getPageCheckSeconds() {
        return 1;
    }

    public String getDefaultPageEncoding() {
        // Uses the application descriptor's default encoding when it is set and UTF-8 otherwise;
        // AppDescriptor.getInstance() is called once for the check and again for the value.
        if (AppDescriptor.getInstance().getDefaultEncoding() != null) {
            return AppDescriptor.getInstance().getDefaultEncoding();
        }
        else {
            return  "UTF-8";
        }
    }

    public int getReloadCheckSecs() {
        return 1;
    }

    public RequestDispatcher getRequestDispatcher(ServletContext servletContext, String uri) {
        return servletContext.getRequestDispatcher(uri);
    }

    public ISessionInternal getInternalSession(HttpSession httpSession) {
        return null;
    }

    /**
     * Returns at most one URL, the one ServletContext.getResource finds for the exact path, and an
     * empty array rather than null when there is none. A malformed path makes getResource throw
     * MalformedURLException, which is an IOException.
     */
    public URL[] getResources(ServletContext servletContext, String path) throws IOException {
        URL[] items;
        URL url = servletContext.getResource(path);
        if (url != null) {
            items = new URL[] {url};
        }
        else {
            items = new URL[0];
        }
        return items;
    }

    public void reset() {
    }

    public DomainPortInfo createDomainPortInfo(HttpServletRequest httpServletRequest) {
        // The plain and secure domains both take getServerName, and both ports take getServerPort,
        // so a request on port 8080 gives a securePort of 8080 too.
        DomainPortInfo dpi = new DomainPortInfo();
        dpi.domain = httpServletRequest.getServerName();
        dpi.httpsDomain = httpServletRequest.getServerName();
        dpi.port = httpServletRequest.getServerPort();
        dpi.securePort = httpServletRequest.getServerPort();
        return dpi;
    }

    public void setupTomcatRequest(HttpServletRequest request) {
    }
}
