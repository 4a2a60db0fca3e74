package com.bea.netuix.servlets.controls.window.backing;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.LifecycleStageFilter;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.application.MetaData;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.PageBackingContext;
import com.bea.netuix.servlets.controls.window.AbstractButton;
import com.bea.netuix.servlets.controls.window.IModeButton;
import com.bea.netuix.servlets.controls.window.IStateButton;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.PrunedWindow;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowMode;
import com.bea.netuix.servlets.controls.window.WindowState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The WindowBackingContext is the abstract backing context for window
 * controls.
 * 
 * 
 */
public abstract class WindowBackingContext extends BackingContext {

	/**
	 * formatter is the formatter for the NetUIx exception messages.
	 */
	private static final INetUIxExceptionTextFormatter formatter = NetUIxExceptionTextFormatterFactory
			.getFormatter();

	/**
	 * CLASS_NAME is the class name for the WindowBackingContext class.
	 */
	public static final String CLASS_NAME = WindowBackingContext.class
			.getName();

	/**
	 * legalLifecycleStageFilterByOperation is a map that associates the
	 * operation names with the LifecycleStageFilters that represent the
	 * various Page lifecycle states during which those operations are legal.
	 */
	private static final Map<String, LifecycleStageFilter> legalLifecycleStageFilterByOperation = new HashMap<String, LifecycleStageFilter>();

	static {
		// Filled once when the class loads and only read afterwards. Each key is a method
		// signature string that the guarded methods pass verbatim, so a key and its caller must
		// match character for character.
		initializeLegalBackingLifecycleStates();
	}

	/**
	 * Initializes the <tt>legalLifecycleStageFilterByOperation</tt> map.
	 */
	private static void initializeLegalBackingLifecycleStates() {

		// Visibility may be changed only once the page lifecycle is past INIT.
		legalLifecycleStageFilterByOperation
				.put("setCapabilityVisible(java.lang.String,boolean)",
						new LifecycleStageFilter.IsAfterLifecycleStageFilter(
								LifecycleStage.INIT));

		legalLifecycleStageFilterByOperation
				.put("getCapability(com.bea.netuix.servlets.controls.Capability)",
						new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
								LifecycleStage.PRE_RENDER));

