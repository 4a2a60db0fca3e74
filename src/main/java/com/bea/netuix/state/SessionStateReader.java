package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.util.Arrays;
import java.util.List;

/**
 * An implementation of ControlStateReader which uses HttpSession to store controls state
 *
 */
public class SessionStateReader extends AbstractStateReader {
    private static final Debug DEBUG = Debug.getInstance(SessionStateReader.class);

    /**
     * This is the list for the particular controls operation and will be flushed for each
     * control that had a state.
     */
    private List _currentControlState;

    /**
     * The current offset in the list.
     */
    private int _offset;

    /**
     * The id of the control to which the funcitonalities of SessionStateReader is presently
     * applied to.
     */
    private String _currentControlId;

    /**
     * This object will contain map that will represent all the controls and their states
     * under that we are creating a subtree of controls.
     */
    private ControlTreeStateBag _stateBag;

    /**
     * Creates a objec of the class using given context to intialize the data this object operates
     * on.
     *
     * @param uiContext
     */
    public SessionStateReader(UIContext uiContext) {
        initialize(uiContext);
    }

    /**
     * Initialize the variables to be used for data reading.
     * Looks up the control tree state bag in the session and registers it with the context.
     *
     * @param uiContext
     */
    protected void initialize(UIContext uiContext) {
        if (DEBUG.ON) {
            DEBUG.out("Initializing the session state bag");
        }

        // getSession(false) never creates a session. Without a valid one, _stateBag stays null, so
        // seek returns false and clearState does nothing.
        ISessionInternal sessionInternal = ContainerServicesFactory.getContainerServices()
                .getWebappServices().getInternalSession(uiContext.getSession(false));

        if (sessionInternal != null && sessionInternal.isValid()) {
            _stateBag = getControlTreeStateBag(uiContext, sessionInternal);

            if (!_stateBag.hasState(uiContext)) {
                _stateBag.initialize(uiContext, sessionInternal);
            }
            // Registering the bag with the context lets a SessionStateWriter built later for the
            // same context reuse it instead of looking it up again.
            uiContext.setControlTreeStateBag(_stateBag);
        }
    }

    private static ControlTreeStateBag getControlTreeStateBag(UIContext uiContext,
            ISessionInternal sessionInternal) {

        ControlTreeStateBag stateBag = (ControlTreeStateBag) sessionInternal
                .getInternalAttribute(uiContext.getControlTreeStateBagKey());

        // A missing bag is created and stored under the context's key at once, so later requests
        // in this session find the same instance.
        if (stateBag == null) {
            stateBag = ControlTreeStateBagFactory.createControlTreeStateBag(uiContext,
                    sessionInternal);
            sessionInternal.setInternalAttribute(uiContext.getControlTreeStateBagKey(), stateBag);
        }
        return stateBag;
    }

    /**
     * Returns the next object in the stream.
     *
     * @return next object in the stream.
     *
     * @throws ReadPastEndException If there are no more objects in the stream.
     */
    @Override
    protected Object read() {
        try {
            if (DEBUG.ON) {
                DEBUG.out("Reading next object in the list [" + _currentControlState.get(_offset)
                        + "]");
            }
            // The post-increment runs before get throws, so on failure _offset is one past the
            // index that was missing.
            return _currentControlState.get(_offset++);
        }
        catch (IndexOutOfBoundsException e) {
            // Example: with three stored values, a fourth read asks for index 3, _offset becomes
            // 4, and 3 is logged.
            NetUIxLoggerFactory.getLogger().errorReadingControlState(_currentControlState.size(),
                    _offset - 1, _currentControlId, e);

            ReadPastEndException readPastEnd = new ReadPastEndException();
            readPastEnd.initCause(e);

            throw readPastEnd;
        }
    }

    /**
     * Clears state for a particular control within in tree using control that is supplied as an
     * argument.
     */
    @Override
    public void clearState(UIControl uiControl) {
        if (null != _stateBag) {
            if (DEBUG.ON) {
                DEBUG.out("Clearing the state for the control ["
                        + uiControl.getUniqueId() + "]");
            }
            _stateBag.removeState(uiControl.getStateKey().getKey());
        }
    }

    /**
     * Set the current control to the given one and return whether there is/are state(s) to read for
     * the given control.
     *
     * @param uiControl
     * @return true/false
     */
    @Override
    public boolean seek(UIControl uiControl) {
        if (DEBUG.ON) {
            DEBUG.out("Calling seek for the control ["
                    + uiControl.getStateKey().getKey() + "]");
        }

        if (null != _stateBag) {

            _currentControlId = uiControl.getStateKey().getKey();

            // An invalid session makes getState throw IllegalStateException. It is ignored, and
            // the method goes on with whatever list the field already holds.
            try {
                _currentControlState = _stateBag.getState(_currentControlId);
            }
            catch (IllegalStateException e) {
                // Do nothing -> just continue to avoid a throw of an ISE for an invalid session
            }

            if (DEBUG.ON) {
                DEBUG.out("The control's data is [" + _currentControlState + "]");
            }

            // A null or empty list counts as no state. _offset is reset only on success, so reads
            // start at the first stored value of the control just sought.
            if (null != _currentControlState && !_currentControlState.isEmpty()) {
                _offset = 0;
                if (DEBUG.ON) {
                    DEBUG.out("The control's data is ["
                            + Arrays.deepToString(_currentControlState.toArray()) + "]");
                    DEBUG.out("Seek was successful for the control ["
                            + uiControl.getStateKey().getKey() + "]");
                }
                return true;

            }
        }

        if (DEBUG.ON) {
            DEBUG.out("Seek wasn't successful for the control ["
                    + uiControl.getStateKey().getKey() + "]");
        }

        return false;
    }
}
