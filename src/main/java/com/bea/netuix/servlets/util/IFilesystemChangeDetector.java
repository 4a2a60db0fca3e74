package com.bea.netuix.servlets.util;

/**
 * Tells whether files were added to or removed from a web application since the last check.
 */
public interface IFilesystemChangeDetector {
    /**
     * Compares the files now present with those seen at the previous call (or at creation) and
     * makes the current set the new baseline.
     *
     * @return true if any file was added or removed
     */
    public boolean haveFilesChanged();
}
