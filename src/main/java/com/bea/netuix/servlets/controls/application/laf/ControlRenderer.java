/*
 * Abstract renderer base that holds a search path of strings. It copies the array both when
 * storing and when returning it, so callers can't change the stored array.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.Renderer;

public abstract class ControlRenderer implements Renderer {


    public static final String[] DEFAULT_SEARCH_PATH = new String[0];

    private String[] searchPath = DEFAULT_SEARCH_PATH;

    public String[] getSearchPath() {
        int len = searchPath.length;
        String[] copy = new String[len];
        System.arraycopy(searchPath, 0, copy, 0, len);
        return copy;
    }

    /**
     * A null argument restores the shared empty default path.
     */
    public void setSearchPath(String[] searchPath) {
        if (searchPath != null) {
            this.searchPath = new String[searchPath.length];
            System.arraycopy(searchPath, 0, this.searchPath, 0, searchPath.length);
        } else {
            this.searchPath = DEFAULT_SEARCH_PATH;
        }
    }
}
