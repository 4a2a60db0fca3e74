/*
 * Holds per-request portal state as an attribute on the outermost request, so wrapped, included
 * and forwarded requests share one instance. getAppContext creates it on first use and fills in
 * the web application name. isCustomizationAllowed combines that state with the descriptor and the
 * user principal. Every instance field is transient, so serializing an AppContext keeps none of
 * its values. The deprecated markup methods only log a warning and store nothing.
 */
package com.bea.netuix.servlets.manager;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.html.Link;
import com.bea.netuix.servlets.controls.html.Meta;
import com.bea.netuix.servlets.controls.html.Script;
import com.bea.netuix.servlets.controls.html.Style;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class AppContext implements Serializable
{
  private static final Debug debug = Debug.getInstance(AppContext.class);
  /**
   * Request attribute name under which the single instance for a request is stored.
   */
  private static final String KEY_APP_CONTEXT = "_app.app_context";

  /**
   * Static, so one value is shared by every request and thread; it is written only through
   * setPortalServletPath.
   */
  private static String portalServletPath;

  private transient String defaultWindowIconUrl;
  private transient String appTitle;
  private transient String webAppName;
  private transient String portalPath;
  private transient String desktopPath;
  private transient String desktopPathFileBased;
  /**
   * Stays 0 until setPortletInstanceId is called.
   */
  private transient int portletInstanceId;
  private transient String portletInstanceLabel;
  private transient boolean dotPortal;
  private transient boolean standalonePortlet;

  private transient Desktop desktop;

  public void setDefaultWindowIconUrl(String defaultWindowIconUrl)
  {
    this.defaultWindowIconUrl = defaultWindowIconUrl;
  }

  public String getDefaultWindowIconUrl()
  {
    return defaultWindowIconUrl;
  }

  public String getAppTitle()
  {
    return appTitle;
  }

  public void setAppTitle(String appTitle)
  {
    this.appTitle = appTitle;
  }

  /**
   * Set only by getAppContext when it creates the context; there is no setter.
   */
  public String getWebAppName()
  {
    return webAppName;
  }

  public String getPortalPath()
  {
    return portalPath;
  }

  public void setPortalPath(String portalPath)
  {
    this.portalPath = portalPath;
  }

  public String getDesktopPath()
  {
    return desktopPath;
  }

  public void setDesktopPath(String desktopPath)
  {
    this.desktopPath = desktopPath;
  }

  public String getDesktopPathFileBased()
  {
    return desktopPathFileBased;
  }

  public void setDesktopPathFileBased(String desktopPathFileBased)
  {
    this.desktopPathFileBased = desktopPathFileBased;
  }

  public int getPortletInstanceId()
  {
    return portletInstanceId;
  }

  public void setPortletInstanceId(int id)
  {
    portletInstanceId = id;
  }

  public String getPortletInstanceLabel()
  {
    return portletInstanceLabel;
  }

  public void setPortletInstanceLabel(String portletInstanceLabel)
  {
    this.portletInstanceLabel = portletInstanceLabel;
  }

  public boolean isDotPortal()
  {
    return dotPortal;
  }

  public void setDotPortal(boolean dotPortal)
  {
    this.dotPortal = dotPortal;
  }

  public boolean isStandalonePortlet()
  {
    return standalonePortlet;
  }

  public void setStandalonePortlet(boolean standalonePortlet)
  {
    this.standalonePortlet = standalonePortlet;
  }

  /**
   * Is the current user allowed to delete desktop elements, such as portlets and pages? Same as
   * {@link #isCustomizationAllowed(HttpServletRequest)}.
   */
  @Deprecated
  public static boolean isPermanentDeleteAllowed(HttpServletRequest request)
  {
    return isCustomizationAllowed(request);
  }

  /**
   * Is the current user allowed to customize desktop elements, such as move, delete portlets and
   * pages? The answer depends on: whether the desktop is a .portal desktop where the
   * functionality is turned off, on whether customization is enabled in the descriptor, and on
   * whether the user is authenticated.
   */
  public static boolean isCustomizationAllowed(HttpServletRequest request)
  {
    // getAppContext creates a context when none exists, so the value here is never null.
    AppContext context = AppContext.getAppContext(request);

    // customization is turned off for .portal desktops
    if (context.isDotPortal())
    {
      if (debug.ON)
      {
        debug.here();
      }
      return false;
    }

    // customization can be turned off in the descriptor
    if (!AppDescriptor.getInstance().isCustomizationEnabled())
    {
      if (debug.ON)
      {
        debug.here();
      }
      return false;
    }

    // you must be logged in to edit elements, add portlets
    Principal principal = request.getUserPrincipal();
    if (principal == null)
    {
      if (debug.ON)
      {
        debug.here();
      }
      return false;
    }
    else
    {
      return true;
    }
  }

  public static AppContext getAppContext(UIContext context)
  {
    // Delegates to the request form, so both lookups find the same attribute.
    return getAppContext(context.getServletRequest());
  }

  public static AppContext getAppContext(HttpServletRequest request)
  {
    // Unwrapping to the outer request lets every wrapper of one client request see the same
    // context.
    request = ContainerServicesFactory.getContainerServices().getWebappServices()
        .getOuterRequest(request);
    AppContext context = (AppContext) request.getAttribute(KEY_APP_CONTEXT);

    // Runs once per outer request; later calls find the stored attribute and skip creation.
    if (context == null)
    {
      if (debug.ON)
      {
        debug.out("Creating a new application context.");
      }

      context = new AppContext();

      try
      {
        request.setAttribute(KEY_APP_CONTEXT, context);
      }
      catch (NullPointerException e)
      {
        // Some Tomcat requests fail on setAttribute; set up the request and
        // try again.
        if (request.getClass().getName().indexOf("catalina") > 0)
        {
          ContainerServicesFactory.getContainerServices().getWebappServices()
              .setupTomcatRequest(request);
          request.setAttribute(KEY_APP_CONTEXT, context);
        }
        else
        {
          // propagate the exception
          throw e;
        }
      }

      // Filled in only when the context is created, after it has been stored on the request.
      context.webAppName = ContainerServicesFactory.getContainerServices().getWebappServices()
          .getWebAppName(request);
    }

    return context;
  }

  public static boolean appContextSet(HttpServletRequest request)
  {
    // Checks the given request directly, without the outer-request lookup that getAppContext
    // performs.
    return request.getAttribute(KEY_APP_CONTEXT) != null;
  }

  /**
   * Each deprecated method logs its own name through deprecatedWarning and keeps nothing from its
   * arguments.
   */
  @Deprecated
  public void addDynamicMarkup(String id, String markup)
  {
    deprecatedWarning("addDynamicMarkup");
  }

  @Deprecated
  public HashMap getDynamicMarkups()
  {
    deprecatedWarning("getDynamicMarkups");
    // A new empty map is returned on each call, so changes a caller makes to it are not kept.
    return new HashMap();
  }

  @Deprecated
  public void removeScopedEntites(Class scopingClass)
  {
    deprecatedWarning("removeScopedEntites");
  }

  @Deprecated
  public void addLink(Link link)
  {
    deprecatedWarning("addLink");
  }

  @Deprecated
  public void addScript(Script script)
  {
    deprecatedWarning("addScript");
  }

  @Deprecated
  public void addStyle(Style style)
  {
    deprecatedWarning("addStyle");
  }

  @Deprecated
  public void addMeta(Meta meta)
  {
    deprecatedWarning("addMeta");
  }

  @Deprecated
  public void addScopedLink(Class scopingClass, Link link)
  {
    deprecatedWarning("addScopedLink");
  }

  @Deprecated
  public void addScopedScript(Class scopingClass, Script script)
  {
    deprecatedWarning("addScopedScript");
  }

  @Deprecated
  public void addScopedStyle(Class scopingClass, Style style)
  {
    deprecatedWarning("addScopedStyle");
  }

  @Deprecated
  public void addScopedMeta(Class scopingClass, Meta meta)
  {
    deprecatedWarning("addScopedMeta");
  }

  @Deprecated
  public Iterator getLinks()
  {
    deprecatedWarning("getLinks");
    // Always returns an empty iterator, since the add methods store nothing.
    return Collections.EMPTY_LIST.iterator();
  }

  @Deprecated
  public Iterator getScripts()
  {
    deprecatedWarning("getScripts");
    return Collections.EMPTY_LIST.iterator();
  }

  @Deprecated
  public Iterator getStyles()
  {
    deprecatedWarning("getStyles");
    return Collections.EMPTY_LIST.iterator();
  }

  @Deprecated
  public Iterator getMetas()
  {
    deprecatedWarning("getMetas");
    return Collections.EMPTY_LIST.iterator();
  }

  @Deprecated
  public void addBodyOnloadStatement(String onloadStatement)
  {
    deprecatedWarning("addBodyOnloadStatement");
  }

  @Deprecated
  public void addBodyOnunloadStatement(String onunloadStatement)
  {
    deprecatedWarning("addBodyOnunloadStatement");
  }

  @Deprecated
  public void addScopedBodyOnloadStatement(Class scopingClass, String onloadStatement)
  {
    deprecatedWarning("addScopedBodyOnloadStatement");
  }

  @Deprecated
  public void addScopedBodyOnunloadStatement(Class scopingClass, String onunloadStatement)
  {
    deprecatedWarning("addScopedBodyOnunloadStatement");
  }

  @Deprecated
  public Iterator getBodyOnloadStatements()
  {
    deprecatedWarning("getBodyOnloadStatements");
    return Collections.EMPTY_LIST.iterator();
  }

  @Deprecated
  public Iterator getBodyOnunloadStatements()
  {
    deprecatedWarning("getBodyOnunloadStatements");
    return Collections.EMPTY_LIST.iterator();
  }

  private void deprecatedWarning(String methodName)
  {
    // The warning goes to the shared NetUIx logger with the calling method's name.
    NetUIxLoggerFactory.getLogger().deprecatedAppContextMethod(methodName);
  }

  public static String getPortalServletPath()
  {
    return portalServletPath;
  }

  public static void setPortalServletPath(String portalServletPath)
  {
    // Replaces the value for the whole class, not just one request.
    AppContext.portalServletPath = portalServletPath;
  }

  public Desktop getDesktop()
  {
    return desktop;
  }

  public void setDesktop(Desktop desktop)
  {
    // Transient like the other fields, so the desktop is lost if the context is serialized.
    this.desktop = desktop;
  }
}
