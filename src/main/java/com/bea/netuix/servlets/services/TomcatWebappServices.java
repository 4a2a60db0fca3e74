package com.bea.netuix.servlets.services;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class TomcatWebappServices
    extends DefaultWebappServices {

  @Override
  public void init(ServletContext _servletContext) {
    this.servletContext = _servletContext;
  }

  @Override
  public String getWebAppName(ServletContext _servletContext) {
    return CoreCommonWebappServices._getWebAppName(_servletContext);
  }

  /**
   * The web app serving the request as its context path ("/portal"), e.g. the start of the path
   * of a standalone portlet URL.
   */
  @Override
  public String getWebAppName(HttpServletRequest request) {
    return request.getContextPath();
  }

  @Override
  public String resolveRelativeURIPath(String input) {
    return FilenameEncoder.resolveRelativeURIPath(input);
  }

  public int getSecureListenPort() {
    return 8080;
  }

  @Override
  public boolean isSessionValid(HttpSession session) {
    return true;
  }

  @Override
  public void setInternalAttribute(HttpSession session, String key, Object value) {
    session.setAttribute(key, value);
  }

  @Override
  public Object getInternalAttribute(HttpSession session, String key) {
    return session.getAttribute(key);
  }

  @Override
  public void fixupTomcatFlushIssue(PageContext pageContext) {
    // A failed flush is logged and not rethrown.
    try {
      pageContext.getOut().flush();
    } catch (IOException e) {
      NetUIxLoggerFactory.getLogger().logTaskException("fixupTomcatFlushIssue",
          "com.bea.netuix.servlets.services.TomcatWebappServices", e);
    }
  }

  @Override
  public ISessionInternal getInternalSession(HttpSession httpSession) {
    // A null session yields null rather than a wrapper.
    if (httpSession == null)
      return null;
    else {
      return new CoreSessionInternal(httpSession);
    }
  }

  // Makes sure the inner Catalina request has a context: if it has none, the context
  // is copied from the outer request.
  //
  // The inner request is read from the "request" field of the RequestFacade object.
  @Override
  public void setupTomcatRequest(HttpServletRequest outerRequest) {
    Class outerReqClass = outerRequest.getClass();
    // This cast runs before the try block, so a request that is not a HttpServletRequestWrapper
    // throws ClassCastException to the caller.
    HttpServletRequestWrapper wrapper = (HttpServletRequestWrapper) outerRequest;
    ServletRequest wrappedRequest = wrapper.getRequest();
    try {
      Class reqFacadeClass = wrappedRequest.getClass();
      Field innerRequestField = reqFacadeClass.getDeclaredField("request");
      boolean saveAccessible = innerRequestField.isAccessible();
      innerRequestField.setAccessible(true);
      Object innerRequest = innerRequestField.get(wrappedRequest);
      // Accessibility is restored right after the read.
      innerRequestField.setAccessible(saveAccessible);

      // Only an org.apache.catalina.connector.Request is handled
      Class innerReqClass = innerRequest.getClass();

      // The class is compared by name, so no Catalina class is referenced at compile time.
      if (innerReqClass.getName().equals("org.apache.catalina.connector.Request")) {
        Method getContext = innerReqClass.getMethod("getContext");
        Object returnedContext = getContext.invoke(innerRequest);

        if (returnedContext == null) {
          // Grab context out of the outer request and set onto inner request.
          Field contextField = outerReqClass.getDeclaredField("context");
          saveAccessible = contextField.isAccessible();
          contextField.setAccessible(true);
          Object context = contextField.get(outerRequest);
          contextField.setAccessible(saveAccessible);

          // Looked up with the field's declared type so that the setter signature matches.
          Method setContext = innerReqClass.getMethod("setContext", contextField.getType());
          setContext.invoke(innerRequest, context);
        }
      }
    } catch (Exception e) {
      // Any reflection failure is logged and not rethrown.
      NetUIxLoggerFactory.getLogger().logTaskException("setupTomcatRequest", "TomcatWebappServices", e);
    }
  }

  ServletContext servletContext;
}
