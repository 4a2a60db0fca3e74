package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Map;

/**
 * Reads state from one space-separated string of URL-encoded tokens: each control's unique id
 * followed by its values. Only strings and booleans are supported.
 */
public class URLStateReader implements ControlStateReader {

	private static final Debug debug = Debug.getInstance(URLStateReader.class);

	private char[] viewState;

	private int pos;

	private String currentUniqueId;

	/** The control last sought with success, and the position where its values start. */
	private String matchedUniqueId;

	private int matchedPos;

	/**
	 * UTF-8 holds only for subclasses; the public constructor replaces it with the response's
	 * character encoding.
	 */
	protected String enc = "UTF-8";

	private static final String TRUE_STR = "1";

	public URLStateReader(UIContext context) {
		// look up the fallback state in the session
		ISessionInternal sessionInternal = ContainerServicesFactory
				.getContainerServices().getWebappServices().getInternalSession(
						context.getSession(false));
		String param = null;

		// if session exists get the state from session
		if (sessionInternal != null && sessionInternal.isValid()) {
			param = (String) sessionInternal.getInternalAttribute("__cs_fallback");
		}

		// fall back was not used, retrieve from URL
		if (param == null) {
			param = context.getRequestParameters().getParameter(
					"__controlstate");
		}

		// set the encoding to be used for decoding
		enc = context.getServletResponse().getCharacterEncoding();

		// compile the view state
		setupViewState(param);
	}

	protected URLStateReader() {
		// for subclasses
	}

	protected void setupViewState(String stateString) {
		if (stateString != null) {
			if (debug.ON) {
				debug.out("[Decoded State Read (" + stateString.length()
						+ ")]: " + stateString);
			}

			viewState = new char[stateString.length()];
			stateString.getChars(0, stateString.length(), viewState, 0);
		} else {
			viewState = new char[0];
		}

		// Resets the cursor and any pending id so reading starts at the first token.
		pos = 0;
		currentUniqueId = null;
	}

	/**
	 * Not supported by this reader.
	 */
	public byte readByte() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public short readShort() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public int readInt() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public long readLong() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public float readFloat() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public double readDouble() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Read and Return the URL-decoded token at the current stream position,
	 * up to the next space.
	 * 
	 * @return The data at the current stream position as String.
	 */
	public String readString() {
		// Tokens end at a space. For example, "a%20b 1 " yields "a b" with pos 6, then "1" with
		// pos 8. With no space ahead, an empty token is returned and pos still moves on by one.
		int tail = pos;

		for (int i = pos; i < viewState.length; i++) {
			if (viewState[i] == ' ') {
				tail = i;
				break;
			}
		}

		String data = new String(viewState, pos, tail - pos);
		try {
			data = URLDecoder.decode(data, enc);
		} catch (UnsupportedEncodingException uoe) {
			// On an unsupported encoding, the raw undecoded token is returned.
			NetUIxLoggerFactory.getLogger().unsupportedEncodingException(data);
		}

		if (debug.ON) {
			debug.out("[read] " + data);
		}

		pos = tail + 1;
		// An empty token before a space is what URLStateWriter writes for null.
		return (data.length() == 0 && tail < viewState.length ? null : data);
	}

	/**
	 * Not supported by this reader.
	 */
	public Object readObject() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Read and Return data at the current stream position as boolean.
	 * 
	 * @return true if the token at the current stream position is "1".
	 */
	public boolean readBoolean() {
		// Only the token "1" is true; any other token is false.
		return (TRUE_STR.equals(readString()));
	}

	/**
	 * Not supported by this reader.
	 */
	public char readChar() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public Collection readCollection() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported by this reader.
	 */
	public Map readMap() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Clears state for a particular control within in tree using control that is
	 * supplied as an argument.
	 */
	public void clearState(UIControl uiControl) {
		// do nothing
	}

	/**
	 * Return whether there is/are state(s) to read for the given control.
	 * 
	 * @param uiControl
	 * @return true/false
	 */
	public boolean seek(UIControl uiControl) {
		// A control sought again before it read anything (Desktop.rootChildren seeks the desktop
		// before its loadState does) is still at its values.
		if (currentUniqueId == null && matchedUniqueId != null && pos == matchedPos
				&& matchedUniqueId.equals(uiControl.getUniqueId())) {
			return true;
		}
		// An id is read once and kept until a control with that id is sought. Controls must
		// therefore be sought in written order, and others return false without consuming tokens.
		if (currentUniqueId == null) {
			try {
				currentUniqueId = readString();
			} catch (Throwable t) {
				if (debug.ON) {
					debug.out(t);
				}
			}
		}

		if ((currentUniqueId != null)
				&& currentUniqueId.equals(uiControl.getUniqueId())) {
			matchedUniqueId = currentUniqueId;
			matchedPos = pos;
			currentUniqueId = null;
			return true;
		}

		return false;
	}

	/**
	 * Not supported by this reader.
	 */
	public byte[] decode(Object data) {
		throw new UnsupportedOperationException();
	}

}
