package com.bea.netuix.servlets.manager;

import com.bea.netuix.client.ClientClassifierImpl;
import com.bea.netuix.events.manager.NetuixStrutsInterceptor;
import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.extension.CustomExtensions;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.IContainerServices;
import com.bea.netuix.servlets.util.WebAppPaths;
import com.bea.netuix.util.NetuixStatistics;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.prefs.spi.IPreferenceStore;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entry servlet for .portal requests. It checks the license, marks each request as coming through
 * .portal, then hands it to UIServlet.
 */
public class SingleFileServlet extends UIServlet {
  protected static Debug debug = Debug.getInstance(SingleFileServlet.class);
  protected static Debug debugRequest = Debug.getInstance("newrequest");

  private static final INetUIxExceptionTextFormatter formatter
      = NetUIxExceptionTextFormatterFactory.getFormatter();

  private static final INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

  private static String webAppName;
  private static boolean licenseIsValid;

  private static IContainerServices containerServices;

  // when set, timing statistics and the portlet container redeploy check are skipped
  protected static boolean fullPortal = false;

  @Override
  public void init() throws ServletException {
    super.init();
    // Startup work is done by this listener, not in init. It fills the static fields shared by
    // every request.
    ServletLifecycleService.addServletLifecycleListener(this,
        new ServletLifecycleListenerImpl());
  }

  private static void initInternal(ServletContext servletContext) {
    reinitInternal(servletContext);
  }

