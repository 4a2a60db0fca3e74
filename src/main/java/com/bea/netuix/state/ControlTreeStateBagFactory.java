package com.bea.netuix.state;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ISessionInternal;

/**
 * manages the type of ControlTreeStateBag to be used to save and
 * load control tree data as well as other state data.
 *
 */
public abstract class ControlTreeStateBagFactory {

    /**
     * creates a ControlTreeStateBag instance to be used for the
     * request
     *
     * @param uiContext the UIContext for the request
     */
    public static ControlTreeStateBag createControlTreeStateBag(UIContext uiContext, ISessionInternal s) {
        // Checked on every call, and a new bag is returned each time. It is database-backed when
        // state persistence is enabled, and session-backed otherwise.
        if (AppDescriptor.getInstance().isStatePersistenceEnabled()) {
            return new DatabaseStateBag(uiContext, s);
        }
        else {
            return new SessionStateBag(uiContext, s);
        }
    }
}
