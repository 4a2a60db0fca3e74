package com.bea.netuix.servlets.controls.content.backing;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface provides a backing file between multiple calls to a JSP file
 * during request processing.
 *
 * This interface defines a set of method call-backs from the content control
 * to the included JSP file.
 *
 */
public interface JspBacking
        extends Serializable {
    /**
     * This method is called at the beginning of the content control's initContext call.
     * @param request
     * @param response
     */
    public void init(HttpServletRequest request, HttpServletResponse response);


    /**
     * Called on every post back request from client, this method is invoked on the JSP
     * backing object before the full control tree handles postback requests
     *
     * @param request      current servlet request.
     *
     * @param response     current servlet response.
     *
     *
     * @return false if backing file thinks the request should be re-run on
     *         the render thread.
     */
    public boolean handlePostbackData(
            HttpServletRequest request, HttpServletResponse response);


    /**
     * Called at about the preRender phase of the lifecycle for the content control,
     * the frame-work calls this method to allow the backing file one time for a final
     * pre-render on each request for the JSP.
     * @param request      current servlet request.
     *
     * @param response     current servlet response.
     * @return  false if the backing file is intended to override subsequent rendering.
     *          a true result forces the rendering to continue on its normal course.
     *
     */
    public boolean preRender(HttpServletRequest request, HttpServletResponse response);


    /**
     * Called on the dispose of this object, so any memory held can be released here.
     *
     */
    public void dispose();
}
