/*
 * Reports files added to or deleted from the web application by running an on-demand file poller
 * over the app root, with WEB-INF filtered out. The constructor runs one check to record a
 * baseline. Each haveFilesChanged call clears the handler's flag and runs the poller again. The
 * poller's callback sets the flag when the change map holds a new or deleted file, so other kinds
 * of change leave the result false.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.IFilesystemChangeDetector;
import com.bea.p13n.management.ApplicationFilePoller;
import com.bea.p13n.management.ApplicationFilePollerFactory;
import com.bea.p13n.management.OnDemandFilePoller;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;

public class P13nFilesystemChangeDetector
    implements IFilesystemChangeDetector {
  protected static final String SLASH = "/";

  /**
   * Rooted at "/" of the web app, filtered by NotWebInfFilter, and reports to pollerHandler.
   */
  private OnDemandFilePoller fileSystemScanner;

  private PollerHandler pollerHandler;

  public P13nFilesystemChangeDetector(ServletContext servletContext) {
    pollerHandler = new PollerHandler();
    fileSystemScanner =
        ApplicationFilePollerFactory.getInstance().getOnDemandWebAppFilePoller(servletContext,
            SLASH, pollerHandler, new NotWebInfFilter(), true);
    // find all the files once to get our baseline
    fileSystemScanner.check();
  }

  @Override
  public boolean haveFilesChanged() {
    // The flag is cleared first so the result reflects only changes found by this check, not
    // earlier ones.
    pollerHandler.somethingChanged = false;

    fileSystemScanner.check();

    return pollerHandler.somethingChanged;
  }

  /**
   * Defines the callbacks on which this class should be notified of events.
   */
  private static final class PollerHandler
      implements ApplicationFilePoller.Handler {
    public PollerHandler() {
    }

    boolean somethingChanged = false;

    @Override
    public void onFileChange(Map<String, Object> map, ApplicationFilePoller applicationFilePoller) {
      Collection values = map.values();
      // Only the map's values are inspected; a new file and a deleted file each set the flag on
      // their own.
      if (values.contains(ApplicationFilePoller.Handler.NEW_FILE))
        somethingChanged = true;
      if (values.contains(ApplicationFilePoller.Handler.DELETED_FILE))
        somethingChanged = true;
    }
  }

  private static final class NotWebInfFilter
      implements FilenameFilter {
    public NotWebInfFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
      // Matches the exact name only, so "web-inf" or META-INF still pass.
      if (name.equals("WEB-INF"))
        return false;
      else
        return true;
    }
  }

}
