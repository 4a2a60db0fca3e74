package com.bea.netuix.servlets.controls;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.LifecycleStageFilter;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Context of a backable control.
 *
 * @see com.bea.netuix.servlets.controls.ControlContext
 * @see com.bea.netuix.servlets.controls.BackableControl
 * 
 */
public abstract class BackingContext
        extends ControlContext
{

    /**
     * sendRedirect is only legal at or before the LOAD_STATE stage, since the redirect is acted on
     * during postback handling.
     */
    private static final LifecycleStageFilter isAtOrBeforeLoadStateLifecycle =
            new LifecycleStageFilter.IsAtOrBeforeLifecycleStageFilter(
            LifecycleStage.LOAD_STATE);

    /**
     * False for a context built without a control, and true for one built with a control, until
     * setBackingPhase(false) is called.
     */
    private boolean backingPhase;
    private String redirectPath;

    /**
     * Creates a backing context without a control.
     */
    protected BackingContext()
    {
    }

    /**
     * Constructor.
     *
     * @param control the control associated with this context
     */
    protected BackingContext(final UIControl control)
    {
        super(control);

        backingPhase = true;
    }

    /**
     * Returns a boolean indicating whether or not the underlying control is
     * going to be rendered
     *
     * @return boolean
     */
    public boolean isVisible()
    {
        return getControl().isVisible();
    }

    /**
     * Sets whether the underlying control should be rendered
     *
     * @param visible
     */
    public void setVisible(boolean visible)
    {
        getControl().setVisible(visible);
    }

    /**
     * Retrieves the upstream parent backing context (or null).
     *
     * @return BackingContext
     */
    public BackingContext getParentBackingContext()
    {
        BackingContext parent = null;
        // The walk looks for the deprecated BackableControl interface, not Backable. Ancestors
        // that implement only Backable are passed over.
        BackableControl parentControl = getNextBackableAncestor(getControl());
        if (parentControl != null)
        {
            parent = parentControl.getBackingContext();
        }
        return parent;
    }

    /**
     * Retrieves the upstream top-level backing context (or null).
     *
     * @return BackingContext
     */
    public BackingContext getTopParentBackingContext()
    {
        BackingContext parent = null;
        // Climbs from the nearest backable ancestor until no further one exists. Returns null when
        // the control has no backable ancestor.
        UIControl control = (UIControl) getNextBackableAncestor(getControl());
        if (control != null)
        {
            UIControl parentControl;

            for (parentControl = (UIControl) getNextBackableAncestor(control);
                    parentControl != null;
                    parentControl = (UIControl) getNextBackableAncestor(control))
            {
                control = parentControl;
            }
            parent = ((BackableControl) control).getBackingContext();
        }
        return parent;
    }

    /**
     * Finds the nearest ancestor of the given control that is a
     * BackableControl.
     *
     * @param control
     * @return BackableControl, or null if there is none
     */
    private static BackableControl getNextBackableAncestor(UIControl control)
    {
        // The search starts at the parent, so the control itself is never returned.
        control = control.getParent();
        while ((control != null) && (!(control instanceof BackableControl)))
        {
            control = control.getParent();
        }
        return (BackableControl) control;
    }

    /**
     * Returns an unmodifiable List consisting of this context's backable
     * children backing contexts
     *
     * @return List
     */
    public List getChildrenBackingContexts()
    {

        // The child count only sizes the list. Non-backable children are skipped, so the list may
        // be shorter than the count.
        int size = getControl().getChildCount();
        if (size > 0)
        {
            List contexts = new ArrayList(size);
            UIControl control;
            for (Iterator childrenIt = getControl().getChildren();
                    childrenIt.hasNext();)
            {
                control = (UIControl) childrenIt.next();
                if (control instanceof BackableControl)
                {
                    contexts.add(((BackableControl) control).getBackingContext());
                }
            }
            return Collections.unmodifiableList(contexts);
        }
        else
        {
            // Shared immutable empty list. Callers must not try to modify it.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Retrieves the context from the request.
     *
     * @param clazz
     * @param request
     * @return ControlContext
     */
    public static ControlContext getContextFromRequest(Class clazz,
                                                        HttpServletRequest request)
    {
        assert request != null;

        BackingContext context =
                (BackingContext)ControlContext.getContextFromRequest(clazz,
                                                                     request);

        // Once the backing phase is off, after the pre-render-to-render transition, lookups throw
        // instead of returning the context.
        if ((context != null) && (!context.backingPhase))
        {
            throw new IllegalStateException(NetUIxExceptionTextFormatterFactory.
                    getFormatter().cannotObtainBackingPostPreRender());
        }

        return context;
    }

    /**
     * Retrieves the context from the request specifying a key.
     *
     * @param key
     * @param request
     * @return ControlContext
     */
    public static ControlContext getContextFromRequest(String key,
                                                        HttpServletRequest request)
    {
        assert request != null;

        BackingContext context =
                (BackingContext)ControlContext.getContextFromRequest(key,
                                                                     request);

        if ((context != null) && (!context.backingPhase))
        {
            throw new IllegalStateException(NetUIxExceptionTextFormatterFactory.
                    getFormatter().cannotObtainBackingPostPreRender());
        }

        return context;
    }

    /**
     * Indicates if this backing context is in the backing phase.
     *
     * @return boolean
     */
    public boolean isBackingPhase()
    {
        return backingPhase;
    }

    /**
     * Records a path to redirect the client to once postback data has been
     * handled.
     *
     * @param path the path to redirect the client to
     */
    public void sendRedirect(String path)
    {
        // An illegal stage is only logged; the path is still recorded on the next line.
        ensureCurrentLifecycleStageLegalForOperation(
                "sendRedirect(java.lang.String)", isAtOrBeforeLoadStateLifecycle);
        // Backable.Impl.handlePostbackData reads this path and sends the redirect.
        redirectPath = path;
    }

    /**
     * Gets the path to redirect the client to
     *
     * @return String
     */
    public String getSendRedirectPath()
    {
        return redirectPath;
    }

    /**
     * Gets the underlying backable object's properties
     *
     * @return String
     */
    public String getProperties()
    {
        // The control must be a PresentationControl, or this cast throws ClassCastException.
        return ((PresentationControl) getControl()).getProperties();
    }

    /**
     * Gets the underlying backable object's properties in their parsed form
     *
     * @return Properties
     */
    public java.util.Properties getParsedProperties()
    {
        return ((PresentationControl) getControl()).getParsedProperties();
    }

    /**
     * Returns the specified property value with the specified name in the
     * underlying backable object. If the name is not found, it returns null.
     *
     * @param   name    a property for the backable object
     * @return	the string property value with the specified name
     */
    public String getProperty(String name)
    {
        assert name != null;

        return getParsedProperties().getProperty(name);
    }

    /**
     * Returns the specified property value with the specified name in the
     * underlying backable object. If the name is not found, it returns the
     * specified default property value which may be null.
     *
     * @param   name a property for the backable object
     * @param   dflt      the default property value
     * @return  the string property value with the specified name
     */
    public String getProperty(String name, String dflt)
    {
        assert name != null;

        return getParsedProperties().getProperty(name, dflt);
    }

    /**
     * Sets whether this is the backing phase
     *
     * @param backingPhase
     */
    protected void setBackingPhase(boolean backingPhase)
    {
        this.backingPhase = backingPhase;
    }

    /**
     * Logs an error for the calling method when the operation is not
     * allowed in the current lifecycle stage.
     *
     * @param method operation name for which the exception occurred.
     * @param allowedLifecycle lifecycle stages that operation is legal in.
     */
    protected final void ensureCurrentLifecycleStageLegalForOperation(
            String method,
            LifecycleStageFilter allowedLifecycle)
    {
        // The stage stays NONE when there is no control or context, as for a context built with
        // the no-argument constructor.
        LifecycleStage stage = LifecycleStage.NONE;

        // get control
        UIControl control = getControl();

        if (control != null)
        {
            // get context
            UIContext context = control.getContext();

            if (context != null)
            {
                stage = context.getLifecycleStage();
            }
        }

        // A null filter counts as allowing no stage, so the call is always logged, with an empty
        // set as the allowed stages.
        if (allowedLifecycle == null)
        {
            NetUIxLoggerFactory.getLogger().logIllegalStateForOperation(
                    getClass().getName(), method, String.valueOf(stage),
                    String.valueOf(Collections.EMPTY_SET));
        }
        else if (!allowedLifecycle.accepts(stage))
        {
            NetUIxLoggerFactory.getLogger().logIllegalStateForOperation(
                    getClass().getName(), method, String.valueOf(stage),
                    String.valueOf(allowedLifecycle));
        }
    }
}
