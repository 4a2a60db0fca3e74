package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * An implementation of ControlStateWriter which uses Tomcat HttpSession to
 * store controls state
 * 
 */
public class TomcatSessionStateWriter implements ControlStateWriter {
	private static final Debug DEBUG = Debug
			.getInstance(SessionStateWriter.class);

	/**
	 * Internal flag that tracks whether the beginWrite method was invoked
	 * before writing. Used for additional error checking.
	 */
	private boolean _startInvoked;

	/**
	 * The ID of the control to which the functionalities of
	 * TomcatSessionStateWriter is presently applied to.
	 */
	private String _currentControlUniqueId;

	/**
	 * This is the list for the particular control's operation and will be
	 * flushed for each control that had a state.
	 */
	private List<Object> _currentControlStateBag;

	/**
	 * This object will contain map that will represent all the controls and
	 * their states under that we are creating a subtree of controls
	 */
	private Map<Object, List<Object>> _controlTreeStateBag;

	/**
	 * Maps each request URI to the control tree state of that page
	 */
	private Map<String, Map<Object, List<Object>>> _webAppStateBag;

	/**
	 * The session to write to
	 */
	private HttpSession _sessionInternal;

	/**
	 * Creates a object of the class with an empty control tree state bag.
	 */
	public TomcatSessionStateWriter() {

		_controlTreeStateBag = new HashMap<Object, List<Object>>();
	}

	public TomcatSessionStateWriter(UIContext uiContext) {
		if (DEBUG.ON) {
			DEBUG.out("The JspContext is : " + uiContext);
		}
		initializeSession(uiContext);

		String pageKey = uiContext.getServletRequest().getRequestURI();
		if (DEBUG.ON) {
			DEBUG.out("The request uri that is used as a key to store the control tree state is "
					+ pageKey);
		}

		initializeStateBags(_sessionInternal, pageKey);
	}

	private void initializeSession(UIContext jspContext) {
		if (DEBUG.ON) {
			DEBUG.out("Initializing the session state bag");
		}
		// getSession() creates a session when none exists, so the writer always has one to store
		// into.
		_sessionInternal = jspContext.getSession();
	}

	private void initializeStateBags(HttpSession sessionInternal, String pageKey) {
		_webAppStateBag = (Map<String, Map<Object, List<Object>>>) sessionInternal
				.getAttribute("__controlstate");

		// First write in this session: a new webapp map holding an empty map for this page. It
		// reaches the session only in commit.
		if (null == _webAppStateBag) {
			_webAppStateBag = new HashMap<String, Map<Object, List<Object>>>();
			_controlTreeStateBag = new HashMap<Object, List<Object>>();
			_webAppStateBag.put(pageKey, _controlTreeStateBag);
		} else {
			_controlTreeStateBag = (Map<Object, List<Object>>) _webAppStateBag
					.get(pageKey);
			if (null == _controlTreeStateBag) {
				_controlTreeStateBag = new HashMap<Object, List<Object>>();
			} else {
				// An existing page map is cleared, so each write replaces this page's whole state
				// while entries for other URIs stay.
				_controlTreeStateBag.clear();
			}
			// Putting the map back also registers a newly created page map under this URI.
			_webAppStateBag.put(pageKey, _controlTreeStateBag);
		}

	}

	/**
	 * Returns the state map of the current page's control tree.
	 */

	public Map<Object, List<Object>> getControlDataMap() {
		// Returns the live map, so later saveState calls change what callers hold.
		return _controlTreeStateBag;
	}

	/**
	 * Adds 'object' as the next object to be written.
	 * 
	 * @param object
	 *            The data to be written, could be of type any primitive default
	 *            data type
	 */
	private void write(Object object) {
		if (DEBUG.ON) {
			// Values are stored even when not serializable. Null also takes this branch and is
			// reported in debug output.
			if (!(object instanceof Serializable)) {
				DEBUG.out("The given object is not SERIALIZABLE : " + object);
			}
			DEBUG.out("The object written to the session state bag is : "
					+ object);
		}
		_currentControlStateBag.add(object);
	}

	/*
	 * Adds the given byte as the next object to be written.
	 */
	public void writeByte(byte b) {
		// Primitives are autoboxed, so TomcatSessionStateReader must read them back with the
		// matching method; for example, writeInt pairs with readInt's Integer cast.
		write(b);
	}

