package com.bea.netuix.servlets.controls.window.events;

import com.bea.netuix.events.internal.WindowModeChangeEventImpl;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.events.UIEvent;
import com.bea.netuix.nf.events.UIEventManager;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowMode;

import java.util.Iterator;

/**
 * An event generated when the mode (i.e., Edit, View) of a Window was about to
 * change.
 * 
 */
public class ModeChangeEvent extends UIEvent {

	/**
	 * Key under which global listeners for this event are registered.
	 */
	private static final Object KEY = ModeChangeEvent.class;

	/**
	 * window is the window which was about to have its mode changed.
	 */
	private Window window;

	/**
	 * windowMode is the mode to which the window was about to change.
	 */
	private WindowMode windowMode;

	/**
	 * Construct a new event representing a windows mode change.
	 * 
	 * @param window
	 *            window
	 * @param windowMode
	 *            windowMode
	 */
	public ModeChangeEvent(Window window, WindowMode windowMode) {
		this.window = window;
		// Neither argument is checked. A null mode fails only later, when fireEvent forwards a
		// portlet event.
		this.windowMode = windowMode;
	}

	/**
	 * Returns the window to which this event applies.
	 * 
	 * @return the window
	 */
	public Window getWindow() {
		return this.window;
	}

	/**
	 * Returns the mode to which the window was about to change.
	 * 
	 * @return the windowMode
	 */
	public WindowMode getWindowMode() {
		return this.windowMode;
	}

	/**
	 * Returns the event manager for this event's source Window.
	 * 
	 * @param c
	 *            c
	 * @return the ModeChangeEvent.Manager for this event.
	 */
	public static Manager getEventManager(UIControl c) {
		// A new Manager is created on every call; no instance is shared.
		return new Manager(c);
	}

	/**
	 * Returns the event manager for the specified event source object and with
	 * the specified UIContext.
	 * 
	 * @param sourceObject
	 *            sourceObject
	 * @param uiContext
	 *            uiContext
	 * @return the ModeChangeEvent.Manager for this event.
	 */
	public static Manager getEventManager(Object sourceObject,
			UIContext uiContext) {
		return new Manager(sourceObject, uiContext);
	}

	/**
	 * Adds a global listener for modechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @param listener
	 *            listener
	 */
	public static void addGlobalListener(UIContext uiContext,
			ModeChangeListener listener) {
		// Global listeners are keyed by this class object. They apply to every mode change event
		// in the given UIContext and are kept apart from state change listeners.
		addGlobalListener(uiContext, listener, KEY);
	}

	/**
	 * Removes a global listener for modechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @param listener
	 *            listener
	 */
	public static void removeGlobalListener(UIContext uiContext,
			ModeChangeListener listener) {
		removeGlobalListener(uiContext, listener, KEY);
	}

	/**
	 * Gets the global listeners for modechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @return Iterator of global listeners
	 */
	private static Iterator getGlobalListeners(UIContext uiContext) {
		return getGlobalListeners(uiContext, KEY);
	}

	//
	// Overrides java.lang.Object.
	//

	@Override
	public String toString() {
		// Needs a non-null window, since its label is read.
		return "Mode Change Event: " + "window: "
				+ this.getWindow().getLabel() + " windowMode: " + getWindowMode();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Inner class: Manager
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The event manager class responsible for firing ModeChangeEvents for a
	 * given Window.
	 */
	public static class Manager extends UIEventManager {

		/**
		 * Constructs a new ModeChangeEvent Manager instance.
		 * 
		 * @param c
		 *            c
		 */
		public Manager(UIControl c) {
			super(c);
		}

		/**
		 * Constructs a new ModeChangeEvent Manager instance for the specified
		 * source object and with the specified application context.
		 * 
		 * @param sourceObject
		 *            sourceObject
		 * @param uiContext
		 *            uiContext
		 */
		public Manager(Object sourceObject, UIContext uiContext) {
			super(sourceObject, uiContext);
		}

		/**
		 * Fires the specified ModeChangeEvent.
		 * <p>
		 * This notifies all of this event source's ModeChangeListener's as well
		 * as global listeners.
		 * </p>
		 * 
		 * @param event
		 *            event
		 */
		public void fireEvent(ModeChangeEvent event) {
			// dispatch to local listeners
			Iterator iterator = this._listeners.iterator();
			// Local listeners run first, then global ones, then the portlet event bridge. Every
			// listener receives the manager's source object, not the event's window.
			while (iterator.hasNext()) {
				((ModeChangeListener) iterator.next()).handleEvent(
						this._sourceObject, event);
			}

			// dispatch to global listeners
			iterator = ModeChangeEvent.getGlobalListeners(this.getContext());
			while (iterator.hasNext()) {
				((ModeChangeListener) iterator.next()).handleEvent(
						this._sourceObject, event);
			}

			// Check to see if the source of this event is of type Portlet.
			if (event.getWindow() instanceof Portlet) {
				// Only Portlet windows are forwarded to the portlet event manager. Other windows
				// reach the listeners alone.
				Portlet portlet = (Portlet) event.getWindow();
				WindowModeChangeEventImpl wmce = new WindowModeChangeEventImpl();

				// Put the information about the Portlet that was the source
				// inside of the event so that any Portlet that wishes to may
				// choose what to do with it.

				// Fill in the values that this Portlet will
				// need to do its job.
				wmce.setNewWindowMode(event.getWindowMode().getName());
				// The mode must be non-null here because getName is called on it, and the
				// constructor does not check it.
				wmce.setSourcePortletDefinition(portlet.getDefinitionLabel());
				wmce.setSourcePortletInstance(portlet.getInstanceLabel());

				// Send the event off through the Portlet event manager
				portlet.getContext().getEventManager().fireEvent(wmce);
			}
		}
	}
}
