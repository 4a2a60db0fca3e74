package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.UIControl;

import java.io.IOException;
import java.util.Map;

/**
 * Base class for a FeatureRenderer of laf definition driven rendering.
 */
public abstract class FeatureRenderer {

    /**
     * Not applied automatically: a new renderer starts with an empty search path until
     * setSearchPath is called.
     */
    public static final String[] DEFAULT_SEARCH_PATH = new String[]{"/framework/features/"};

    /**
     * Starts as an empty array, so getSearchPath returns non-null until setSearchPath(null) is
     * called.
     */
    private String[] searchPath = new String[0];

    /**
     * get the search path
     *
     * @return search path
     */
    public String[] getSearchPath() {
        // Returns the stored array itself, so changes by the caller affect later rendering.
        return searchPath;
    }

    /**
     * set the search path; the array is copied
     *
     * @param searchPath search path
     */
    public void setSearchPath(String[] searchPath) {
        if (searchPath != null) {
            this.searchPath = new String[searchPath.length];
            System.arraycopy(searchPath, 0, this.searchPath, 0, searchPath.length);
        } else {
            // A null argument is kept as null rather than becoming an empty array, so
            // getSearchPath can then return null.
            this.searchPath = null;
        }
    }

    /**
     * Render the control.
     *
     * @param control           UIControl to render out
     * @param uri               Feature Renderer Uri to use
     * @param rendererVariables Variables set by the control for the Feature Renderer
     * @return the rendering result
     * @throws java.io.IOException io error if it occurs
     */
    public abstract boolean render(UIControl control, String uri, Map<String, Object> rendererVariables)
            throws IOException;

    /**
     * The same version of render with a StringBuilder.
     */
    public abstract boolean render(UIControl control, String uri, Map<String, Object> rendererVariables,
                                   StringBuilder builder)
            throws IOException;


}
