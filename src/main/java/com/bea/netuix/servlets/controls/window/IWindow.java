package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.page.IPage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for a window-like object from which an associated backing context can be obtained
 * and given to a valid {@link AbstractWindowPresentationContext} to find a {@link Region} for.
 *
 */
public interface IWindow
{
    /**
     * Returns the window's presentation context. This method will return
     * <code>null</code> outside of request rendering mode.
     *
     * @return the presentation context for this window
     */
    PresentationContext getCachedPresentationContext();

    /**
     * Gets the backing context of this object. The backing context of an object contains
     * its static configuration. The backing context can be saved for, and accessed from,
     * later page requests. It is not saved with the page desktop.
     * @param request the servlet request
     * @return A backing context object for the page. This method may return null
     */
    public BackingContext getBackingContext(HttpServletRequest request);

    /**
     * Returns true if this window has the given capability, False otherwise.
     *
     * @param capability The capability.
     * @param request servlet request
     * @return true if this window has the given capability, False otherwise.
     */
    public boolean isCapable(Capability capability, HttpServletRequest request);

    /**
     * Gets the label used for deployment descriptor backed objects.
     * @return the definition label of a deployment descriptor backed object.
     */
    public String getLabel();

    /**
     * Returns the meta data for this page
     * @return the meta data for this page
     */
    public List<Meta> getMetas();

    /**
     * Gets the definition label used for deployment descriptor backed objects.
     * @return the definition label of a deployment descriptor backed object.
     */
    public String getDefinitionLabel();

    /**
     * Gets the title of this window. The exact representation of the title can vary between
     * different window implementations. For example, for portlets it is necessary to indirect
     * through the containers services layer to get the portlet title.
     *
     * @return The title of the window.
     */
    public String getTitle();

    /**
     * Gets the page that owns this window.
     *
     * @return The parent page.
     */
    public IPage getParentPage();
    
    /**
     * Gets the instance ID value for this window.
     *
     * @return the window's instance ID.
     */
    public String getInstanceId();

    /**
     * Set the instance ID for this window.  Does not change the parent
     * page mapping, which must be done via IPage.setWindowList.
     *
     * @param newId the new ID to assign
     */
    public void setInstanceId(String newId);

    /**
     * Returns the MIME type to use when rendering contents
     * @return The MIME type to use when rendering contents.
     */
    public String getMarkupType();
}
