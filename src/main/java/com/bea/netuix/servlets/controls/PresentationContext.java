package com.bea.netuix.servlets.controls;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.window.PrunedWindow;
import com.bea.netuix.servlets.jsp.RenderPhase;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps a PresentationControl for rendering. The child lists are built lazily on first use and
 * then cached, so children added to the control later are not reflected.
 */
public abstract class PresentationContext extends ControlContext {

	private List children;
	private Map childNameMap;
	private boolean isThemeDisplaced;
	private Locale resolvedLocale;
	private PresentationContextAttributeRenderer attributeRenderer;
	
	/**
	 * Creates an instance of this type.
	 * This constructor exists to give subclasses a way to only override
	 * accessors.
	 * 
	 * @see ControlContext#ControlContext(UIControl)
	 */
	protected PresentationContext() {
		super();
	}
	
	/**
	 * Creates this type wrapping the specified PresentationControl.
	 * 
	 * @param presentationControl the PresentationControl wrapped by this type
	 * 
	 * @see ControlContext#ControlContext(UIControl)
	 */
	protected PresentationContext(PresentationControl presentationControl) {
		super(presentationControl);
		// SUSPENDED controls have no Locale because they haven't rendered
		if (!(presentationControl instanceof PrunedWindow)) {
			this.resolvedLocale = presentationControl.getResolvedLocale();
		}
	}

	/**
	 * @return this context's attribute renderer instance
	 * 
	 */
	public PresentationContextAttributeRenderer getAttributeRenderer() {
		if (attributeRenderer == null) {
			// createAttributeRenderer is called at most once per context; later calls reuse this
			// instance.
			attributeRenderer = createAttributeRenderer();
		}
		return attributeRenderer;
	}
	
	/**
	 * Creates a new AttributeRenderer for this context instance.
	 * Subclasses should override this method to return an instance of their
	 * own distinct subclass of "AttributeRenderer&lt;their own type&gt;"
	 * 
	 * @return a new AttributeRenderer for this context instance
	 */
	protected PresentationContextAttributeRenderer createAttributeRenderer() {
		return new PresentationContextAttributeRenderer(this);
	}
	
	/**
	 * Convenience method for subclasses that allows them to access this
	 * control's styling ID.
	 * 
	 * @return the presentation ID for this context's control
	 * 
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getPresentationId()
	 * @see #render(HttpServletRequest)
	 */
	public String getPresentationId() {
		// These accessors cast getControl() to PresentationControl. A subclass built with the
		// no-arg constructor must still supply such a control, or ClassCastException results.
		return ((PresentationControl) getControl()).getPresentationId();
	}

	/**
	 * Convenience method for subclasses that allows them to access this
	 * control's styling class.
	 * 
	 * @return the presentation class for this context's control
	 * 
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getPresentationClass()
	 * @see #render(HttpServletRequest)
	 */
	public String getPresentationClass() {
		return ((PresentationControl) getControl()).getPresentationClass();
	}

	/**
	 * Convenience method for subclasses that allows them to access this
	 * control's styling attributes.
	 * 
	 * @return the presentation style for this context's control
	 * 
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getPresentationStyle()
	 * @see #render(HttpServletRequest)
	 */
	public String getPresentationStyle() {
		return ((PresentationControl) getControl()).getPresentationStyle();
	}

	/**
	 * Convenience method for subclasses that allows them to access this
	 * control's tag name
	 * 
	 * @return the tag name
	 * 
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getTagName()
	 * @see #render(HttpServletRequest)
	 */
	public String getTagName() {
		return ((PresentationControl) getControl()).getTagName();
	}

	/**
	 * Returns the Locale that should be used to render this context's control.
	 * 
	 * @return the Locale that should be used to render this context's control
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getResolvedLocale()
	 */
	public Locale getResolvedLocale() {
        Locale retval;
    
		// The portal default is read from AppDescriptor on each call rather than stored.
		if (this.resolvedLocale == null) {
			// Use the default locale defined for this portal
			retval = AppDescriptor.getInstance().getDefaultLocale();
		}
		else {
		    retval = this.resolvedLocale;
		}
        
        return retval;
	}

	/**
	 * Returns the property string attribute that is defined for this control
	 * @return the property string
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getProperties()
	 */
	public String getProperties() {
		return ((PresentationControl) getControl()).getProperties();
	}

	/**
	 * Returns the parsed properties.
	 * 
	 * @return the parsed Properties object
	 * 
	 * @see com.bea.netuix.servlets.controls.PresentationControl#getParsedProperties()
	 */
	public Properties getParsedProperties() {
		return ((PresentationControl) getControl()).getParsedProperties();
	}
    
	/**
	 * Returns the property value for the property key.
	 * @return the property value.  null if none exists
	 */
	public String getProperty(String key) {
		// The assert only runs with assertions enabled. Otherwise a null key reaches
		// Properties.getProperty, which is Hashtable-based and throws NullPointerException.
		assert (key != null) : "[key] may not be null";
		return getParsedProperties().getProperty(key);
	}
    
