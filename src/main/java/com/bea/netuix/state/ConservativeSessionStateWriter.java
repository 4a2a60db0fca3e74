/*
 * Gathers each control's state into an ordered list and files that list in a per-page map keyed by
 * control unique id. The per-page map sits in a session-wide map keyed by request URI, and commit
 * stores that map in the session as "__controlstate" for ConservativeSessionStateReader. saveState
 * wraps the control's own saveState(this) between beginWrite and endWrite, and the base class's
 * typed write methods append through write in between. The _startInvoked flag rejects nested or
 * unbalanced wraps. Building the writer from a UIContext empties any earlier state for the same
 * URI, so each pass replaces the page's state.
 */
package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An implementation of {@link ControlStateWriter} which stores the state of
 * a portal's controls in the HttpSession.
 *
 */
public class ConservativeSessionStateWriter extends AbstractStateWriter {
    private static final Debug DEBUG = Debug.getInstance(ConservativeSessionStateWriter.class);

    private boolean _startInvoked;
    private String _currentControlUniqueId;
    private List<Object> _currentControlStateBag;
    private Map<String, Object> _controlTreeStateBag;

    private Map<String, Map<String, Object>> _webAppStateBag;

    private ISessionInternal _sessionInternal;

    /**
     * Creates only an empty per-control map, which getControlDataMap exposes. No session or
     * URI-keyed map is bound.
     */
    public ConservativeSessionStateWriter() {
        this._controlTreeStateBag = new ConcurrentHashMap<String, Object>();
    }

    public ConservativeSessionStateWriter(UIContext uiContext) {
        if (DEBUG.ON) DEBUG.out("The JspContext is : " + uiContext);

        initializeSession(uiContext);

        // This is the same URI key that ConservativeSessionStateReader uses to look the state up.
        String pageKey = uiContext.getServletRequest().getRequestURI();
        if (DEBUG.ON) DEBUG.out("The request uri that is used as a key to store the control tree state is " + pageKey);
        initializeStateBags(_sessionInternal, pageKey);
    }

    protected void initializeSession(UIContext uiContext) {
        if (DEBUG.ON) DEBUG.out("Initializing the session state bag");
        // If there is no valid session, getSession(true) asks the container to create one, so the
        // state has a session to go into.
        _sessionInternal = ContainerServicesFactory.getContainerServices()
                .getWebappServices().getInternalSession(uiContext.getSession());
        if (_sessionInternal == null || ! _sessionInternal.isValid())
            _sessionInternal = ContainerServicesFactory.getContainerServices()
                    .getWebappServices().getInternalSession(uiContext.getSession(true));
    }

    @SuppressWarnings("unchecked")
    private void initializeStateBags(ISessionInternal sessionInternal, String pageKey) {
        _webAppStateBag = (Map) sessionInternal.getInternalAttribute("__controlstate");
        // With no outer map in the session yet, new outer and page maps are made. The outer map
        // only reaches the session when commit runs.
        if (null == _webAppStateBag) {
            _webAppStateBag = new ConcurrentHashMap<String, Map<String, Object>>();
            _controlTreeStateBag = new ConcurrentHashMap<String, Object>();
            _webAppStateBag.put(pageKey, _controlTreeStateBag);
        } else {
            _controlTreeStateBag = _webAppStateBag.get(pageKey);
            if (null == _controlTreeStateBag)
                _controlTreeStateBag = new ConcurrentHashMap<String, Object>();
            else
                _controlTreeStateBag.clear();
            // Putting the map back covers the case where a new page map was just created.
            _webAppStateBag.put(pageKey, _controlTreeStateBag);
        }
    }

    public Map<String, Object> getControlDataMap() {
        return _controlTreeStateBag;
    }

    /**
     * Must be called inside saveState's wrap. Outside it, the current list is either null or the
     * list already filed for the previous control.
     */
    protected void write(Object value) {
        if (DEBUG.ON) {
            // The Serializable check only logs, and only with debug on. Values that are not
            // serializable are still stored.
            if (! (value instanceof Serializable)) {
                DEBUG.out("The given object is not SERIALIZABLE : " + value);
            }
        }

        if (DEBUG.ON) DEBUG.out("The object written to the session state bag is : " + value);

        _currentControlStateBag.add(value);
    }

    public void saveState(UIControl control) {
        // The order matters: beginWrite creates a fresh list, the control appends its values, and
        // endWrite files the list under the control's id.
        beginWrite(control);
        control.saveState(this);
        endWrite();
    }

    private void beginWrite(UIControl control) {
        // A second beginWrite before endWrite means saveState calls are nested, so
        // WrongCallSequenceException is thrown.
        if (_startInvoked) {
            INetUIxExceptionTextFormatter messageCatalog =
                NetUIxExceptionTextFormatterFactory.getFormatter();

            String message = messageCatalog.wrongCallSequence();

            throw new WrongCallSequenceException(message);
        }
        _startInvoked = true;
        _currentControlStateBag = new ArrayList<Object>();
        _currentControlUniqueId = control.getUniqueId();
        if (DEBUG.ON) {
            // A duplicate id is only logged. endWrite then overwrites the earlier control's list
            // with this one.
            boolean isDuplicateUniqueIdDetected = _controlTreeStateBag.containsKey(_currentControlUniqueId);
            if (isDuplicateUniqueIdDetected) {
                DEBUG.out("The duplicate key detected for : " + control.toString());
                DEBUG.out("The duplicate key is : " + _currentControlUniqueId);
            }

            DEBUG.out("Opened writing for the control : " + _currentControlUniqueId);
        }
    }

    private void endWrite() {
        if (_startInvoked) {
            _startInvoked = false;
            // Only non-empty lists are stored. A control that wrote nothing leaves no key, and the
            // reader's seek returns false for it.
            if (! _currentControlStateBag.isEmpty())
                _controlTreeStateBag.put(_currentControlUniqueId, _currentControlStateBag);
            else
                //not to get an empty list in the currentControlStateBag map
                //so setting it as null
                _currentControlStateBag = null;

            if (DEBUG.ON) DEBUG.out("Closed writing for the control : " + _currentControlUniqueId);

            return;
        }

        // Reached only when endWrite runs without a matching beginWrite.
        INetUIxExceptionTextFormatter messageCatalog =
            NetUIxExceptionTextFormatterFactory.getFormatter();

        String message = messageCatalog.wrongCallSequence();

        throw new WrongCallSequenceException(message);
    }

    public void commit() {
        try {
            // Stores the URI-keyed map each time, whether it was newly made or already in the
            // session. An IllegalStateException from the session is ignored, so that pass's state
            // is simply not stored.
            _sessionInternal.setInternalAttribute("__controlstate", _webAppStateBag);
        } catch (IllegalStateException isex) {//ignore
        }
    }
}