	/*
	 * Adds the given short as the next object to be written.
	 */
	public void writeShort(short s) {
		write(s);
	}

	/*
	 * Adds the given integer as the next object to be written.
	 */
	public void writeInt(int i) {
		write(i);
	}

	/*
	 * Adds the given long as the next object to be written.
	 */
	public void writeLong(long l) {
		write(l);
	}

	/*
	 * Adds the given float as the next object to be written.
	 */
	public void writeFloat(float f) {
		write(new Float(f));
	}

	/*
	 * Adds the given double as the next object to be written.
	 */
	public void writeDouble(double d) {
		write(new Double(d));
	}

	/*
	 * Adds the given String as the next object to be written.
	 */
	public void writeString(String s) {
		write(s);
	}

	/*
	 * Adds the given Object as the next object to be written.
	 */
	public void writeObject(Object o) {
		write(o);
	}

	/*
	 * Adds the given boolean as the next object to be written.
	 */
	public void writeBoolean(boolean b) {
		write(b);
	}

	/*
	 * Adds the given char as the next object to be written.
	 */
	public void writeChar(char c) {
		write(c);
	}

	/*
	 * Adds the given collection as the next object to be written.
	 */
	public void writeCollection(Collection collection) {
		write(collection);
	}

	/*
	 * Adds the given map as the next object to be written.
	 */
	public void writeMap(Map map) {
		write(map);
	}

	/**
	 * For the given control, saves the state of the control and stores in this
	 * state bag instance.
	 */
	public void saveState(UIControl uiControl) {
		// Unlike SessionStateWriter, every control is written, with no check against its initial
		// state.
		beginWrite(uiControl);
		uiControl.saveState(this);
		endWrite();
	}

	/**
	 * Prepares a fresh state list for the given control. This will prepare
	 * this object for multiple write operations until endWrite() is called
	 * indicating that we are now done with it.
	 * 
	 * @param uiControl
	 * 
	 * @throws WrongCallSequenceException
	 */
	private void beginWrite(UIControl uiControl) {
		// Guards against a nested saveState from inside a control's own saveState; only one
		// control may be open at a time.
		if (_startInvoked) {
			INetUIxExceptionTextFormatter _messageCatalog = NetUIxExceptionTextFormatterFactory
					.getFormatter();
			String msg = _messageCatalog.wrongCallSequence();

			throw new WrongCallSequenceException(msg);
		}

		_startInvoked = true;

		_currentControlStateBag = new ArrayList<Object>();
		_currentControlUniqueId = uiControl.getUniqueId();

		if (DEBUG.ON) {
			DEBUG.out("Opened writing for the control : "
					+ _currentControlUniqueId);
		}

	}

	/**
	 * Closes the writing stream associated with the current control.
	 * 
	 * @throws WrongCallSequenceException
	 */
	private void endWrite() {
		if (_startInvoked) {
			_startInvoked = false;

			// A control that wrote nothing gets no entry. Since the page map was cleared, the
			// reader's seek returns false for it.
			if (!_currentControlStateBag.isEmpty()) {
				_controlTreeStateBag.put(_currentControlUniqueId,
						_currentControlStateBag);
			} else {
				_currentControlStateBag = null;
			}
			if (DEBUG.ON) {
				DEBUG.out("Closed writing for the control : "
						+ _currentControlUniqueId);
			}
		} else {
			INetUIxExceptionTextFormatter _messageCatalog = NetUIxExceptionTextFormatterFactory
					.getFormatter();
			String msg = _messageCatalog.wrongCallSequence();

			throw new WrongCallSequenceException(msg);
		}
	}

	/**
	 * Not supported; the state is kept in the session instead.
	 */
	public Object encode() {
		INetUIxExceptionTextFormatter _messageCatalog = NetUIxExceptionTextFormatterFactory
				.getFormatter();
		String msg = _messageCatalog.encodeOperationNotSupported();
		throw new UnsupportedOperationException(msg);
	}

	/**
	 * Commits (persists) the state of all pages to the session.
	 */
	public void commit() {
		try {
			// Setting the attribute stores a newly created webapp map. An invalidated session
			// makes setAttribute throw IllegalStateException, which is ignored.
			_sessionInternal.setAttribute(
					"__controlstate", _webAppStateBag);
		} catch (IllegalStateException isex) {
			// Do nothing -> just continue to avoid a throw of an ISE for an
			// invalid session
		}
	}
}