  /**
   * Every failure inside the outer try is logged, never rethrown, so servlet startup itself never
   * fails here. Later steps read AppDescriptor.getInstance(), so the descriptor must load before
   * them.
   */
  private static void reinitInternal(ServletContext servletContext) {
    // remember the time in nanoseconds now
    // that we are about to start everything
    long start = 0L;

    if (NetuixStatistics.DEBUG.ON && !fullPortal) {
      start = System.nanoTime();
    }

    try {
      // make sure the JSP backing file factory class is loaded and initialized
      Class.forName("com.bea.netuix.servlets.controls.content.backing.JspBackingFileFactory");

      containerServices = ContainerServicesFactory.getContainerServices();

      // finds the name of this web app
      webAppName = containerServices.getWebappServices().getWebAppName(servletContext);

      // check the restricted portal framework license
      licenseIsValid = ContainerServicesFactory.getContainerServices().getNetUIxServices().checkRestrictedPortalFrameworkLicense();
      // Returning here leaves the descriptor and extensions unloaded and also skips the
      // elapsed-time output at the end.
      if (!licenseIsValid) {
        logger.invalidPortalFrameworkLicense();
        return;
      }

      if (debug.ON) {
        debug.out("Calling SingleFileServlet.init for webapp " + webAppName);
      }

      // load the AppDescriptor
      AppDescriptor.contextName = webAppName;
      NetUIxLoggerFactory.getLogger().logInitNetUIxContainer(AppDescriptor.contextName);
      AppDescriptor.loadDescriptor(servletContext);

      // load the Custom Extensions
      // don't throw error, log it
      try {
        // Each optional step has its own catch so that one failure does not stop the steps after
        // it.
        CustomExtensions.loadDescriptor(servletContext);
      }
      catch (Throwable t) {
        logger.errorLoadingExtensions(t);
      }

      // register the configured preferences provider
      try {
        final Class clazz = Class.forName(AppDescriptor.getInstance().getPreferencesSpiClass());
        IPreferenceStore.Factory.registerDefaultProvider(clazz);

      }
      catch (Throwable t) {
        logger.errorRegisteringPrefsProvider(t);
      }

      // register the struts listener for netui
      if (AppDescriptor.getInstance().isNetuiEnabled()) {
        try {
          NetuixStrutsInterceptor.register();
        }
        catch (NoClassDefFoundError cnfe) {
          // struts is not on the classpath; ignore
        }
        catch (Throwable th) {
          NetUIxLoggerFactory.getLogger().couldNotRegisterStrutsListener(th);
        }
      }

      // reset the client classifier
      try {
        ClientClassifierImpl.reset(servletContext);
      }
      catch (Throwable t) {
        logger.errorStartingClassificationsPoller(t);
      }

      // if the portlet container is present, have it ensure redeploy of this web app
      if (!fullPortal) {
        // Reflection avoids a compile-time dependency on the portlet container. Only a missing
        // class is ignored; a missing method or a failing call falls to the outer catch and is
        // logged.
        try {
          Class appContainerClass = Class.forName("com.bea.portlet.container.AppContainer");
          Method getAppContainerMethod = appContainerClass.getMethod("getAppContainer", new Class[]{ServletContext.class});
          Object appContainer = getAppContainerMethod.invoke(appContainerClass, new Object[]{servletContext});

          Method ensureRedeployMethod = appContainerClass.getMethod("ensureRedeploy", new Class[]{boolean.class, String.class});
          ensureRedeployMethod.invoke(appContainer, new Object[]{new Boolean(false), webAppName});
        }
        catch (ClassNotFoundException cnfe) {
          // the portlet container is not available; ignore
        }
      }
    }
    catch(Throwable t) {
      logger.singleFileServletInitError(t);
    }

    if (NetuixStatistics.DEBUG.ON && !fullPortal) {
      // and calculate the total time.
      double elapsed = (System.nanoTime() - start) / 1000000000.0;
      NetuixStatistics.DEBUG.out("SingleFileServlet.init completed for webapp = " + webAppName + " in time " + elapsed);
    }
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // remember the time in nanoseconds now
    // that we are about to start the request
    long start = 0L;
    if (NetuixStatistics.DEBUG.ON && !fullPortal) {
      start = System.nanoTime();
    }

    // licenseIsValid starts false and is set only in reinitInternal, so requests arriving before
    // startup, or after a startup failure before the license check, get the license error text. No
    // timing is recorded for them.
    if (!licenseIsValid) {
      logger.invalidPortalFrameworkLicense();
      response.getWriter().write(formatter.invalidPortalFrameworkLicense());
      return;
    }

    // allow for easier viewing of each request when
    // debugging
    if (debugRequest.ON || debug.ON) {
      final Debug d = debugRequest.ON ? debugRequest : debug;
      d.out("***************************************************************");
      d.out("***********************  New Request  *************************");
      d.out("***************************************************************");
    }
    if (debug.ON) {
      debug.out(
          "WebAppName: " + webAppName  +
          "\n\tPathInfo: " + request.getPathInfo() +
          "\n\tPathTranslated: " + request.getPathTranslated() +
          "\n\tQueryString: " + request.getQueryString() +
          "\n\tRequestURI: " + request.getRequestURI() +
          "\n\tRequestURL: " + request.getRequestURL() +
          "\n\tServletPath: " + request.getServletPath());
    }

    // Outside production mode, web app paths are checked for reload on every request.
    if (!AppDescriptor.getInstance().isProductionModeEnabled())
      WebAppPaths.Factory.getInstance(getServletContext()).ensureReloaded();

    // indicate that the request is coming in through the .portal
    AppContext.getAppContext(request).setDotPortal(true);

    super.service(request, response);

    // stop the watch and record times
    if (NetuixStatistics.DEBUG.ON && !fullPortal) {
      // Elapsed seconds, filed as ajax or other by the request's UIContext.
      double elapsed = (System.nanoTime() - start) / 1000000000.0;
      // keep track of these results, some for ajax, some for everything else
      UIContext uiContext = UIContext.getFromRequest(request);
      if (uiContext.isAjaxRequest())
        NetuixStatistics.getInstance().ajaxTimes.add(elapsed);
      else {
        NetuixStatistics.getInstance().servletServiceTimes.add(elapsed);
      }
    }
  }

  private static void destroyInternal() {
    // nothing to clean up
  }


  /**
   * Forwards lifecycle callbacks to the static init, reinit and destroy methods.
   */
  private static final class ServletLifecycleListenerImpl extends ServletLifecycleListener {
    private static final long serialVersionUID = 1L;

    public void init(ServletContext servletContext) {
      initInternal(servletContext);
    }

    public void reinit(ServletContext servletContext) {
      reinitInternal(servletContext);
    }

    public void destroy(ServletContext servletContext) {
      destroyInternal();
    }
  }
}
