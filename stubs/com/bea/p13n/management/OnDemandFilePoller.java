/*
 * Stand-in for the server's on-demand file poller: a file poller that scans only when asked.
 */
package com.bea.p13n.management;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file poller without a timer: each {@link #check()} scans once.
 */
public class OnDemandFilePoller extends ApplicationFilePoller {

    public OnDemandFilePoller(File directory, Handler handler, FilenameFilter filter,
            boolean recursive) {
        super(directory, handler, filter, recursive);
    }

    /**
     * Scans now; the handler hears of the changes since the previous check.
     */
    public void check() {
        poll();
    }
}
