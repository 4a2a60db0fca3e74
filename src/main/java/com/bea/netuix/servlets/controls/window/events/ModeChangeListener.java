package com.bea.netuix.servlets.controls.window.events;

import com.bea.netuix.nf.events.UIEventListener;

/**
 * A listener for mode change events.
 * 
 */
public interface ModeChangeListener extends UIEventListener {

	/**
	 * Notifies the listener that a mode change event occurred on the Window
	 * with the specified source object.
	 * 
	 * @param sourceObject
	 *            sourceObject
	 * @param event
	 *            event
	 */
	public void handleEvent(Object sourceObject, ModeChangeEvent event);
}
