package com.bea.netuix.servlets.controls;

import com.bea.netuix.servlets.controls.content.backing.JspBacking;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This <tt>Control</tt> class implements the <tt>Backable</tt> interface.
 * <tt>AdministeredBackableControl</tt> is an extension of
 * <tt>AdministeredControl</tt> which provides business logic processing
 * for backed controls.
 */
public abstract class AdministeredBackableControl extends AdministeredControl
        implements Backable
{   
    /**
     * Debug
     */
    protected static Debug debug =
        Debug.getInstance(AdministeredBackableControl.class);

    // The URL of the backing file.
    private String backingFile;
    /**
     * Set by Backable.Impl.initializeBackingFile and may be null. The later lifecycle helpers skip
     * backing calls while it is null.
     */
    private JspBacking cachedJspBacking;
    private BackingContext cachedBackingContext;
    /**
     * Records that a lifecycle stage pushed the backing context onto the request stack, so that
     * the matching post stage pops it exactly once. A pop without a push would remove another
     * control's context.
     */
    private boolean setBackingContext = false;
    private boolean threadsafe;

    /**
     * Creates a new AdministeredBackableControl
     * @param   skeletonUri the resource address
     */
    public AdministeredBackableControl( String skeletonUri )
    {
		super(skeletonUri);
    }
    
    /**
     * Creates a new AdministeredBackableControl with a unique tag name
     * @param   skeletonUri the resource address
     * @param	tagName the unique tag name
     */
    public AdministeredBackableControl( String skeletonUri, String tagName )
    {
		super(skeletonUri,tagName);
    }
    
    /**
     * Override of the init method.
     * Places the backing context in the request and initializes the
     * backing file, unless this control is suspended.
     */
    protected void init()
    {
        // Suspended controls skip all backing work and push nothing, so postInit has nothing to
        // pop.
        if (!isSuspended()) {
            Backable.Impl.initializeBackingFile(this);
            setBackingContext = true;
        }
    }

    /**
     * Override of the postInit method.
     * Removes the backing context from the request.
     *
     */
    protected void postInit( )
    {
        // Pops only what init pushed. The flag is reset so that a later post stage cannot pop a
        // second time.
        if( setBackingContext ) Backable.Impl.removeContextFromRequest(this);
        setBackingContext = false;
    }

    /**
     * Override of the handlePostbackData method.
     * Handles post data by delegating the invocation to the
     * handlePostbackData method of the backing file.
     *
     * @param newValue the posted value
     * @return whether events should be raised
     */
    protected boolean handlePostbackData( String newValue )
    {
        if (!isSuspended()) {
            // The flag is set before the call because Backable.Impl.handlePostbackData pushes the
            // context before it runs anything that may fail.
            setBackingContext = true;
            return Backable.Impl.handlePostbackData(this);
        }
        return false;
    }

    /**
     * Override of the postLoadState method.
     * Remove the backing context
     *
     */
    protected void postLoadState()
    {
        if( setBackingContext ) Backable.Impl.removeContextFromRequest(this);
        setBackingContext = false;
    }

    /**
     * Override of the preRender method.
     * Handles pre-rendering by delegating to the preRender method of the
     * backing file, whose result determines whether this control is visible.
     */
    protected void preRender()
    {
        // The superclass pre-render runs before the backing file, so the backing file's visibility
        // decision is applied last.
        super.preRender();
        if (!isSuspended()) {
            setBackingContext = true;
            Backable.Impl.preRender(this);
        }
    }

    /**
     * Override of the postPreRender method.
     * Removes the backing context from the request.
     */
    protected void postPreRender()
    {
        if (setBackingContext) Backable.Impl.removeContextFromRequest(this);
        setBackingContext = false;
    }

    /**
     * Configure the backing context for the next lifecycle stage.
     */
    public void transitionPreRenderToRender( )
    {
        // From here on, BackingContext.getContextFromRequest throws IllegalStateException when
        // this context is on top of the stack.
        if(!isSuspended()) Backable.Impl.setBackingPhase(this, false);
    }

    /**
     * Override of the dispose method.
     * Gives the backing file an opportunity to clean house.
     */
    protected void dispose()
    {
        if (!isSuspended()) {
            setBackingContext = true;
            Backable.Impl.dispose(this);
        }
    }

    /**
     * Override of the postDispose method.
     * Removes the backing context from the request.
     */
    protected void postDispose()
    {
        if (setBackingContext) Backable.Impl.removeContextFromRequest(this);
    }

    /**
     * Gets the backing context associated with this backable control.
     * The first call with a null request creates the backing context and
     * caches it; later calls with a null request return the cached context,
     * and calls with a request create a backing context for that request.
     * 
     * @param  request the current request, or null
     * @return the backing context
     */
    public final BackingContext getBackingContext( HttpServletRequest request )
    {
        // Backable.Impl always passes null, so push, pop and setBackingPhase all act on the one
        // cached instance. A non-null request always yields a new context that is not cached.
        if (request == null)
        {
            if (cachedBackingContext == null)
            {
                cachedBackingContext = createBackingContext(null);
            }
            return cachedBackingContext;
        }

        return createBackingContext(request);
    }

    /**
     * Gets the backing context associated with this backable control.
     * @deprecated use getBackingContext(HttpServletRequest)
     * @return the backing context
     */
	@Deprecated
    public final BackingContext getBackingContext()
    {
        return getBackingContext(null);
    }

    /**
     * Gets the URL of the backing file.
     * @return a String to the backing file
     */
    public final String getBackingFile()
    {
        return this.backingFile;
    }
    
    /**
     * Sets the URL of the backing file.
     * @param uri a String to the backing file
     */
    public final void setBackingFile( String uri )
    {
        this.backingFile = uri;
    }
    
    /**
     * Obtains a reference to the currently active request from wherever
     * the request is stored.
     * @return the HTTP servlet request associated with the current lifecycle
     */
    public HttpServletRequest getRequest()
    {
        return getContext().getServletRequest();
    }

    /**
     * Obtains a reference to the currently active response from wherever
     * the response is stored.
     * @return the HTTP servlet response associated with the current lifecycle
     */
    public HttpServletResponse getResponse()
    {
        return getContext().getServletResponse();
    }
    
    /**
     * Gets the cached JspBacking associated with this control.
     * @return JspBacking the cached backing file
     */
    public final JspBacking getJspBacking()
    {
        return this.cachedJspBacking;
    }
    
    /**
     * Sets the cached JspBacking associated with this control.
     * @param jspBacking the cached backing file
     */
    public final void setJspBacking(JspBacking jspBacking)
    {
        this.cachedJspBacking = jspBacking;
    }
    
    /**
     * Get the threadsafe flag associated with the control
     * @return value the threadsafe flag
     */
    public boolean isThreadsafe()
    {
        return this.threadsafe;
    }
    
    /**
     * Set the threadsafe flag associated with the control
     * @param threadsafe the threadsafe flag
     */
    public void setThreadsafe(boolean threadsafe)
    {
        this.threadsafe = threadsafe;
    }
}
