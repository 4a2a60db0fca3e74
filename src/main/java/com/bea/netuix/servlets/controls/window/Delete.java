/*
 * Adds a delete button to a window and carries out the permanent delete when the delete state
 * change arrives. init registers the button as a global StateChangeEvent listener, so handleEvent
 * sees state changes for every window. It deletes only when the event's state is delete, the
 * request carries "__deletePermanently" set to "true", the event's window is this button's own
 * window, and customization is allowed. preRender hides the button when the window's parent
 * placeholder is locked and adds the delete dialog feature at most once per UI context.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.controls.window.events.StateChangeEvent;
import com.bea.netuix.servlets.controls.window.events.StateChangeListener;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;

/**
 * Adds a button that, when clicked, deletes the portlet permanently.
 */
public class Delete extends StateButton implements StateChangeListener
{
    protected static Debug debug = Debug.getInstance(Delete.class);

    private static final String DEFAULT_SKELETON_URI = "buttondelete.jsp";
    /**
     * Must equal "true" for handleEvent to delete; any other value, or none, leaves the portlet in
     * place.
     */
    private static final String DELETE_PARAM = "__deletePermanently";

    /**
     * Creates a Delete button.
     */
    public Delete()
    {
        super(DEFAULT_SKELETON_URI, WindowCapabilities.DELETE.getName());
    }

    protected void init()
    {
        super.init();

        // Registration is global, so every Delete button receives every state change and
        // handleEvent must filter them.
        StateChangeEvent.addGlobalListener(this.getContext(), this);
    }

    protected void preRender()
    {
        super.preRender();
        if (!isVisible())
            return;
        
        if (ContainerServicesFactory.getContainerServices()
                .getNetUIxServices().isParentPlaceholderLocked(getWindow()))
        {
            // A locked placeholder hides the button and skips adding the dialog feature.
            setVisible(false);
            return;
        }

        if (getWindow().isVisible())
        {
            UIContext ctx = getContext();
            // The first visible Delete button in a context adds the dialog feature and sets this
            // attribute; later buttons see it and skip.
            if (ctx.getAttribute("deleteFeatureRendered") == null)
            {
                HookedFeature hf = new HookedFeature("deletebuttondialog", 8);
                addHookedFeature(hf);

                // this is here so if someone has more then one window
                // capable of deletion, we won't try to send the feature to be
                // rendered twice because of duplicate function names
                ctx.setAttribute("deleteFeatureRendered", Boolean.TRUE);
            }
        }
    }

    public void handleEvent(Object o, StateChangeEvent event)
    {
        if (event == null)
        {
            return;
        }

        if (!event.getWindowState().getName().equals(WindowCapabilities.DELETE.getName()))
        {
            if (debug.ON)
                debug.here();
            
            return;
        }

        RequestParameters params = getContext().getRequestParameters();
        if (!"true".equals(params.getParameter(DELETE_PARAM)))
        {
            if (debug.ON)
                debug.here();
            
            return;
        }

        // Reference comparison: only the button on the window that changed state performs the
        // delete.
        if (event.getWindow() != getWindow())
        {
            if (debug.ON)
                debug.here();
            
            return;
        }

        HttpServletRequest request = getContext().getServletRequest();
        Window portlet = event.getWindow();

        // Without customization rights the event is ignored with no error.
        if (!AppContext.isCustomizationAllowed(request))
        {
            return;
        }

        ContainerServicesFactory.getContainerServices().getNetUIxServices()
            .deletePortlet(request, portlet.getInstanceId(),
                portlet.getPlacementId());
    }
}
