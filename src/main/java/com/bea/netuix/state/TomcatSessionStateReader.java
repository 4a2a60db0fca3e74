package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.p13n.util.debug.Debug;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Reads the state that TomcatSessionStateWriter stores in the session attribute "__controlstate".
 * That attribute is a map from request URI to a map from control unique id to the control's list
 * of values. Both classes must agree on this attribute name and key layout.
 */
public class TomcatSessionStateReader implements ControlStateReader {
    private static final Debug DEBUG =
        Debug.getInstance(SessionStateReader.class);

    /**
     * This object will contain map that will represent all the controls and their states under
     * that we are creating a subtree of controls.
     */
    private Map _controlTreeStateBag;

    /**
     * This is the list for the particular controls operation and will be flushed for each control that had a state.
     */
    private List _currentControlStateBag;

    /**
     * The current offset in the list.
     */
    private int _offset;

    /**
     * The uniqueId of the control to which the funcitonalities of TomcatSessionStateReader is presently applied
     * to.
     */
    private String _currentControlUniqueId;

    /**
     * Creates a objec of the class using given context to intialize the data this object operates on.
     *
     * @param uiContext
     */
    public TomcatSessionStateReader(UIContext uiContext) {
        _controlTreeStateBag = getControlData(uiContext);
    }

    /**
     * The given map is used directly, so clearState removes entries from the caller's map.
     */
    public TomcatSessionStateReader(Map controlData) {
        _controlTreeStateBag = controlData;
    }

    private Map getControlData(UIContext jspContext) {
        Map controlData = null;
        // getSession(false) ensures reading never creates a session. The later getSession() call
        // runs only once a session exists.
        HttpSession session = jspContext.getSession(false);
        if (null != session) {
            HttpSession webSession = jspContext.getSession();
            // The request URI excludes the query string, so requests to the same path share one
            // page entry whatever their parameters.
            String pageKey = jspContext.getServletRequest().getRequestURI();
            Map webAppMap = (Map) webSession.getAttribute("__controlstate");

            if (webAppMap != null) {

                controlData = (Map) webAppMap.get(pageKey);
            }
        }
        else {
            if (DEBUG.ON) {
                DEBUG.out("The session is null: probably session may be disabled in web.xml for this webApp");
            }
        }
        if (DEBUG.ON) {
            DEBUG.out("The session state bag i.e. a map is <"
                + _controlTreeStateBag + "> from the session <" + session + '>');
        }
        // Null when there is no session, no webapp map, or no entry for this page. seek and
        // hasState then report no state.
        return controlData;
    }

    /**
     * Returns the next object in the stream.
     *
     * @return next object in the stream.
     *
     * @throws ReadPastEndException If there are no more objects in the stream.
     */
    private Object read() {
        try {
            if (DEBUG.ON) {
                DEBUG.out("Reading next object in the list : " + _currentControlStateBag.get(_offset));
            }
            // The post-increment runs before get throws, so _offset - 1 in the log is the index
            // that was missing.
            return _currentControlStateBag.get(_offset++);
        } catch (IndexOutOfBoundsException e) {
            NetUIxLoggerFactory.getLogger().errorReadingControlState(_currentControlStateBag.size(),
                _offset - 1, _currentControlUniqueId, e);

            ReadPastEndException readPastEnd = new ReadPastEndException();
            readPastEnd.initCause(e);

            throw readPastEnd;
        }
    }

