/*
 * Web application services for WebLogic, layered on DefaultWebappServices. They cast the servlet
 * context, sessions and dispatchers to WebLogic types to reach the default encoding, internal
 * session attributes, session validity and filter disabling. init must run before the methods that
 * read the stored context or helper: server encoding, page check seconds, reload seconds, and
 * default page encoding when the descriptor sets none. init takes effect once until reset clears
 * the flag. Web app and application names come from ApplicationHelper.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.netuix.servlets.util.NetuixApplicationHelper;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.net.URL;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

import weblogic.servlet.WebLogicServletContext;
import weblogic.servlet.internal.RequestDispatcherImpl;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.servlet.jsp.CompilationException;

public class WeblogicWebappServices
    extends DefaultWebappServices {

  /**
   * Debug output for this class, written only when debug.ON is set.
   */
  private static final Debug debug = Debug.getInstance(WeblogicWebappServices.class);

  @Override
  public void init(ServletContext _servletContext) {
    // Later calls are ignored until reset, so the first context stays. reset clears only the flag,
    // so the old context and helper remain until the next init replaces them.
    if (!isInitialized) {
      if (debug.ON) {
        debug.out("initializing WeblogicWebappServices with servletContext " + _servletContext);
      }
      // A context that is not a WebAppServletContext throws ClassCastException here.
      servletContext = (WebAppServletContext) _servletContext;
      netuixApplicationHelper = new NetuixApplicationHelper(servletContext);
      isInitialized = true;
    }
  }

  @Override
  public void reset() {
    isInitialized = false;
  }

  @Override
  public String getWebAppName(ServletContext servletContext) {
    return ApplicationHelper.getWebAppName(servletContext);
  }

  @Override
  public String getWebAppName(HttpServletRequest request) {
    return ApplicationHelper.getWebAppName(request);
  }

  @Override
  public String getApplicationName() {
    return ApplicationHelper.getVersionedAppName();
  }

  @Override
  public String getServerDefaultEncoding() {
    // Fails with NullPointerException if init has not stored a context.
    return servletContext.getConfigManager().getDefaultEncoding();
  }

  @Override
  public String resolveRelativeURIPath(String input) {
    return FilenameEncoder.resolveRelativeURIPath(input);
  }

  @Override
  public URL[] getResources(ServletContext servletContext, String path)
      throws IOException {
    // Only a WebLogic servlet context is accepted; the passed context is used, not the one stored
    // by init.
    return ((WebLogicServletContext) servletContext).getResources(path);
  }

  @Override
  public String reportJspCompileError(Throwable e) {
    // Only WebLogic JSP compilation errors produce text; any other throwable gives null.
    if (e instanceof CompilationException) {
      CompilationException compilationError = (CompilationException) e;
      return compilationError.getErrorText();
    } else {
      return null;
    }
  }

  @Override
  public HttpServletRequest getOuterRequest(HttpServletRequest request) {
    // Unwraps to the outer request only when the application descriptor enables NetUI; otherwise
    // the same request is returned.
    if (AppDescriptor.getInstance().isNetuiEnabled()) {
      return ScopedServletUtils.getOuterRequest(request);
    } else {
      return request;
    }
  }

  @Override
  public boolean isSessionValid(HttpSession session) {
    // Sessions must be WebLogic SessionInternal instances, here and in the two attribute methods.
    return ((SessionInternal) session).isValid();
  }

  @Override
  public void setInternalAttribute(HttpSession session, String key, Object value) {
    ((SessionInternal) session).setInternalAttribute(key, value);
  }

  @Override
  public Object getInternalAttribute(HttpSession session, String key) {
    return ((SessionInternal) session).getInternalAttribute(key);
  }

  @Override
  public int getPageCheckSeconds() {
    return netuixApplicationHelper.getPageCheckSeconds();
  }

  @Override
  public String getDefaultPageEncoding() {
    // Computed on the first call and cached. A non-null value is never recomputed, even after
    // reset, while a null from the helper is retried on each call.
    if (defaultPageEncoding == null) {
      if (AppDescriptor.getInstance().getDefaultEncoding() != null) {
        // use the encoding configured in the application descriptor
        defaultPageEncoding = AppDescriptor.getInstance().getDefaultEncoding();
      } else {
        // otherwise fall back to the application helper's default encoding
        defaultPageEncoding = netuixApplicationHelper.getDefaultEncoding();
      }
    }
    return defaultPageEncoding;
  }

  @Override
  public int getReloadCheckSecs() {
    return netuixApplicationHelper.getReloadCheckSecs();
  }

  @Override
  public RequestDispatcher getRequestDispatcher(ServletContext servletContext, String jspPath) {
    RequestDispatcher requestDispatcher = servletContext.getRequestDispatcher(jspPath);
    // Filters are disabled only on WebLogic dispatchers; other dispatchers, including null, are
    // returned unchanged.
    if (requestDispatcher instanceof RequestDispatcherImpl) {
      RequestDispatcherImpl requestDispatcherImpl = (RequestDispatcherImpl) requestDispatcher;
      requestDispatcherImpl.disableFilters();
    }
    return requestDispatcher;
  }

  @Override
  public ISessionInternal getInternalSession(HttpSession httpSession) {
    if (httpSession == null)
      return null;
    else {
      // A null session gives null; any other session is wrapped and must be a SessionInternal.
      return new WeblogicSessionInternal((SessionInternal) httpSession);
    }
  }

  @Override
  public DomainPortInfo createDomainPortInfo(HttpServletRequest request) {
    return DomainPortInfoFactory.getDomainPortInfoFactory().createDomainPortInfo(request);
  }

  private WebAppServletContext servletContext;

  private NetuixApplicationHelper netuixApplicationHelper;

  /**
   * Set by init and cleared by reset; it guards the initialization above.
   */
  private boolean isInitialized = false;

  /**
   * Cache for getDefaultPageEncoding; it is filled on demand and never cleared.
   */
  private String defaultPageEncoding;
}