	/**
	 * Returns the property value for the property key.
	 * @return the property value, or defaultValue if none exists
	 */
	public String getProperty(String key, String defaultValue) {
		assert (key != null) : "[key] may not be null";
		return getParsedProperties().getProperty(key, defaultValue);
	}
    
	/**
	 * Returns the value of the property key as an int.
	 * If the key is null or the value is not an int, then defaultValue will be returned.
	 * @param key - the property key we want the int value of.
	 * @param defaultValue - value to return if we can not find an int value for
	 * the given property key.
	 * @return the int value for the property key.
	 */
	public int getPropertyAsInt(String key, int defaultValue) {
		int rv = defaultValue;
		if (key != null) {
			try {
				// A missing key gives null, and parseInt(null) throws NumberFormatException. For
				// example, "42" returns 42, while null, "4.2" or " 42" return defaultValue.
				rv = Integer.parseInt(getProperty(key));
			}
			catch (NumberFormatException nfe) {
				rv = defaultValue;
			}
		}
		return rv;
	}

	/**
	 * Returns the value of the property key as a boolean.
	 * Only the value "true" (ignoring case) evaluates to true, all others are false.
	 * 
	 * If the key is null, then defaultValue will be returned.
	 * @param key - the property key we want the boolean value of.
	 * @param defaultValue - value to return if the key is null.
	 * @return the boolean value for the property key.
	 */
	public boolean getPropertyAsBoolean(String key, boolean defaultValue) {
        boolean rv = defaultValue;
        if (key != null) {
            // A missing key yields false, not defaultValue; defaultValue is only used for a null
            // key. For example, "TRUE" gives true and "yes" gives false.
            rv = Boolean.valueOf(getProperty(key));
        }
        
        return rv;
	}

	/**
	 * Returns the first child of the specified tagName or <code>null</code>
	 * 
	 * @return the first child or <code>null</code> if none
	 */
	public PresentationContext getFirstChild(String tagName) {
		PresentationContext rv = null;
		// Children are grouped by tag name, and a theme's children are merged in under their own
		// tags.
		LinkedList matchingContexts = (LinkedList) getChildContextMap().get(tagName);
		if (matchingContexts != null) {
			rv = (PresentationContext) matchingContexts.getFirst();
		}
		return rv;
	}
	
	/**
	 * Returns the children that have the specified tagName.
	 * 
	 * @return the children (possibly empty)
	 */
	public List getChildren(String tagName) {
		List rv = (List) getChildContextMap().get(tagName);
		if (rv == null) {
			rv = Collections.EMPTY_LIST;
		}
		// The result is a read-only view, and an unknown tag gives an empty list.
		return Collections.unmodifiableList(rv);
	}
	
	/**
	 * Returns the children.
	 * 
	 * @return the children
	 */
	public List getChildren() {
		// Built once and returned directly, not as a copy. The order follows HashMap iteration
		// rather than presentation order; use getOrderedChildren when order matters.
		if (children == null) {
			children = new LinkedList();
			Iterator listIter = getChildContextMap().values().iterator();
			while (listIter.hasNext()) {
				List list = (List) listIter.next();
				children.addAll(list);
			}
		}
		return children;
	}

	/**
	 * Returns a list of children contexts in presentation order.  The children
	 * of a Theme are listed in place of the Theme itself.
	 *
	 * @return a List of children PresentationContexts in order
	 */
	public List<PresentationContext> getOrderedChildren() {
		List<PresentationContext> childContexts = new ArrayList<PresentationContext>();

		Iterator children = getControl().getChildren();
		while (children.hasNext()) {
			UIControl childControl = (UIControl) children.next();
			if (childControl instanceof PresentationControl) {
				PresentationControl control = (PresentationControl) childControl;
				// The theme's context flattens its own nested themes the same way, so any depth of
				// themes is flattened.
				if (control instanceof Theme) {
					// display the children of the theme in place of the theme itself
					// this means that the top-level, usually caching, PresentationContext
					// is effectively skipped
					List<PresentationContext> themeChildList = control.getCachedPresentationContext().getOrderedChildren();

					// let the render phase know that this context is a child of the theme
					Iterator<PresentationContext> it = themeChildList.iterator();
					while (it.hasNext()) {
						PresentationContext pc = it.next();
						// The displaced flag stays set on the child context, and render uses it to
						// route rendering through the theme.
						pc.setThemeDisplaced(true);
					}

					childContexts.addAll(themeChildList);
				}
				else {
					PresentationContext pc = control.getCachedPresentationContext();
					childContexts.add(pc);
				}
			}
		}

		return childContexts;
	}
	
	/**
	 * Sets the visibility of this context's control.
	 * 
	 * @param visible the visibility of this context
	 */
	public void setVisible(boolean visible) {
		getControl().setVisible(visible);
	}

	/**
	 * @return the visibility of this context's control
	 */
	public boolean isVisible() {
		return getControl().isVisible();
	}

