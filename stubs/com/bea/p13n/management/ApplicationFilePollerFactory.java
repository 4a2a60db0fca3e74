/*
 * Stand-in for the server's file poller factory: pollers over a web app's directories.
 */
package com.bea.p13n.management;

import java.io.File;
import java.io.FilenameFilter;

import javax.servlet.ServletContext;

/**
 * Creates file pollers for directories of a web app.
 */
public class ApplicationFilePollerFactory {
    private static final ApplicationFilePollerFactory INSTANCE = new ApplicationFilePollerFactory();

    private ApplicationFilePollerFactory() {
    }

    public static ApplicationFilePollerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A poller over the web app directory at the given path (e.g. "/"), scanning when asked. A web
     * app that is not unpacked on disk has no directory, and its poller never sees a file.
     */
    public OnDemandFilePoller getOnDemandWebAppFilePoller(ServletContext servletContext,
            String path, ApplicationFilePoller.Handler handler, FilenameFilter filter,
            boolean recursive) {
        String realPath = servletContext.getRealPath(path);
        File directory = realPath == null ? null : new File(realPath);
        return new OnDemandFilePoller(directory, handler, filter, recursive);
    }
}
