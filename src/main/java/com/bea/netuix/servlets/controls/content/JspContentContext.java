package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.window.WindowMode;
import com.bea.netuix.servlets.controls.window.WindowState;
import com.bea.portlet.PostbackURL;
import com.bea.portlet.WindowURL;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller context class for the JspContent control.
 *
 */

public class JspContentContext extends ControlContext
{
	/**
	 * JSP content change control-specific parameter.
	 *
	 */	
	public static final String CONTENT_CHANGE = "_jspcc";

	/**
	 * URL parameter carrying the control's unique id.
	 *
	 */	
	public static final String CONTROL_PARAM = "_cuid";
    
	/**
	 * Default URL parameter carrying the event.
	 *
	 */	
	public static final String EVENT_PARAM = "_event";
	
	protected static final String CLASS_NAME = JspContentContext.class.getName();
	private String redirectPath = null;
	private Locale resolvedLocale;

    public JspContentContext()
    {
        super();
    }
    
    /**
     * Constructs for the given UIControl.
     *
     *@param  control UIControl of context.
     */
    public JspContentContext(UIControl control)
    {
        super(control);
    }

    /**
     * Set the value of the currentContentUri.
     *
     *@param contentUri Path of the JSP.
     */
    public void setContentUri(String contentUri)
    {
    	((JspContent)getControl()).setCurrentContentUri(contentUri);
    }

    /**
     * Returns the path of the JSP to include.
     *
     *@return		The value of the currentContentUri, unless null, when the value of
     * the control's contentUri is returned.
     */
    public String getContentUri()
    {
    	// A current URI set through setContentUri takes precedence over the control's configured
    	// contentUri.
    	String contentUri = ((JspContent)getControl()).getCurrentContentUri();
    	if (contentUri == null)
    	{
    		// This falls back to the configured URI only when no current URI is set, and it may
    		// itself be null.
    		contentUri = ((JspContent)getControl()).getContentUri();
    	}
    	return contentUri;
    }
	
    /**
     * Stores the resolved Locale into the controller context.
     *
     *@param locale Resolved Locale instance.
     */
    public void setResolvedLocale(Locale locale)
    {
        resolvedLocale = locale;
    }

    /**
     * Returns the resolved Locale.
     *
     *@return The resolved Locale.
     */
    public Locale getResolvedLocale()
    {
        return resolvedLocale;
    }

	/**
     * Sets this context in the given request.
	 *
     *@param request Servlet request.
     */
    public void setJspContentContextInRequest(HttpServletRequest request)
    {
        setContextInRequest(this, request);
    }

    /**
     * Returns JspContentContext that was set in the given request.
     *
     *@param request Servlet request.
     *@return        The JspContentContext or null if not found in request.
     */
    public static JspContentContext getJspContentContext(HttpServletRequest request)
    {
        // The lookup key is always JspContentContext's class name, even for a subclass. The result
        // is cast, so any other object stored under that key fails here.
        return (JspContentContext) getContextFromRequest(CLASS_NAME, request);
    }
    
    /**
     * Sets the active page in the container
     */
    public final void setActivePage(String pageLabel)
    {
    	((JspContent)getControl()).getWindow().setupPageChangeEvent( pageLabel);
    }

    /**
     * Set the mode change in the container
     */
    public void setupModeChangeEvent(WindowMode modeValue)
    {
    	((JspContent)getControl()).getWindow().setupModeChangeEvent(modeValue);
    }

    /**
     * Sets the state change in the container
     */
    public void setupStateChangeEvent(WindowState stateValue)
    {
    	((JspContent)getControl()).getWindow().setupStateChangeEvent(stateValue);
    }
    
    /*
     * create JspContent control specific urls
     */

    public PostbackURL getBaseUrl(HttpServletRequest request, HttpServletResponse response, String lastEvent)
    {
        // The default "_event" parameter carries lastEvent; a null lastEvent gives a URL with only
        // the control id.
        return getBaseUrl(request, response, EVENT_PARAM, lastEvent);
    }

    public PostbackURL getBaseUrl(HttpServletRequest request, HttpServletResponse response, String eventName, String eventValue)
    {
        WindowURL baseUrl = WindowURL.createWindowURL(request, response);
        /*
        * add content control unique id as params
        */
        baseUrl.addParameter(CONTROL_PARAM, getUniqueId());
        /*
         * optional and usually provides the current event. 
         */
        if (eventName != null & eventValue != null)
        {
        	// The event parameter is added only when both name and value are non-null. Otherwise
        	// the URL still carries the control id under "_cuid".
        	baseUrl.addParameter(eventName, eventValue);
        }
        
        // WindowURL is returned as a PostbackURL, so callers see only that type.
        return baseUrl;
    }
    
    public void sendRedirect(String url)
    {
    	// This only records the path and issues no redirect. A later call overwrites it, and null
    	// clears it.
    	redirectPath = url;
    }
    
    protected String getSendRedirectPath()
    {
    	// This is null until sendRedirect is called.
    	return redirectPath;
    }

}
