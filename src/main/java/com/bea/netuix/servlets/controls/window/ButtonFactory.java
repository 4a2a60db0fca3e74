package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.ModeDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;
import com.bea.p13n.util.debug.Debug;

import java.util.Enumeration;

/**
 * @exclude
 * 
 */
public class ButtonFactory {

	protected static Debug debug = Debug.getInstance(ButtonFactory.class);

	/**
	 * Constructs a StateToggleButton object and initialize its values from the
	 * AppDescriptor.
	 * 
	 * @param locales
	 *            locales used to look up the state descriptor
	 * 
	 * @param name
	 *            Name of a state or mode
	 * @return a StateToggleButton object.
	 * @throws IllegalWindowStateException
	 *             if name is not a valid window state.
	 */
	public static StateToggleButton createStateToggleButton(
			Enumeration locales, String name)
			throws IllegalWindowStateException {
		// The descriptor lookup runs before the name is checked, so an unknown name still costs
		// one lookup before the exception is thrown.
		if (debug.ON)
			debug.out("Creating toggble button for state: " + name);

		// This only runs with assertions enabled. Without them, NORMAL matches neither branch
		// below and ends in IllegalWindowStateException.
		assert (name != null && !name.equals(WindowCapabilities.NORMAL
				.getName())) : "Illegal state " + name;

		StateDescriptor stateDescriptor = AppDescriptor.getInstance()
				.getStateDescriptor(locales, name);

		// Maximize or Minimize button
		StateToggleButton tb = null;
		// The match is case-sensitive here, unlike createStateButton, which ignores case.
		if (name.equals(WindowCapabilities.MINIMIZED.getName())) {
			tb = new Minimize();
		} else if (name.equals(WindowCapabilities.MAXIMIZED.getName())) {
			tb = new Maximize();
		} else {
			throw new IllegalWindowStateException(name);
		}

		// With no descriptor the button is still returned, just without images or alt text from
		// the AppDescriptor.
		if (stateDescriptor != null) {
			tb.setActivateImage(stateDescriptor.getActivateImage());
			tb.setDeactivateImage(stateDescriptor.getDeactivateImage());
			tb.setActivateAltText(stateDescriptor.getActivateAltText());
			tb.setDeactivateAltText(stateDescriptor.getDeactivateAltText());
		}

		return tb;
	}

	/**
	 * Constructs a StateButton object and initialize its values from the
	 * AppDescriptor.
	 * 
	 * @param locales
	 *            locales used to look up the state descriptor
	 * 
	 * @param name
	 *            Name of a state or mode
	 * @return a StateButton object.
	 * @throws IllegalWindowStateException
	 *             if name is not a valid window state.
	 */
	public static StateButton createStateButton(Enumeration locales, String name)
			throws IllegalWindowStateException {
		if (debug.ON)
			debug.out("Creating button for state: " + name);

		// This only runs with assertions enabled. Without them, NORMAL is rejected by the
		// exception branch below.
		assert (name != null && !name.equals(WindowCapabilities.NORMAL
				.getName())) : "Illegal state " + name;

		StateDescriptor stateDescriptor = AppDescriptor.getInstance()
				.getStateDescriptor(locales, name);

		// Float or Delete button
		StateButton tb = null;
		// Delete and Float names match regardless of case.
		if (name.equalsIgnoreCase(WindowCapabilities.DELETE.getName())) {
			tb = new Delete();
		} else if (name.equalsIgnoreCase(WindowCapabilities.FLOAT.getName())) {
			tb = new Float();
		} else {
			throw new IllegalWindowStateException(name);
		}

		if (stateDescriptor != null) {
			// A single-image button takes only the activate image and alt text. The deactivate
			// values are not used.
			tb.setImage(stateDescriptor.getActivateImage());
			tb.setAltText(stateDescriptor.getActivateAltText());
		}

		return tb;
	}

	/**
	 * Constructs a ModeToggleButton Object and initialize its values from the
	 * AppDescriptor.
	 * 
	 * @param locales
	 *            locales used to look up the mode descriptor
	 * 
	 * @param name
	 *            Name of a state or mode
	 * @return a ModeToggleButton object
	 * @throws IllegalWindowModeException
	 *             if the mode name is not a valid window mode
	 */
	public static ModeToggleButton createModeToggleButton(Enumeration locales,
			String name) throws IllegalWindowModeException {
		if (debug.ON)
			debug.out("Creating toggble button for mode: " + name);

		// This only runs with assertions enabled. Without them, VIEW is accepted whenever a
		// descriptor exists for it.
		assert (name != null && !name.equals(WindowCapabilities.VIEW.getName())) : "Illegal mode "
				+ name;

		ModeDescriptor modeDescriptor = AppDescriptor.getInstance()
				.getModeDescriptor(locales, name);
		// HELP and EDIT are valid even with no descriptor configured. Any other mode needs a
		// descriptor, or the exception is thrown.
		if (modeDescriptor == null
				&& !name.equals(
						WindowCapabilities.HELP.getName())
				&& !name.equals(
						WindowCapabilities.EDIT.getName())) {
			throw new IllegalWindowModeException(name);
		}

		return new ModeToggleButton(name);
	}

}
