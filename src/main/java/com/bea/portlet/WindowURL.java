package com.bea.portlet;

import com.bea.netuix.servlets.controls.page.BookBackingContext;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.WindowPresentationContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An extension of {@link PostbackURL} which adds window-specific 
 * methods.
 */
public class WindowURL extends PostbackURL
{
    /**
     * Equivalent to the two-argument constructor, so the label comes from the first request
     * context found, if any.
     */
    public static WindowURL createWindowURL(HttpServletRequest _httpRequest, HttpServletResponse _httpResponse)
    {
        return new WindowURL(_httpRequest, _httpResponse);
    }

    public static WindowURL createWindowURL(HttpServletRequest _httpRequest, HttpServletResponse _httpResponse, 
            String windowLabel)
    {
        return new WindowURL(_httpRequest, _httpResponse, windowLabel);
    }

    /**
     * Takes the label from the first context that is present, in this order: window presentation,
     * portlet backing, book presentation, book backing. The first non-null context wins. If none
     * is found, no label parameter is set.
     */
    protected WindowURL(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    {
        super(httpRequest, httpResponse);
        {
            WindowPresentationContext windowPresentationContext = WindowPresentationContext.getWindowPresentationContext(httpRequest);
            if (windowPresentationContext != null)
            {
                setWindowLabel(windowPresentationContext.getLabel());
                return;
            }
        }
        // An IllegalStateException from the backing context lookup counts as "no context", so the
        // search goes on to the book contexts.
        try
        {
            PortletBackingContext portletBackingContext = PortletBackingContext.getPortletBackingContext(httpRequest);
            if (portletBackingContext != null)
            {
                setWindowLabel(portletBackingContext.getLabel());
                return;
            }
        } 
        catch (IllegalStateException e)
        {
            // swallow exceptions here because this is still fine if there's no backing context
        }
        {
            BookPresentationContext bookPresentationContext = BookPresentationContext.getBookPresentationContext(httpRequest);
            if (bookPresentationContext != null)
            {
                setWindowLabel(bookPresentationContext.getLabel());
                return;
            }
        }
        // Last fallback. A null book backing context, or an IllegalStateException, leaves the URL
        // with no label.
        try
        {
            BookBackingContext bookBackingContext = BookBackingContext.getBookBackingContext(httpRequest);
            if (bookBackingContext == null)
            {
                return;
            }
            setWindowLabel(bookBackingContext.getLabel());
            return;                
        } 
        catch (IllegalStateException e)
        {
            // swallow exceptions here because this is still fine if there's no backing context
        }        
    }

    protected WindowURL(
            HttpServletRequest httpRequest, HttpServletResponse httpResponse, String windowLabel)
    {
        // The label derived from the request is set first, then replaced by the explicit one. This
        // works because setWindowLabel clears earlier values.
        this(httpRequest, httpResponse);
        setWindowLabel(windowLabel);
    }

    /**
     * Set the window label that this URL points to, replacing any previous value.
     * @param windowLabel the window label
     */
    public void setWindowLabel(String windowLabel)
    {
        // Earlier values are cleared before adding, so only the new label remains. The mode and
        // state setters do the same.
        if (super.getParameters("_windowLabel") != null)
        {
            super.getParameters("_windowLabel").clear();
        }
        super.addParameter("_windowLabel", windowLabel);
    }

    /**
     * Get the window label that this URL points to.
     * @return the window label this URL points to
     */
    public String getWindowLabel()
    {
        return super.getParameter("_windowLabel");
    }

    /**
     * Set the window mode that this URL is associated with.
     * @param windowMode The new window mode name.
     */
    public void setWindowMode(String windowMode)
    {
        if (super.getParameters("_mode") != null)
        {
            super.getParameters("_mode").clear();
        }
        super.addParameter("_mode", windowMode);
    }

    /**
     * Get the current window mode that this URL is associated with. 
     * This will return null if no mode has been set.
     * @return the current window mode
     */
    public String getWindowMode()
    {
        return super.getParameter("_mode");
    }

    /**
     * Set the window state that this URL is associated with.
     * @param windowState The window state name.
     */
    public void setWindowState(String windowState)
    {
        if (super.getParameters("_state") != null)
        {
            super.getParameters("_state").clear();
        }
        addParameter("_state", windowState);
    }

    /**
     * Get the current window state that this URL is associated with. 
     * This will return null if no state has been set.
     * @return the current window state
     */
    public String getWindowState()
    {
        return super.getParameter("_state");
    }

    /**
     * See the GenericURL class for information on this method.
     * 
     * @see GenericURL
     */
    @Override
    public Object clone()
    {
        // The new instance first derives a label from the request, as the two-argument constructor
        // does. GenericURL.copyInfo then copies this URL's information onto it.
        WindowURL other = WindowURL.createWindowURL(httpRequest, httpResponse);
        GenericURL.copyInfo(this, other);
        return other;
    }
}