    /* Read and Return data at the current stream position as byte.
         *
         * @return The data at the current stream position as byte.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public byte readByte() {
        // Each typed read casts the next stored value, so reads must follow the writer's order and
        // types. A mismatch throws ClassCastException, and a stored null fails on unboxing with
        // NullPointerException.
        Byte value = (Byte) read();
        return value.byteValue();
    }

    /* Read and Return data at the current stream position as short.
         *
         * @return The data at the current stream position as short.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public short readShort() {
        Short value = (Short) read();
        return value.shortValue();
    }

    /* Read and Return data at the current stream position as int.
         *
         * @return The data at the current stream position as int.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public int readInt() {
        Integer value = (Integer) read();
        return value.intValue();
    }

    /* Read and Return data at the current stream position as long.
         *
         * @return The data at the current stream position as long.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public long readLong() {
        Long value = (Long) read();
        return value.longValue();
    }

    /* Read and Return data at the current stream position as float.
         *
         * @return The data at the current stream position as float.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public float readFloat() {
        Float value = (Float) read();
        return value.floatValue();
    }

    /* Read and Return data at the current stream position as double.
         *
         * @return The data at the current stream position as double.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public double readDouble() {
        Double value = (Double) read();
        return value.doubleValue();
    }

    /* Read and Return data at the current stream position as String.
         *
         * @return The data at the current stream position as String.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public String readString() {
        // String, object, collection and map reads return a stored null as null.
        return (String) read();
    }

    /* Read and Return data at the current stream position as generic object.
         *
         * @return The data at the current stream position as generic object.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public Object readObject() {
        return read();
    }

    /* Read and Return data at the current stream position as boolean.
         *
         * @return The data at the current stream position as boolean.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public boolean readBoolean() {
        Boolean value = (Boolean) read();
        return value.booleanValue();
    }

    /* Read and Return data at the current stream position as char.
         *
         * @return The data at the current stream position as char.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public char readChar() {
        Character value = (Character) read();
        return value.charValue();
    }

    /* Read and Return data at the current stream position as a collection.
         *
         * @return The data at the current stream position as a collection.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public Collection readCollection() {
        return (Collection) read();
    }

    /* Read and Return data at the current stream position as a map.
         *
         * @return The data at the current stream position as a map.
         *
         * @throws ReadPastEndException If there are no more objects in the stream.
         */
    public Map readMap() {
        return (Map) read();
    }

    /**
     * Clears state for a particular control within in tree using control that is supplied as an argument.
     */
    public void clearState(UIControl uiControl) {
        if (null != _controlTreeStateBag) {
            if (DEBUG.ON) {
                DEBUG.out("Clearing the state for the control : " + uiControl.getUniqueId());
            }
            // Removal uses the unique id, the same key the Tomcat writer stores under.
            _controlTreeStateBag.remove(uiControl.getUniqueId());
        }
    }

    /**
     * Return whether there is/are state(s) to read for the given control.
     *
     * @param uiControl
     * @return true/false
     */
    public boolean seek(UIControl uiControl) {
        if (DEBUG.ON) {
            DEBUG.out("Calling seek for the control : " + uiControl.getUniqueId());
        }
        if (null != _controlTreeStateBag) {
            _currentControlUniqueId = uiControl.getUniqueId();
            // The cast assumes every value in the page map is a List, as TomcatSessionStateWriter
            // stores it.
            _currentControlStateBag =
                (List) _controlTreeStateBag.get(_currentControlUniqueId);
            if (DEBUG.ON) {
                DEBUG.out("The control's data is : " + _currentControlStateBag);
            }
            // A missing or empty list counts as no state. _offset is reset only on success.
            if (null != _currentControlStateBag
                && !_currentControlStateBag.isEmpty()) {
                _offset = 0;
                if (DEBUG.ON) {
                    DEBUG.out(
                        "Seek was successful for the control : "
                            + uiControl.getUniqueId());
                }
                return true;
            }
        }
        if (DEBUG.ON) {
            DEBUG.out(
                "Seek wasn't successful for the control : "
                    + uiControl.getUniqueId());
        }
        return false;
    }

    /**
     * Always throws: this reader takes state from the session, never from encoded data.
     */
    public byte[] decode(Object data) {
        INetUIxExceptionTextFormatter _messageCatalog =
            NetUIxExceptionTextFormatterFactory.getFormatter();
        String msg = _messageCatalog.decodeOperationNotSupported();

        throw new UnsupportedOperationException(msg);
    }
    
    /**
     * True only when this page has at least one control entry.
     */
    public boolean hasState() {
    	return (_controlTreeStateBag != null && !_controlTreeStateBag.isEmpty());
    }

}