		// All event setup operations are legal up to and including RAISE_EVENTS. The deprecated
		// setupStateChangeEventFromParent reuses the String setupStateChangeEvent entry.
		legalLifecycleStageFilterByOperation.put(
				"setupModeChangeEvent(java.lang.String)",
				new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
						LifecycleStage.RAISE_EVENTS));

		legalLifecycleStageFilterByOperation
				.put(
						"setupModeChangeEvent(com.bea.netuix.servlets.controls.window.WindowMode)",
						new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
								LifecycleStage.RAISE_EVENTS));

		legalLifecycleStageFilterByOperation.put(
				"setupStateChangeEvent(java.lang.String)",
				new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
						LifecycleStage.RAISE_EVENTS));

		legalLifecycleStageFilterByOperation.put(
				"setupPageChangeEvent(java.lang.String)",
				new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
						LifecycleStage.RAISE_EVENTS));

	}

	/**
	 * request is the current servlet request for this control.
	 *  
	 */
	protected HttpServletRequest request;

	/**
	 * Constructs a new WindowBackingContext.
	 */
	protected WindowBackingContext() {
	}

	/**
	 * Constructs a new WindowBackingContext for the specified window.
	 * 
	 * @param window
	 *            window
	 */
	protected WindowBackingContext(IWindow window) {
		super((UIControl) window);
		// The request comes from the control's context, so the control must already have one.
		this.request = ((UIControl) this.getControl()).getContext()
				.getServletRequest();
	}

	/**
	 * Constructs a new WindowBackingContext for the specified window.
	 * 
	 * @param window
	 *            window
	 * @param request
	 *            request
	 */
	protected WindowBackingContext(IWindow window, HttpServletRequest request) {
		super((UIControl) window);
		// The given request is used instead of the context's. It is handed to every backing
		// context this one looks up.
		this.request = request;
	}

	/**
	 * Gets the label for this window.
	 * 
	 * @return the window label
	 */
	public abstract String getLabel();

	/**
	 * Gets the title for this window.
	 * 
	 * @return the window title
	 */
	public String getTitle() {
		return this.getIWindow().getTitle();
	}

	/**
	 * Sets whether the specified capability is visible in the window
	 * decoration.
	 * 
	 * @param name
	 *            name
	 * @param isVisible
	 *            isVisible
	 * @throws NullPointerException
	 *             NullPointerException
	 */
	public void setCapabilityVisible(String name, boolean isVisible)
			throws NullPointerException {

		// Every guarded method checks pruning first. A pruned window is logged and the method
		// returns with no effect, so it never reaches the lifecycle check and never throws a
		// lifecycle error.
		if (ensureControlNotPruned(this.getControl()))
			return;

		this
				.ensureCurrentLifecycleStageLegalForOperation("setCapabilityVisible(java.lang.String,boolean)");

		AbstractButton button = this.getWindow().getButton(name);

		if (button != null) {
			button.setVisible(isVisible);
		} else {
			// An unknown capability name throws with the formatted not-found message instead of
			// being ignored.
			throw new NullPointerException(formatter
					.capabilityNotFoundException(name));
		}
	}

	/**
	 * Gets whether the specified capability is visible in the window
	 * decoration.
	 * 
	 * @param name
	 *            name
	 * @return whether this capability is visible
	 * @throws NullPointerException
	 *             NullPointerException
	 */
	public boolean getCapabilityVisible(String name)
			throws NullPointerException {
		// Reading visibility has no lifecycle restriction. Pruned windows report false.
		if (ensureControlNotPruned(this.getControl()))
			return false;

		AbstractButton button = this.getWindow().getButton(name);

		if (button != null) {
			return this.getWindow().getButton(name).isVisible();
		} else {
			throw new NullPointerException(formatter
					.capabilityNotFoundException(name));
		}
	}

	/**
	 * Sets the title for this window.
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this.getWindow().setTitle(title);
	}

	/**
	 * Gets the description for this window.
	 * 
	 * @return the window description
	 */
	public String getDescription() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getDescription();
	}

	/**
	 * Sets the description for this window.
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this.getWindow().setDescription(description);
	}

	public String getDefinitionLabel() {
		return getIWindow().getDefinitionLabel();
	}


	public String getInstanceId() {
		return getIWindow().getInstanceId();
	}

	public String getDefinitionId() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getDefinitionId();
	}

	public List getRenderedChildrenWindowBackingContexts() {
		List childrenBackingContexts = new ArrayList();
		// The walk starts at this control's children, so this window itself is never in the list.
		UIControl startingControl = this.getControl();
		childrenBackingContexts = createRenderedChildList(startingControl,
				childrenBackingContexts);
		// Callers get a read-only view. The list is rebuilt on every call.
		return Collections.unmodifiableList(childrenBackingContexts);
	}

	/**
	 * Depth-first walk. A visible Window is added before its descendants, so the list follows tree
	 * order. An invisible Window is left out, but its children are still searched. The list passed
	 * in is filled and returned.
	 */
	private List createRenderedChildList(UIControl currentControl,
			List childrenBackingContexts) {
		Iterator childrenIt = currentControl.getChildren();
		while (childrenIt.hasNext()) {
			UIControl child = (UIControl) childrenIt.next();
			// Null children are skipped.
			if (child != null) {
				if (child instanceof Window && child.isVisible()) {
					childrenBackingContexts.add(((Window) child)
							.getBackingContext(this.request));
				}
				// Children of inactive pages are not rendered.
				if (child instanceof Page && !((Page) child).isActive()) {
					// Nothing below an inactive page is searched, visible or not.
					continue;
				}
				childrenBackingContexts = createRenderedChildList(child,
						childrenBackingContexts);
			}
		}

		return childrenBackingContexts;
	}

	/**
	 * This sets up the ModeChangeEvent for an imminent mode change based on the
	 * mode value string passed.
	 * 
	 * @param modeValue
	 *            modeValue
	 */
	public void setupModeChangeEvent(String modeValue) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this.ensureCurrentLifecycleStageLegalForOperation("setupModeChangeEvent(java.lang.String)");
		this.getWindow().setupModeChangeEvent(modeValue);
	}

	/**
	 * This sets up the ModeChangeEvent for an imminent mode change based on the
	 * WindowMode passed as modeValue.
	 * 
	 * @param modeValue
	 *            modeValue
	 */
	public void setupModeChangeEvent(WindowMode modeValue) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this
				.ensureCurrentLifecycleStageLegalForOperation("setupModeChangeEvent(com.bea.netuix.servlets.controls.window.WindowMode)");
		this.getWindow().setupModeChangeEvent(modeValue);
	}

	/**
	 * This is the old way used to set up a state change event through the
	 * parent.
	 * 
	 * @param stateValue
	 *            stateValue
	 * @deprecated Use setupStateChangeEvent(String)
	 */
	@Deprecated
	public void setupStateChangeEventFromParent(String stateValue) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		// Shares the lifecycle rule of setupStateChangeEvent(String).
		this.ensureCurrentLifecycleStageLegalForOperation("setupStateChangeEvent(java.lang.String)");
		this.getWindow().setupStateChangeEventFromParent(stateValue);
	}

	/**
	 * This sets up the event for an imminent state change based on the state
	 * value string passed.
	 * 
	 * @param stateValue
	 *            stateValue
	 */
	public void setupStateChangeEvent(String stateValue) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this.ensureCurrentLifecycleStageLegalForOperation("setupStateChangeEvent(java.lang.String)");

		this.getWindow().setupStateChangeEvent(stateValue);
	}

	/**
	 * This sets up the event for an imminent page change based on the page
	 * label passed.
	 * 
	 * @param pageLabel
	 *            pageLabel
	 */
	public void setupPageChangeEvent(String pageLabel) {
		if (ensureControlNotPruned(this.getControl()))
			return;

		this.ensureCurrentLifecycleStageLegalForOperation("setupPageChangeEvent(java.lang.String)");
		this.getWindow().setupPageChangeEvent(pageLabel);
	}

	public WindowMode getWindowMode() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getWindowMode();
	}

	/**
	 * @return WindowState - the current window state of this window
	 */
	public WindowState getWindowState() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getWindowState();
	}

	/**
	 * @return String - the current orientation of this window
	 */
	public String getOrientation() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getOrientation();
	}

	/**
	 * @return String - The placementId for this window or null
	 */
	public String getPlacementId() {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		return this.getWindow().getPlacementId();
	}

	/**
	 * Returns true if this window is empty and has been packed prior to
	 * rendering.
	 * 
	 * @return true if this window was packed prior to rendering, false
	 *         otherwise
	 */
	public boolean isPacked() {
		return this.getWindow().isPacked();
	}

	/**
	 * Returns the previous window state if the window's state was changed.
	 * 
	 * @return the previous window state if the window's state was changed
	 */
	public WindowState getPreviousWindowState() {
		return this.getWindow().getPreviousWindowState();
	}

	/**
	 * Returns the previous window mode if the window's mode was changed.
	 * 
	 * @return the previous window mode if the window's mode was changed
	 */
	public WindowMode getPreviousWindowMode() {
		return this.getWindow().getPreviousWindowMode();
	}

	/**
	 * Returns the backing context of this window's parent window.
	 */
	public BackingContext getParentWindowBackingContext() {
		// The parent window's context is built with this context's request.
		return this.getWindow().getWindow().getBackingContext(this.request);
	}

	public boolean isCapable(Capability capability) {
		if (ensureControlNotPruned(this.getControl()))
			return false;

		return this.getWindow().isCapable(capability);
	}

	/**
	 * This method returns the state of the capability passed in. If the
	 * capability passed in is of type WindowState, a WindowState should be
	 * returned. If the capability passed in is of type WindowMode, a WindowMode
	 * should be returned.
	 * 
	 * @param capability
	 * @return Capability
	 */
	public Capability getCapability(Capability capability)
			throws NullPointerException {
		if (ensureControlNotPruned(this.getControl()))
			return null;

		// Reads are legal up to and including PRE_RENDER.
		this.ensureCurrentLifecycleStageLegalForOperation("getCapability(com.bea.netuix.servlets.controls.Capability)");
		if (capability != null) {
			AbstractButton abstractButton = this.getWindow().getButton(
					capability.getName());
			// Null results when the capability is null, the window lacks it, or its button is
			// neither a state nor a mode button.
			if (this.isCapable(capability)) {
				if (abstractButton instanceof IStateButton) {
					return ((IStateButton) abstractButton).getWindowState();
				} else if (abstractButton instanceof IModeButton) {
					return ((IModeButton) abstractButton).getWindowMode();
				}
			}
		}

		return null;
	}

	/**
	 * Returns the PageBackingContext for this window's parent page.
	 * 
	 * @return the PageBackingContext for this window's parent page
	 */
	public PageBackingContext getParentPageBackingContext() {
		PageBackingContext pageBackingContext = null;
		// Returns null when the window has no parent page.
		Page page = this.getWindow().getParentPage();

		if (page != null) {
			pageBackingContext = (PageBackingContext) page
					.getBackingContext(this.request);
		}

		return pageBackingContext;
	}

	/*
	 * Get current Window page meta data.
	 * 
	 * @return MetaData[] metas
	 */
	public MetaData[] getMetaDatas() {
		List metas = this.getIWindow().getMetas();
		// Never returns null: a missing meta list gives an empty array. Entries keep the order of
		// getMetas.
		MetaData[] metaDatas = new MetaData[metas == null ? 0 : metas.size()];

		if (metas != null) {
			for (int i = 0; i < metas.size(); i++) {
				Meta meta = (Meta) metas.get(i);
				metaDatas[i] = new MetaData(meta.getName(), meta.getContents());
			}
		}
		return metaDatas;
	}

	/*
	 * Get one meta element of the window
	 */
	public MetaData getMetaData(String name) {
		List metas = this.getIWindow().getMetas();

		if (metas != null) {
			for (int i = 0; i < metas.size(); i++) {
				Meta meta = (Meta) metas.get(i);
				// The first meta with a matching name wins. A null name matches nothing.
				if (meta.getName().equals(name)) {
					return new MetaData(meta.getName(), meta.getContents());
				}
			}
		}

		return null;
	}

	/**
	 * Ensures that it is legal to call the specified operation in the current
	 * lifecycle stage, using the filter registered for that operation.
	 * @param operation the operation for which the check should be performed
	 */
	private void ensureCurrentLifecycleStageLegalForOperation(String operation) {
		this.ensureCurrentLifecycleStageLegalForOperation(operation,
				(LifecycleStageFilter) legalLifecycleStageFilterByOperation
						.get(operation));
	}

	/**
	 * Returns whether the specified control is in the pruned state.
	 * @param control the control
	 * @return true iff <tt>control</tt> is a <tt>PrunedWindow</tt>.
	 */
	public static boolean ensureControlNotPruned(UIControl control) {
		// Returns true when the control is pruned, which callers take as the signal to return at
		// once.
		if (control instanceof PrunedWindow) {

			// get the calling method and log it
			StackTraceElement[] stes = (new Exception()).getStackTrace();
			// Index 0 of a fresh stack trace is this method. Index 1 is the backing method that
			// called it, and that name is logged.
			StackTraceElement ste = stes[1];

			String label = null;
			// The logged label stays null if the pruned control is not an IWindow.
			if (control instanceof IWindow) {
				label = ((IWindow) control).getLabel();
			}
			
			NetUIxLoggerFactory.getLogger().backingMethodOnPrunedControl(
					ste.getMethodName(), label);
			return true;
		}

		return false;
	}

	/**
	 * Gets the inner Window instance represented by this bean.
	 * 
	 * @return the inner Window instance represented by this bean
	 */
	private Window getWindow() {
		// Throws ClassCastException if the control is not a Window.
		return (Window) this.getControl();
	}

	/**
	 * Gets the inner IWindow instance represented by this bean.
	 * 
	 * @return the inner IWindow instance represented by this bean.
	 */
	private IWindow getIWindow() {
		return (IWindow) this.getControl();
	}
}
