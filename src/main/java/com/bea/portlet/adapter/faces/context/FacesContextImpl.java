package com.bea.portlet.adapter.faces.context;

import javax.el.ELContext;
import javax.faces.application.Application;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

/**
 * The Faces context of a window's view: the implementation's context with the window's
 * external context and application, and a response-complete flag that can be cleared again
 * (after a navigation handled outside Faces, the view must still render). While it lives it is
 * the thread's current Faces context.
 */
public class FacesContextImpl extends FacesContextWrapper {
    private final FacesContext wrapped;
    private final ExternalContext externalContext;
    private final Application application;
    private boolean responseComplete;

    /**
     * @param application the application to hand out, or null for the wrapped context's
     */
    public FacesContextImpl(FacesContext wrapped, ExternalContext externalContext,
            Application application) {
        this.wrapped = wrapped;
        this.externalContext = externalContext;
        this.application = application;
        // Registering here makes this context the thread's current one from the moment it is
        // built, so FacesContext.getCurrentInstance() returns the window's external context and
        // flag rather than the wrapped context's.
        setCurrentInstance(this);
    }

    public FacesContext getWrapped() {
        return wrapped;
    }

    public ExternalContext getExternalContext() {
        return externalContext;
    }

    public Application getApplication() {
        // A null application falls back to the wrapped context's own, looked up on every call.
        return application != null ? application : wrapped.getApplication();
    }

    /** The wrapped context's EL context, resolving the Faces context to this one. */
    public ELContext getELContext() {
        ELContext elContext = wrapped.getELContext();
        // This is done on every call because the EL context belongs to the wrapped context.
        // Without it, EL resolving the Faces context would reach the wrapped context, with the
        // wrong external context and flag.
        elContext.putContext(FacesContext.class, this);
        return elContext;
    }

    public void responseComplete() {
        // The flag is kept here only and the wrapped context's flag is never set, which is what
        // lets setResponseComplete(false) clear it again.
        responseComplete = true;
    }

    public boolean getResponseComplete() {
        return responseComplete;
    }

    /** Sets or clears the response-complete flag. */
    public void setResponseComplete(boolean responseComplete) {
        this.responseComplete = responseComplete;
    }

    /** Releases the wrapped context; no context is current afterwards. */
    public void release() {
        wrapped.release();
        // The current instance is cleared after the wrapped release, and it is cleared whichever
        // context is current at that point.
        setCurrentInstance(null);
    }
}
