package com.bea.netuix.servlets.controls.window.events;

import com.bea.netuix.events.internal.WindowStateChangeEventImpl;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.events.UIEvent;
import com.bea.netuix.nf.events.UIEventManager;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowState;

import java.util.Iterator;

/**
 * An event generated when the state (i.e., Normal, Maximized, Minimized) of a Window was
 * about to change.
 * 
 */
public class StateChangeEvent extends UIEvent {

	/**
	 * Key under which global listeners for this event are registered.
	 */
	private static final Object KEY = StateChangeEvent.class;

	/**
	 * window is the window which was about to have its state changed.
	 */
	private Window window;

	/**
	 * windowState is the state (i.e., Normal, Maximized, Minimized) to which
	 * the window was about to change.
	 */
	private WindowState windowState;

	/**
	 * Constructs a new StateChangeEvent object.
	 * 
	 * @param window
	 *            the window that was about to have its state changed.
	 * @param windowState
	 *            the state (i.e., Normal, Maximized, Minimized) to which the
	 *            window was about to change.
	 */
	public StateChangeEvent(Window window, WindowState windowState) {
		// These checks run only when assertions are enabled. Otherwise null arguments are accepted
		// and fail later, when fireEvent calls getName for a portlet.
		assert window != null : "Window in state change event cannot be null";
		assert windowState != null : "Window state in event cannot be null";

		this.window = window;
		this.windowState = windowState;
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
	 * Returns the state to which the window was about to change.
	 * 
	 * @return the windowState
	 */
	public WindowState getWindowState() {
		return this.windowState;
	}

	/**
	 * Returns the event manager for this event's source Window.
	 * 
	 * @param c
	 *            c
	 * @return the StateChangeEvent.Manager for this event.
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
	 * @return the StateChangeEvent.Manager for this event.
	 */
	public static Manager getEventManager(Object sourceObject,
			UIContext uiContext) {
		return new Manager(sourceObject, uiContext);
	}

	/**
	 * Adds a global listener for statechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @param listener
	 *            listener
	 */
	public static void addGlobalListener(UIContext uiContext,
			StateChangeListener listener) {
		// Global listeners are keyed by this class object. They apply to every state change event
		// in the given UIContext and are kept apart from mode change listeners.
		addGlobalListener(uiContext, listener, KEY);
	}

	/**
	 * Removes a global listener for statechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @param listener
	 *            listener
	 */
	public static void removeGlobalListener(UIContext uiContext,
			StateChangeListener listener) {
		removeGlobalListener(uiContext, listener, KEY);
	}

	/**
	 * Gets the global listeners for statechange events.
	 * 
	 * @param uiContext
	 *            uiContext
	 * @return Iterator
	 */
	private static Iterator getGlobalListeners(UIContext uiContext) {
		return getGlobalListeners(uiContext, KEY);
	}

	//
	// Overrides java.lang.Object.
	//

	@Override
	public String toString() {
		// Uses the window's own toString rather than its label, and puts the state on a second
		// line after CR LF.
		return "StateChange Event: " + "window: " + this.getWindow()
				+ "\r\n windowState: " + getWindowState();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Inner classes
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The event manager class responsible for firing StateChangeEvents for a
	 * given Window.
	 */
	public static class Manager extends UIEventManager {

		/**
		 * Constructs a new StateChangeEvent Manager instance.
		 * 
		 * @param c
		 *            c
		 */
		public Manager(UIControl c) {
			super(c);
		}

		/**
		 * Constructs a new StateChangeEvent Manager instance for the specified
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
		 * Fires the specified StateChangeEvent.
		 * 
		 * <p>
		 * This notifies all of this event source's StateChangeListeners as well
		 * as global listeners.
		 * </p>
		 * 
		 * @param event
		 *            event
		 */
		public void fireEvent(StateChangeEvent event) {
			// Dispatch to local listeners.
			Iterator iterator = this._listeners.iterator();
			// Local listeners run first, then global ones, then the portlet event bridge. Every
			// listener receives the manager's source object, not the event's window.
			while (iterator.hasNext()) {
				((StateChangeListener) iterator.next()).handleEvent(
						this._sourceObject, event);
			}

			// Dispatch to global listeners.
			iterator = StateChangeEvent.getGlobalListeners(this.getContext());
			while (iterator.hasNext()) {
				((StateChangeListener) iterator.next()).handleEvent(
						this._sourceObject, event);
			}

			// Check to see if the source of this event is of type Portlet.
			if (event.getWindow() instanceof Portlet) {
				// Only Portlet windows are forwarded to the portlet event manager. Other windows
				// reach the listeners alone.
				Portlet portlet = (Portlet) event.getWindow();
				WindowStateChangeEventImpl wsce = new WindowStateChangeEventImpl();

				// Put the information about the Portlet that was the source
				// inside of the event so that any Portlet that wishes to may
				// choose what to do with it.

				// Fill in the values that this Portlet will
				// need to do its job.
				wsce.setNewWindowState(event.getWindowState().getName());
				// The portlet event carries only the new state name and the source definition and
				// instance labels; this event object is not passed on.
				wsce.setSourcePortletDefinition(portlet.getDefinitionLabel());
				wsce.setSourcePortletInstance(portlet.getInstanceLabel());

				// Send the event off through the Portlet event manager
				portlet.getContext().getEventManager().fireEvent(wsce);
			}
		}
	}
}
