package com.bea.netuix.servlets.util;

import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A {@link WebAppPaths} that loads the paths of all files and directories of the web app at
 * once, by walking {@link ServletContext#getResourcePaths}. WEB-INF and META-INF are not
 * indexed (the change detectors do not watch them either); paths below them are looked up in the
 * context directly.
 */
public class LoadAllWebAppPaths implements WebAppPaths {
    /** Debug category shared by the index and the filesystem change detectors. */
    public static final Debug reloadDebug = Debug.getInstance("com.bea.netuix.servlets.util.reload");

    private static final String SLASH = "/";

    private final ServletContext context;

    private final IFilesystemChangeDetector changeDetector;

    /** File paths, each starting with "/". */
    private volatile Set<String> resources;

    /** Directory paths, each starting and ending with "/". */
    private volatile Set<String> directories;

    /**
     * Written by load and read by getLastReloaded without the lock. Volatile makes the new time
     * visible to other threads.
     */
    private volatile long lastReloaded;

    /**
     * Read and written only in ensureReloaded, under this object's lock.
     */
    private long nextCheck;

    public LoadAllWebAppPaths(ServletContext context) {
        this.context = context;
        // The detector's baseline and the index are taken together.
        this.changeDetector = ContainerServicesFactory.getContainerServices()
            .getNetUIxServices().createFilesystemChangeDetector(context);
        load();
    }

    /**
     * @return the paths of all indexed files, each starting with "/"; the collection is a
     *         snapshot that later reloads do not change
     */
    public Collection<String> getResources() {
        return Collections.unmodifiableSet(resources);
    }

    public synchronized void ensureReloaded() {
        long now = System.currentTimeMillis();
        // Between checks it returns at once, without asking the detector.
        if (now < nextCheck) {
            return;
        }
        int checkSecs = ContainerServicesFactory.getContainerServices()
            .getWebappServices().getReloadCheckSecs();
        // For example, 5 seconds puts the next check 5000 ms ahead, and 0 or a negative value
        // checks on every call. The long factor keeps large second counts from overflowing int.
        nextCheck = now + Math.max(checkSecs, 0) * 1000L;

        // haveFilesChanged also resets the detector's baseline, so one change causes only one
        // reload.
        if (changeDetector.haveFilesChanged()) {
            if (reloadDebug.ON) {
                reloadDebug.out("Files changed in " + context.getContextPath() + "; reloading paths");
            }
            load();
        }
    }

    public boolean directoryExists(String path) {
        if (path == null) {
            return false;
        }
        // Normalised to the indexed form. For example, "framework/skins" becomes
        // "/framework/skins/".
        String dir = path.startsWith(SLASH) ? path : SLASH + path;
        if (!dir.endsWith(SLASH)) {
            dir += SLASH;
        }
        // Paths under WEB-INF and META-INF were never indexed, so the context is asked on every
        // call.
        if (isUnindexed(dir)) {
            // getResourcePaths returns null when nothing lies below the path, so an empty
            // directory here counts as missing.
            return context.getResourcePaths(dir) != null;
        }
        return directories.contains(dir);
    }

    public boolean resourceExists(String path) {
        if (path == null) {
            return false;
        }
        // No trailing slash is added here, so a directory path passed in is not among the files
        // and yields false.
        String file = path.startsWith(SLASH) ? path : SLASH + path;
        if (isUnindexed(file)) {
            try {
                return context.getResource(file) != null;
            } catch (java.net.MalformedURLException e) {
                return false;
            }
        }
        return resources.contains(file);
    }

    public long getLastReloaded() {
        return lastReloaded;
    }

    private static boolean isUnindexed(String path) {
        // The trailing slash keeps a name such as "/WEB-INF.txt" on the indexed side.
        return path.startsWith("/WEB-INF/") || path.startsWith("/META-INF/");
    }

    /**
     * Walks the web app from the root and replaces both path sets.
     */
    private void load() {
        long start = System.currentTimeMillis();
        Set<String> files = new HashSet<String>();
        Set<String> dirs = new HashSet<String>();
        // The root counts as a directory even when the web app has no files.
        dirs.add(SLASH);

        Deque<String> toVisit = new ArrayDeque<String>();
        toVisit.push(SLASH);
        while (!toVisit.isEmpty()) {
            Set<String> children = context.getResourcePaths(toVisit.pop());
            if (children == null) {
                continue;
            }
            for (String child : children) {
                if (child.endsWith(SLASH)) {
                    // A false result from add means the directory was queued already, so each
                    // directory is walked once.
                    if (!isUnindexed(child) && dirs.add(child)) {
                        toVisit.push(child);
                    }
                } else {
                    files.add(child);
                }
            }
        }

        // New sets are built aside and swapped in through the volatile fields. Readers keep
        // whichever complete set they read, never a half-filled one.
        resources = files;
        directories = dirs;
        lastReloaded = System.currentTimeMillis();
        if (reloadDebug.ON) {
            reloadDebug.out("Loaded " + files.size() + " files and " + dirs.size()
                + " directories of " + context.getContextPath() + " in "
                + (lastReloaded - start) + " ms");
        }
    }
}
