package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;

/**
 * Hook for rendering a resource. Callers can check isRenderResourceRequestSupported before calling
 * renderResource.
 */
public interface ResourceRenderer {

   /**
     * Renders the resource.
     * Returns true if allowed caller to overwrite the TO#context.responseNode.
     * A return of false allows other derived portlets to continue to process
     * their render. If you want to process other portlet types derived from yours,
     * return false.
     */
    public boolean renderResource() throws IOException , UIControlException;

    /**
     * Returns true if the renderResource method is implemented
     */
    public boolean isRenderResourceRequestSupported();
    
}
