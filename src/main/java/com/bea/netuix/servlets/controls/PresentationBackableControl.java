package com.bea.netuix.servlets.controls;

import com.bea.netuix.servlets.controls.content.backing.JspBacking;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PresentationBackableControl is the base implementation for all netuix
 * controls that take a back.
 */
public abstract class PresentationBackableControl 
extends PresentationControl 
implements Backable {
  
  // logger
  protected static Debug debug =
      Debug.getInstance(PresentationBackableControl.class);

  /**
   * The JSP/class name that overrides any defaults in the descriptor.xml
   */
  private String backingFile;

  /**
   * The cached JspBacking that is associated with this control.
   */
  private JspBacking cachedJspBacking;

  /**
   * The cached BackingContext that is associated with this control.
   */
  private BackingContext cachedBackingContext;

  /**
   * Cache for the fetched <threadsafe> value
   */
  private boolean threadsafe;
  
  /**
   * Creates an instance of this control.
   *
   * @param skeletonUri the skeleton JSP
   */
  public PresentationBackableControl(String skeletonUri) {
    super(skeletonUri);
  }

  /**
   * Creates an instance of this control.
   * This constructor is for control implementations that want to create their
   * own tag extension class.
   *
   * @param skeletonUri the skeleton JSP
   * @param tagName tag name to be used for creation of UIControlTag
   * implementation.
   */
  public PresentationBackableControl(String skeletonUri, String tagName) {
    super(skeletonUri, tagName);
  }

  /**
   * Template method to instantiate and register a backing file for this
   * control.
   * Let subclasses inherit from this init.
   */
  protected void init() {
    // init and the phase hooks below hand the backing lifecycle to Backable.Impl. Subclasses that
    // override them must call super to keep the back in step.
    Backable.Impl.initializeBackingFile(this);
  }

  /**
   * Template method to reset cached values before a HttpServletRequest ends.
   * Let subclasses inherit from this.
   */
  protected void postInit() {
    // Each post-phase hook calls removeContextFromRequest right after its phase, so every phase
    // pairs with one removal.
    Backable.Impl.removeContextFromRequest(this);
  }

  /**
   * This is the framework default implementation for interpreting postback
   * data; it delegates to the back of this control.
   *
   * @param newValue the new value for this control
   *
   * @return true if back has control's state to persist
   *
   */
  protected boolean handlePostbackData(String newValue) {
    // newValue is not passed on; the back's return value alone decides whether state is persisted.
    return Backable.Impl.handlePostbackData(this);
  }

  /**
   * Template method to reset cached values after state is loaded.
   * Let subclasses inherit from this.
   */
  protected void postLoadState() {
    Backable.Impl.removeContextFromRequest(this);
  }

  /**
   * Lets the back take part in the preRender phase of this control.
   */
  protected void preRender() {
    // The control's own preRender runs first, then the back's.
    super.preRender();
    Backable.Impl.preRender(this);
  }

  /**
   * Template method to reset cached values after superclass preRender
   * and this one.
   */
  protected void postPreRender() {
    Backable.Impl.removeContextFromRequest(this);
  }

  /**
   * Template method to put the current back instance in the RENDER phase.
   * Subclasses should inherit this method.
   */
  public void transitionPreRenderToRender() {
    // The back moves to the render phase only here, after all pre-render work.
    Backable.Impl.setBackingPhase(this, false);
  }

  /**
   * Template method to notify the backing instance that no more postbacks
   * or state loads will occur in this lifecycle.
   * Let subclasses inherit from this.
   */
  protected void dispose() {
    Backable.Impl.dispose(this);
  }

  /**
   * Template method to reset cached values after superclass dispose
   * and this one.
   */
  protected void postDispose() {
    Backable.Impl.removeContextFromRequest(this);
  }

  /**
   * Returns the cached BackingContext or creates and caches a new one.
   *
   * @param request the HttpServletRequest to enter into the new BackingContext
   * @return the BackingContext enclosing this and request
   */
  public final BackingContext getBackingContext(HttpServletRequest request) {
    if (request == null) {
      if (cachedBackingContext == null) {
        cachedBackingContext = createBackingContext(null);
      }
      return cachedBackingContext;
    }

    // never cache the BackingContext if an HttpServletRequest is passed in.
    // This way, all children created with this BackingContext will be able to
    // link to the request.
    return createBackingContext(request);
  }

  /**
   * Returns the backing file, if set.
   *
   * @return the backing file (if set).
   */
  public final String getBackingFile() {
    return backingFile;
  }

  /**
   * Sets a JSP extension that overrides any backing file value from the
   * descriptor.xml of the template used for this control. This method
   * should be called as early as possible in the control's lifecycle -
   * ie during preInit().
   *
   * @param backingFile the complete URI of the backing JSP file.
   */
  public final void setBackingFile(String backingFile) {
    this.backingFile = backingFile;
  }

  /**
   * This is a convenience mechanism to allow backings to access the request
   * while backing this control.
   *
   * @return the HttpServletRequest being backed
   */
  public HttpServletRequest getRequest() {
    // This needs the control's context to be set; the request comes from it on each call.
    return getContext().getServletRequest();
  }

  /**
   * This is a convenience mechanism to allow backings to access the response
   * while writing to the client during this control's lifetime.
   *
   * @return the HttpServletResponse being backed
   */
  public HttpServletResponse getResponse() {
    return getContext().getServletResponse();
  }

  /**
   * Allows controls to expose their JspBacking instance to their descendant
   * backings.
   *
   * @return JspBacking the cached JspBacking instance
   */
  public final JspBacking getJspBacking() {
    // Returns null until a back is set or initialized; the last setJspBacking call wins.
    return cachedJspBacking;
  }

  /**
   * Allows clients to override the back that this control uses.  This
   * method even works for overriding the default back that is configured
   * in the template for it.
   *
   * @param jspBacking the new back for this control
   */
  public final void setJspBacking(JspBacking jspBacking) {
    cachedJspBacking = jspBacking;
  }

  /**
   * Return the threadsafe value specified in the control's <threadsafe>
   * element.
   *
   * @return the threadsafe value
   */
  public boolean isThreadsafe() {
    // Stays false until setThreadsafe is called.
    return threadsafe;
  }

  
  /**
   * Set the threadsafe value for this control.
   *
   * @param threadsafe the threadsafe value
   */
  public void setThreadsafe(boolean threadsafe) {
    this.threadsafe = threadsafe;
  }

}
