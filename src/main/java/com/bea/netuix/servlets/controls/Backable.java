package com.bea.netuix.servlets.controls;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.content.backing.JspBacking;
import com.bea.netuix.servlets.controls.content.backing.JspBackingFileFactory;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A control that may be backed by a backing file.
 *
 * @see com.bea.netuix.nf.UIControl
 * 
 */
public interface Backable
{
    /**
     * The path to the backing jsp file
     *
     * @return backingFile
     */
    String getBackingFile();

    /**
     * The path to the backing jsp file
     *
     * @param backingFile
     */
    public void setBackingFile(String backingFile);

    /**
     * Creates the context associated with this control
     *
     * @param request
     * @return BackingContext
     */
    public BackingContext createBackingContext(HttpServletRequest request);

    /**
     * Obtain the context associated with this control
     *
     * @param request
     * @return BackingContext
     */
    public BackingContext getBackingContext(HttpServletRequest request);

    /**
     * Gets the servlet request
     *
     * @return HttpServletRequest
     */
    public HttpServletRequest getRequest();

    /**
     * Gets the servlet response
     *
     * @return HttpServletResponse
     */
    public HttpServletResponse getResponse();

    /**
     * Gets the JspBacking object
     *
     * @return JspBacking
     */
    public JspBacking getJspBacking();

    /**
     * Sets the JspBacking object
     *
     * @param backing
     */
    public void setJspBacking(JspBacking backing);

    /**
     * Whether the control is threadsafe
     *
     * @return boolean
     */
    public boolean isThreadsafe();

    /**
     * Sets whether the control is visible
     *
     * @param visible
     */
    public void setVisible(boolean visible);

    /**
     * Gets the wlp context
     *
     * @return UIContext
     */
    public UIContext getContext();

    /**
     * Shared lifecycle logic for backable controls. Each helper first pushes the control's context
     * onto the request stack. The control pops it in its matching post stage.
     */
    public static class Impl
    {
        /**
         * Debug
         */
        protected static Debug debug = Debug.getInstance(Backable.class);

        /**
         * Retrieves the context and sets it into the request and returns it as
         * well.
         *
         * @param control
         * @return BackingContext
         */
        public static BackingContext setContextInRequest( Backable control )
        {
            // A null request returns the control's cached context, so the same instance is pushed
            // and later popped.
            BackingContext context = control.getBackingContext(null);
			ControlContext.setContextInRequest(context, control.getRequest());
			return context;
        }

        /**
         * Removes the context from the request.
         *
         * @param control
         */
        public static void removeContextFromRequest( Backable control )
        {
            // The pop takes whatever is on top of the stack under this context's key. That is only
            // correct if pushes and pops stay paired.
            ControlContext.removeContextFromRequest(control.getBackingContext(null),
						    control.getRequest());
        }

    	/**
    	 * Sets the backing phase attribute on the backing context
    	 *
    	 * @param control
		 * @param phase
    	 */
    	protected static void setBackingPhase( Backable control, boolean phase )
    	{
    		// Once the phase is false, getContextFromRequest refuses to return this context.
    		control.getBackingContext(null).setBackingPhase(phase);
    	}

        /**
         * Initializes the backing file
         *
         * @param control
         */
        public static void initializeBackingFile( Backable control )
        {
            setContextInRequest(control);
            // With no backing file, no JspBacking is set, and later stages skip the backing calls.
            if (control.getBackingFile() != null)
            {
                // The factory may return null. The result replaces any earlier backing on each
                // init.
                control.setJspBacking(JspBackingFileFactory.getBackingFile(control.getBackingFile(), control.isThreadsafe()));
                if (control.getJspBacking() != null)
                {
                    if (debug.ON)
                    {
                        debug.out("Calling backing file init(request) method");
                    }
                    // Failures are logged rather than rethrown, so one faulty backing file does
                    // not stop the page lifecycle.
                    try
                    {
                        control.getJspBacking().init(control.getRequest(), control.getResponse());
                    }
                    catch (Throwable t)
                    {
                        NetUIxLoggerFactory.getLogger().logBackingFileInitException(control.getBackingFile(), t);
                    }
                }
            }
        }

        /**
         * Handles post back data
         *
         * @param control
         * @return boolean
         */
        protected static boolean handlePostbackData( Backable control )
        {
            boolean raiseEvents = false;
            BackingContext ctx = setContextInRequest(control);
            if (control.getJspBacking() != null)
            {
                try
                {
                    HttpServletResponse res = control.getResponse();
                    HttpServletRequest req = control.getRequest();
                    // The backing file may call sendRedirect on the context during this call. The
                    // redirect path is read only after the call returns.
                    raiseEvents = control.getJspBacking().handlePostbackData(req, res);
                    if (ctx.getSendRedirectPath() != null)
                    {
                        res.sendRedirect(ctx.getSendRedirectPath());
                        // Once the redirect has been sent, the rest of the lifecycle is aborted.
                        // If sendRedirect throws, the error is only logged and the lifecycle
                        // continues.
                        control.getContext().setAbortLifecycle(true);
                    }
                }
                catch (Throwable t)
                {
                    NetUIxLoggerFactory.getLogger().logBackingFileHandlePostbackException(control.getBackingFile(), t);
                }
            }
            return raiseEvents;
        }

        /**
         * Sets up attributes and paramaters in the request prior to the
         * rendering of the markup
         *
         * @param control
         */
        protected static void preRender( Backable control )
        {
            setContextInRequest(control);
            if (control.getJspBacking() != null)
            {
                // Defaults to false, so an exception in the backing preRender leaves the control
                // hidden.
                boolean render = false;
                try
                {
                    render = control.getJspBacking().preRender(control.getRequest(), control.getResponse());
                }
                catch (Throwable t)
                {
                    NetUIxLoggerFactory.getLogger().logBackingFilePreRenderException(control.getBackingFile(), t);
                }
                control.setVisible(render);
                HttpServletRequest req = control.getRequest();
				// This marks that the request was dispatched during preRender. The marker is
				// removed so the abort happens only once per dispatch.
				String strDispatched = (String) req.getAttribute("com.bea.netuix.httpservlet.request.dispatched");
				if(strDispatched != null && strDispatched.trim().equalsIgnoreCase("true"))
				{
					UIContext uicontext = (UIContext) req.getAttribute("BEA_PF_UIContext");
					req.removeAttribute("com.bea.netuix.httpservlet.request.dispatched");
					uicontext.setAbortLifecycle(true);
				}
            }
        }


        /**
         * Disposes of any old attributes from the request
         *
         * @param control
         */
        protected static void dispose( Backable control )
        {
            // The context is pushed even when there is no backing, so postDispose always has
            // something to pop.
            setContextInRequest(control);
            if (control.getJspBacking() != null)
            {
                try
                {
                    control.getJspBacking().dispose();
                }
                catch (Throwable t)
                {
                    NetUIxLoggerFactory.getLogger().logBackingFileDispposeException(control.getBackingFile(), t);
                }
            }
        }
    }
}