	/**
	 * 
	 * @param request the HttpServletRequest threaded through the render methods
	 * @throws java.io.IOException rendering the underlying component
	 */
	public void render(HttpServletRequest request)
		throws IOException, UIControlException {

		assert (request != null) : "[request] may not be null";

		// log the current render phase so that we can restore begin-phase
		// status after the render method returns

		RenderPhase parentRenderPhase = RenderPhase.getRenderPhase(request);
		// Rendering a child can change the begin-render flag, so it is saved here and restored
		// afterwards.
		boolean isBeginRender = parentRenderPhase.isBeginRenderPhase();

		PresentationControl control = (PresentationControl) getControl();
		if (isThemeDisplaced()) {
			// let the enclosing theme render this single child
			UIControl parent = getControl().getParent(); 
			// A displaced context's parent must be the Theme, or the cast below fails.
			assert (parent != null) : "the displaced theme needs a parent";
			Theme theme = (Theme) parent;
			theme.renderWithSingleChild(control);
		}
		else {
			// The control renders through its own render() call; the request is only used to read
			// and restore the render phase.
			control.render();
		}

		// The phase is fetched again instead of reusing the earlier reference, so the flag is set
		// on whatever phase the request holds after rendering.
		parentRenderPhase = RenderPhase.getRenderPhase(request);
		parentRenderPhase.setBeginRenderPhase(isBeginRender);
	}
	
	/**
	 * @return a Map indexed on the tagName of the PresentationControls that this context wraps
	 */
	private Map getChildContextMap() {
		// Built once. Children of a Theme are filed under their own tag names as if they sat in
		// the theme's place, and a tag may mix them with direct children.
		if (childNameMap == null) {
			childNameMap = new HashMap();
			Iterator children = getControl().getChildren();
			while (children.hasNext()) {
				UIControl childControl = (UIControl) children.next();
				if (childControl instanceof PresentationControl) {
					PresentationControl control = (PresentationControl) childControl;
					if (control instanceof Theme) {
						// now content of the theme acts like it was in place of the theme itself
						Map themeChildMap = control.getCachedPresentationContext().getChildContextMap();
						Iterator it = themeChildMap.keySet().iterator();
						while (it.hasNext()) {
							String key = (String) it.next();
							List external = (List) themeChildMap.get(key);

							if (external == null) {
								external = Collections.EMPTY_LIST;
							}
							else {
								// let the render phase know that this context is a child of the theme
								int size = external.size();
								for (int i = 0; i < size; i++) {
									PresentationContext externalContext = (PresentationContext) external.get(i);
									externalContext.setThemeDisplaced(true);
								}
							}

							List internal = (List) childNameMap.get(key);
							if (internal == null) {
								childNameMap.put(key, new LinkedList(external));
							}
							else {
								internal.addAll(external);
							}
						}
					}
					else {
						List list = (List) childNameMap.get(control.getTagName());
						if (list == null) {
							list = new LinkedList();
							childNameMap.put(control.getTagName(), list);
						}
						// Each child contributes its cached context, so repeated lookups give the
						// same context objects.
						list.add(control.getCachedPresentationContext());
					}
				}
			}
		}
		return childNameMap;
	}
    
	/**
	 * @return true if this PresentationContext only renders because a theme was displaced
	 */
	private boolean isThemeDisplaced() {
	    return this.isThemeDisplaced;
	}
    
	/**
	 * @param isThemeDisplaced set to true if this PresentationContext only renders because a theme was displaced
	 */
	private void setThemeDisplaced(boolean isThemeDisplaced) {
	    this.isThemeDisplaced = isThemeDisplaced;
	}

	/**
	 * @return the RenderFormat for this render pass
	 */
	public RenderFormat getRenderFormat() {
		// The render format comes from the look and feel attached to the current servlet request.
		LookAndFeel laf = LookAndFeel.getLookAndFeel(getControl().getContext().getServletRequest());
		return laf.getRenderFormat();
	}

	/**
	 * Returns the encoded control state of the current user's Desktop when
	 * state is kept in the URL.
	 *
	 * This method may be used for generating custom URLs meant to launch
	 * the user back to the same page as they occupy now.
	 *
	 * @return the encoded state of the current user's Desktop or null if
	 * none is available
	 */
	public static String getControlState(HttpServletRequest request) {
		String controlState = null;
		
		// State is only returned when it lives in the URL; otherwise the result is null.
		if (AppDescriptor.getInstance().getDefaultStateLocation().equals("URL")) {
			// always return the top-level Desktop's control state
			request = ContainerServicesFactory.getContainerServices().getWebappServices().getOuterRequest(request);
			UIContext context = (UIContext)request.getAttribute("BEA_PF_UIContext");
			// With no UIContext on the request, or no state writer, the result is null.
			if (context != null) {
				ControlStateWriter writer = context.getControlStateWriter();
				if (writer != null) {
					controlState = (String) writer.encode();
				}
			}
		}
		
		return controlState;
	}

}
