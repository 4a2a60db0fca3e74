/*
 * Stand-in for the server's file poller: watches the files under a directory by their
 * lastModified time and tells a handler which were added, deleted or changed.
 */
package com.bea.p13n.management;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans a directory (optionally recursively) and compares each scan with the one before. The
 * first scan only records the baseline. Later scans report changes to the handler as one map of
 * path (relative to the directory, "/"-separated) to {@link Handler#NEW_FILE},
 * {@link Handler#DELETED_FILE} or {@link Handler#CHANGED_FILE}; the handler is not called when
 * nothing changed.
 */
public class ApplicationFilePoller {

    /**
     * Told about the files that changed between two scans.
     */
    public interface Handler {
        Object NEW_FILE = "new";
        Object DELETED_FILE = "deleted";
        Object CHANGED_FILE = "changed";

        void onFileChange(Map<String, Object> changes, ApplicationFilePoller poller);
    }

    private final File directory;
    private final Handler handler;
    private final FilenameFilter filter;
    private final boolean recursive;

    /** Path to lastModified of the previous scan; null before the first scan. */
    private Map<String, Long> lastScan;

    /**
     * @param directory the directory to watch; null watches nothing
     * @param filter entries it refuses are skipped (with everything under them); null accepts all
     */
    protected ApplicationFilePoller(File directory, Handler handler, FilenameFilter filter,
            boolean recursive) {
        this.directory = directory;
        this.handler = handler;
        this.filter = filter;
        this.recursive = recursive;
    }

    /**
     * Scans once and reports what changed since the previous scan.
     */
    protected synchronized void poll() {
        Map<String, Long> scan = new HashMap<String, Long>();
        if (directory != null) {
            scan(directory, "", scan);
        }
        Map<String, Long> previous = lastScan;
        lastScan = scan;
        if (previous == null) {
            return;
        }
        Map<String, Object> changes = new HashMap<String, Object>();
        for (Map.Entry<String, Long> entry : scan.entrySet()) {
            Long before = previous.get(entry.getKey());
            if (before == null) {
                changes.put(entry.getKey(), Handler.NEW_FILE);
            } else if (!before.equals(entry.getValue())) {
                changes.put(entry.getKey(), Handler.CHANGED_FILE);
            }
        }
        for (String path : previous.keySet()) {
            if (!scan.containsKey(path)) {
                changes.put(path, Handler.DELETED_FILE);
            }
        }
        if (!changes.isEmpty() && handler != null) {
            handler.onFileChange(changes, this);
        }
    }

    private void scan(File dir, String prefix, Map<String, Long> scan) {
        String[] names = dir.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (filter != null && !filter.accept(dir, name)) {
                continue;
            }
            File file = new File(dir, name);
            String path = prefix + "/" + name;
            scan.put(path, file.lastModified());
            if (recursive && file.isDirectory()) {
                scan(file, path, scan);
            }
        }
    }
}
