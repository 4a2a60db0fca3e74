package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An implementation of ControlStateWriter which uses HttpSession to store controls state
 *
 */
public class SessionStateWriter extends AbstractStateWriter {
    private static final Debug DEBUG = Debug.getInstance(SessionStateWriter.class);

    /**
     * The context of the current request.
     */
    private UIContext uiContext;

    /**
     * Internal flag that tracks whether the beginWrite method was invoked before writing. Used for
     * additional error checking.
     */
    private boolean _startInvoked;

    /**
     * The ID of the control to which the functionalities of SessionStateWriter is presently applied
     * to.
     */
    private String _currentControlId;

    /**
     * This is the list for the particular control's operation and will be flushed for each control
     * that had a state.
     */
    private ArrayList<Object> _currentControlState;

    /**
     * The session to write to
     */
    private ISessionInternal _sessionInternal;

    /**
     * This object will contain map that will represent all the controls and their states under
     * that we are creating a subtree of controls
     */
    private ControlTreeStateBag _stateBag;

    /**
     * Creates a object of the class with an empty session state bag.
     */
    public SessionStateWriter() {
        _stateBag = new SessionStateBag();
    }

    public SessionStateWriter(UIContext uiContext) {
        if (DEBUG.ON) {
            DEBUG.out("The UIContext is [" + uiContext + "]");
        }
        this.uiContext = uiContext;

        // The writer needs a session to store into, so one is created when no valid session
        // exists.
        _sessionInternal = getValidInternalSession();
        _stateBag = getControlTreeStateBag(_sessionInternal);
        // Outside a postback load, the bag starts empty for this request. On a postback the stored
        // entries are kept, so controls that saveState skips as unmodified keep their earlier
        // state.
        if (!uiContext.isPostback() || !uiContext.isPostbackLoadState()) {
            if (!_stateBag.hasState(uiContext)) {
                _stateBag.initialize(uiContext, _sessionInternal);
            }
            _stateBag.clear(_sessionInternal);
        }
    }

    private ISessionInternal getValidInternalSession() {
        ISessionInternal sessionInternal = ContainerServicesFactory.getContainerServices()
                .getWebappServices().getInternalSession(uiContext.getSession(false));
        if (sessionInternal == null || !sessionInternal.isValid()) {
            sessionInternal = ContainerServicesFactory.getContainerServices().getWebappServices()
                    .getInternalSession(uiContext.getSession(true));
        }

        return sessionInternal;
    }

    private ControlTreeStateBag getControlTreeStateBag(ISessionInternal sessionInternal) {
        // A bag already registered on this context by SessionStateReader is reused as is. The
        // session is consulted only when none is registered.
        ControlTreeStateBag stateBag = uiContext.getControlTreeStateBag();

        if (stateBag == null) {
            stateBag = (ControlTreeStateBag) sessionInternal.getInternalAttribute(uiContext
                    .getControlTreeStateBagKey());

            // A stored bag without state for this context is replaced, and the new bag overwrites
            // the session attribute under the same key.
            if (stateBag == null || !stateBag.hasState(uiContext)) {
                if (DEBUG.ON) {
                    DEBUG.out("Creating state bag for ["
                            + uiContext.getControlTreeStateBagKey() + ']');
                }

                stateBag = ControlTreeStateBagFactory.createControlTreeStateBag(uiContext,
                        sessionInternal);
                sessionInternal.setInternalAttribute(uiContext.getControlTreeStateBagKey(),
                        stateBag);
            }
        }

        return stateBag;
    }

    /**
     * Adds 'object' as the next object to be written.
     *
     * @param object The data to be written, could be of type any primitive default data type
     */
    @Override
    protected void write(Object object) {
        if (DEBUG.ON) {
            // Null and non-serializable values are still stored; this check only reports them in
            // debug output.
            if (object != null && !(object instanceof Serializable)) {
                DEBUG.out("The given object is not SERIALIZABLE [" + object + ']');
            }
            DEBUG.out("The object written to the session state bag is [" + object + ']');
        }
        _currentControlState.add(object);
    }

    /**
     * For the given control, saves the state of the control and stores in this state bag instance.
     */
    @Override
    public void saveState(UIControl uiControl) {
        // Active page labels are updated for every page, even when the page's own state is
        // unchanged and nothing else is written.
        if (uiControl instanceof Page) {
            updateActivePagesSet((Page) uiControl);
        }

        // Save state only if it is modified from its initial value

        if (isStateModified(uiControl)) {
            beginWrite(uiControl);
            uiControl.saveState(this);
            endWrite();
        }
    }

    private boolean isStateModified(UIControl control) {
        ControlState initialState = control.getInitialState();
        ControlState currentState = uiContext.getControlState();

        // The ControlState from the context is shared across controls, so it is cleared before
        // each control writes its current state into it.
        currentState.clear();
        control.saveCurrentState(currentState);

        if (initialState != null) {
            // compare returning false means the state differs from the initial one, which counts
            // as modified.
            return !currentState.compare(initialState);
        }
        else {
            // no initial state recorded for this control, so treat it as modified
            return true;
        }
    }

    /**
     * Prepares a fresh state list for the given control. This will prepare this object for
     * multiple write operations until endWrite() is called indicating that we are now done with it.
     *
     * @param uiControl
     *
     * @throws WrongCallSequenceException
     */
    private void beginWrite(UIControl uiControl) {
        // A second beginWrite before endWrite means a nested or repeated save. Writes must stay
        // one control at a time.
        if (_startInvoked) {
            INetUIxExceptionTextFormatter _messageCatalog = NetUIxExceptionTextFormatterFactory
                    .getFormatter();
            String msg = _messageCatalog.wrongCallSequence();

            throw new WrongCallSequenceException(msg);
        }

        _startInvoked = true;

        _currentControlState = new ArrayList<Object>();
        _currentControlId = uiControl.getStateKey().getKey();
    }

    /**
     * Helper method for saving the definition labels of the active pages when updating the active
     * pages set.
     *
     * @param page
     */
    private void updateActivePagesSet(Page page) {
        String definitionLabel = page.getDefinitionLabel();

        if (page.isActive()) {
            _stateBag.addPageLabel(definitionLabel);
        }
        else {
            _stateBag.removePageLabel(definitionLabel);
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

            // A control that wrote nothing gets no entry, so any entry already in the bag for it
            // is left as it was.
            if (!_currentControlState.isEmpty()) {
                if (DEBUG.ON) {
                    DEBUG.out("The control state for the control ["
                            + _currentControlId + "] is ["
                            + Arrays.deepToString(_currentControlState.toArray()) + " ]");
                }
                _stateBag.putState(_currentControlId, _currentControlState);
            }
            else {
                _currentControlState = null;
            }
            if (DEBUG.ON) {
                DEBUG.out("Closed writing for the control [" + _currentControlId + ']');
            }
        }
        else {
            INetUIxExceptionTextFormatter _messageCatalog = NetUIxExceptionTextFormatterFactory
                    .getFormatter();
            String msg = _messageCatalog.wrongCallSequence();

            throw new WrongCallSequenceException(msg);
        }
    }

    /**
     * Commits (persists) the state bag to the session.
     */
    @Override
    public void commit() {
        try {
            // An IllegalStateException from an invalidated session is swallowed, and commit
            // returns normally.
            _stateBag.commitState(_sessionInternal);
        }
        catch (IllegalStateException isex) {
            // Do nothing -> just continue to avoid a throw of an ISE for an invalid session
        }
    }
}
