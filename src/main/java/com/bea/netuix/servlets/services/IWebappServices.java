package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.DomainPortInfo;

import java.io.IOException;
import java.net.URL;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public interface IWebappServices {
    //set up relevant servlet related information
    public void init(ServletContext servletContext);

    /**
     * The default returns "" rather than null.
     */
    public String getWebAppName(ServletContext context);
    public String getWebAppName(HttpServletRequest request);
    public String getApplicationName();

    /** get the name of the default encoding for the platform running the portal */
    public String getServerDefaultEncoding();

    /**
     * Reduce a relative path, with ".", "..", "/" and "//", to an absolute
     * path, without these constructs.
     * There is a special case if "..", goes beyond the 'root'
     *
     * @param uriPath a string containing the relative path.
     * @return A string containing the absolute path to the file/dir.
     */
    public String resolveRelativeURIPath(String uriPath);


    /**
     * A missing path should give an empty array. The default returns at most one URL.
     */
    public URL[] getResources(ServletContext servletContext, String path) throws IOException;


    /** Reports an error raised while compiling a JSP */
    public String reportJspCompileError(Throwable t);

    /**
     * The default returns the given request unchanged.
     */
    public HttpServletRequest getOuterRequest(HttpServletRequest httpServletRequest);

    public void fixupTomcatFlushIssue(PageContext pc);

    public boolean isSessionValid(HttpSession session);

    /**
     * These are paired with getInternalAttribute. A value stored here should be read back with it
     * under the same name.
     */
    public void setInternalAttribute(HttpSession session, String name, Object data);

    public Object getInternalAttribute(HttpSession session, String name);

    public int getPageCheckSeconds();

    /**
     * The default uses the application descriptor's encoding when set, and otherwise UTF-8.
     */
    public String getDefaultPageEncoding();

    public int getReloadCheckSecs();

    public RequestDispatcher getRequestDispatcher(ServletContext servletContext, String uri);

    /**
     * May return null. The default does.
     */
    public ISessionInternal getInternalSession(HttpSession httpSession);

    //free up all opened servlet context related stuff
    public void reset();

    /**
     * Separate fields cover plain and secure domain and port. The default fills both from the same
     * request values.
     */
    public DomainPortInfo createDomainPortInfo(HttpServletRequest httpServletRequest);

    public void setupTomcatRequest(HttpServletRequest request);
}
