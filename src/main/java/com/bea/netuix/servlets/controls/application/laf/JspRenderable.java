package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

/**
 * The interface that JSP renderers must implement. JSPRenderers are for JSP content
 * that is inserted inside of the FrameRenderer, WindowRenderer, or DialogRenderer.
 */
public interface JspRenderable {

   /**
    * Set the URI for the custom skeleton JSP content that is to be inserted inside
    * of a FrameRenderer, WindowRenderer, or DialogRenderer, so that the content can
    * be inserted inside of the skeleton.
    * @param skeletonUri the URI resolved to a JSP page.
    */
   void setSkeletonUri(String skeletonUri);

   /**
    * Get the URI of the custom skeleton content.
    * @return the custom skeleton JSP URI.
    */
   String getSkeletonUri();

   /**
    * For a custom JSPRenderableRenderer, set some attribute so that the custom content
    * can be rendered in a later JSP.
    * @param writer the Writer for the JSP output.
    * @return true if rendering should proceed, false otherwise.
    * @throws IOException upon rendering error.
    * @throws UIControlException upon rendering dependency.
    */
   boolean defaultBeginRender(Writer writer) throws IOException, UIControlException;

   /**
    * For a custom JSPRenderableRenderer, remove and close the custom content that was
     * set in defaultBeginRender.
    * @param writer the Writer for the JSP output.
    * @throws IOException upon rendering error.
    * @throws UIControlException upon rendering dependency.
    */
    void defaultEndRender(Writer writer) throws IOException, UIControlException;
}
