/*
 * Reads back per-control state from the session attribute "__controlstate", a map keyed by request
 * URI whose values map control unique ids to ordered lists of values. The caller first calls seek
 * for a control, which selects that control's list and resets the position. The base class's typed
 * read methods then take entries in order through read(). Reading past the end of the list is
 * logged and thrown as ReadPastEndException. The Map constructor skips the session lookup and
 * reads from the given map instead.
 */
package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * An implementation of {@link ControlStateReader} which stores the state of
 * a portal's controls in the HttpSession.
 *
 */
public class ConservativeSessionStateReader extends AbstractStateReader {
    private static final Debug DEBUG = Debug.getInstance(ConservativeSessionStateReader.class);

    private Map _controlTreeStateBag;
    private List _currentControlStateBag;
    private int _offset;
    private String _currentControlUniqueId;

    /**
     * Finds this page's state in the current session. The bag stays null when there is no session,
     * the session is invalid or the page has no entry; then seek returns false and hasState
     * returns false.
     */
    public ConservativeSessionStateReader(UIContext jspContext) {
        this._controlTreeStateBag = getControlData(jspContext);
    }

    /**
     * Reads from a map of control unique id to state list that the caller supplies, with no
     * session involved.
     */
    public ConservativeSessionStateReader(Map controlData) {
        this._controlTreeStateBag = controlData;
    }

    private Map getControlData(UIContext jspContext) {
        Map controlData = null;

        //we pass false here becuase we want to check if there is a session,
        //but we don't want to create one if there isn't. If session were to
        //be disabled only for one WebApp then session would be null else
        //session will be not null and also will be valid
        HttpSession session = jspContext.getSession(false);
        if (null != session) {
            ISessionInternal sessionInternal = ContainerServicesFactory.getContainerServices()
                    .getWebappServices().getInternalSession(jspContext.getSession());
            // The request URI is the key the writer uses for this page's control map, so one
            // page's state is never applied to another page.
            String pageKey = jspContext.getServletRequest().getRequestURI();
            if (sessionInternal.isValid()) {
                Map webAppMap = (Map) sessionInternal.getInternalAttribute("__controlstate");
                if (webAppMap != null)
                    controlData = (Map) webAppMap.get(pageKey);
            }
            else if (DEBUG.ON)
                DEBUG.out("The session is invalid");
        }
        else
            if (DEBUG.ON)
            DEBUG.out("The session is null: probably session may be disabled in web.xml for this webApp");
        if (DEBUG.ON)
            DEBUG.out("The session state bag i.e. a map is <" + _controlTreeStateBag + "> from the session <" + session + ">");
        return controlData;
    }

    protected Object read() {
        try {
            if (DEBUG.ON) DEBUG.out("Reading next object in the list : "
                    + _currentControlStateBag.get(_offset));
            // The post-increment returns the entry at the current position and then advances it,
            // so values come back in the order they were written. For a list [a, b], reads give a,
            // then b, and a third read throws. A successful seek must come first to set the list.
            return _currentControlStateBag.get(_offset++);
        }
        catch (IndexOutOfBoundsException e) {
            // Logs the list size and the id of the control being read, then throws
            // ReadPastEndException with the index error attached as its cause.
            NetUIxLoggerFactory.getLogger()
                    .errorReadingControlState(_currentControlStateBag.size(), _offset - 1, this._currentControlUniqueId, e);
            ReadPastEndException r = new ReadPastEndException();
            r.initCause(e);
            throw r;
        }
    }

    public void clearState(UIControl control) {
        if (null != _controlTreeStateBag) {
            if (DEBUG.ON) DEBUG.out("Clearing the state for the control : " + control.getUniqueId());
            // Removes only this control's entry from the bag map.
            _controlTreeStateBag.remove(control.getUniqueId());
        }
    }

    public boolean seek(UIControl control) {
        if (DEBUG.ON) DEBUG.out("Calling seek for the control : " + control.getUniqueId());
        if (null != _controlTreeStateBag) {
            // The id is kept so that read can name the control when it logs an error.
            _currentControlUniqueId = control.getUniqueId();
            _currentControlStateBag = (List) _controlTreeStateBag.get(this._currentControlUniqueId);

            if (DEBUG.ON) DEBUG.out("The control's data is : " + _currentControlStateBag);

            // An empty list counts the same as no state. The writer never stores empty lists.
            if (null != _currentControlStateBag && ! _currentControlStateBag.isEmpty()) {
                // Each successful seek starts again at the first entry, so seeking the same
                // control twice reads its values again.
                _offset = 0;
                if (DEBUG.ON) DEBUG.out("Seek was successful for the control : " + control.getUniqueId());
                return true;
            }
        }
        if (DEBUG.ON) DEBUG.out("Seek wasn't successful for the control : " + control.getUniqueId());
        return false;
    }

    public boolean hasState() {
        // True only when a bag was found and it holds at least one control's entry.
        return (_controlTreeStateBag != null && ! _controlTreeStateBag.isEmpty());
    }
}
