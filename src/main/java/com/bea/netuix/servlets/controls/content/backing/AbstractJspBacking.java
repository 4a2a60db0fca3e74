package com.bea.netuix.servlets.controls.content.backing;

import com.bea.netuix.servlets.controls.content.JspContentContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default no-op implementation.
 */
public class AbstractJspBacking implements JspBacking {
	protected static Debug _debug = Debug.getInstance(AbstractJspBacking.class);
    
    public void init(HttpServletRequest request, HttpServletResponse response) {
    }

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        // The default reports false from postback handling and does nothing else.
        return false;
    }

    public boolean preRender(HttpServletRequest request, HttpServletResponse response) {
        // The default returns true so rendering continues on its normal course.
        return true;
    }

    public void dispose() {
    }
    
    /**
     * This method helps determine whether this request is targeted at the included
     * JSP file, and if so, a Backing object should allow full processing since it's
     * not intended for some other include.
     * 
     * @return returns true when this set of postprocessing and prerenders should commence. 
     */
    protected boolean isRequestTargeted(HttpServletRequest request) {
    	
    	// Stays false unless one of the checks below matches, so a request with neither parameter
    	// and an ordinary context is treated as aimed at some other include.
    	boolean rb = false;
    	
        String windowLabel = request.getParameter("_windowLabel");
        String controlParam = request.getParameter("_cuid");
        
    	if (_debug.ON ) 
    	{
    		_debug.out("Window Label: " + windowLabel);
    		_debug.out("Control Param: " + controlParam);
    	}
    	
        /////
		// get the context, whichever exists
		//////
		JspContentContext jspContentContext = JspContentContext.getJspContentContext(request);

            
        ///
        //  A window label matching the portlet instance label targets this request.
        ///
        if (windowLabel != null) 
        {
        	PortletBackingContext portletBackingContext = PortletBackingContext.getPortletBackingContext(request);

        	// A matching window label returns at once, and the _cuid check below is skipped. A
        	// missing backing context never matches.
        	if (( portletBackingContext != null ) && windowLabel.equals(portletBackingContext.getInstanceLabel())) 
        	{
        		return true;
        	}
        }
            
        // When _cuid is present it alone decides, and it must equal the content context's unique
        // id exactly.
        if (controlParam != null) 
		{
			if ((jspContentContext != null) && controlParam.equals(jspContentContext.getUniqueId())) {

 				rb = true;
			}
		} else if ((jspContentContext != null) && jspContentContext.getClass().getName().equals("com.bea.wsrp.producer.adapter.context.backing.SimpleJspContentContext") )
		{
			// With no _cuid at all, only a context whose class name is exactly this string counts
			// as targeted; subclasses do not match.
			rb = true;
		} 
        
        return rb;
    }
}
