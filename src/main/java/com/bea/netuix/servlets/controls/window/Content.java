/*
 * Swaps a window's body between its original view children and a separate tree built for another
 * window mode, and decides at render time whether that body is drawn at all. init snapshots the
 * view children. setLoadMode records a mode and, unless it is view, builds and initializes the
 * alternate tree early. preRender compares that recorded mode with the window's current mode and
 * suspends or resumes the view and alternate trees to match. setContent picks the kind of
 * alternate tree from the mode's content URI. beginRender skips minimized or deleted windows and
 * hands rendering to a maximized child window.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.Lifecycle;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.ContentControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.features.DiscHookFeature;
import com.bea.netuix.servlets.controls.content.JspContent;
import com.bea.netuix.servlets.controls.content.PageFlowContent;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.manager.UIServletInternal;
import com.bea.netuix.util.PortalExtensions;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;

/**
 * UIControl that represents the content of a Window.
 * 
 */
public class Content extends AbstractWindowChild {

    private static final Debug debug = Debug.getInstance(Content.class);

    private static final String UNIQUEID_PREFIX = "C_";
    
    // Properties
    private String presentationClass;
    private String presentationStyle;

    // The currently active subtree
    private UIControl altModeTree;
    /**
     * Children present when init ran; trees added later by setContent are not in this array, so
     * suspending it never touches altModeTree.
     */
    private UIControl[] viewTree;

    /**
     * Mode given to setLoadMode; it stays null when setLoadMode was never called or was given
     * null, which preRender reads as "nothing loaded early".
     */
    private WindowMode loadMode;
    /**
     * Lifecycle with only the init visitor, used to initialize a tree built in setLoadMode.
     */
    private static final VisitorType[] initLifecycle = new VisitorType[]{
        VisitorType.initVisitorType};

    public Content()
    {
        super();
        // Every Content draws through the shared ContentControlRenderer instance.
        setRenderer(ContentControlRenderer.INSTANCE);
    }

    public void init()
    {
        if (debug.ON)
            debug.out("window [" + getWindow().getLabel() + "]");

        // Registers this control as the owning window's content before its children are captured.
        getWindow().setContent(this);

        int childCount = getChildCount();
        // The snapshot is taken once; with no children the array is empty and later suspend or
        // resume calls do nothing.
        viewTree = new UIControl[childCount];

        if (debug.ON)
            debug.out("viewTree: window [" + getWindow().getLabel()
                    + "] no of children [" + getChildCount() + "]");

        for (int i = 0; i < childCount; i++)
        {
            viewTree[i] = getChild(i);
        }
    }

    void setLoadMode(WindowMode mode)
    {

        if (debug.ON)
            debug.out("load mode: window [" + getWindow().getLabel() + "] "
                    + "mode " + mode);

        // Stored even when null or view, so preRender can tell whether the mode changed after this
        // call.
        loadMode = mode;

        // Only the mode name is compared; view needs no extra tree because its content is the
        // original children.
        if (loadMode != null &&
            !WindowCapabilities.VIEW.getName().equals(mode.getName()))
        {
            setContent(mode);

            // Do an init
            LifecycleStage stage = altModeTree.getContext().getLifecycleStage();
            // Running init moves the tree's context to another stage, so the stage read just
            // before is put back afterwards.
            Lifecycle.run(altModeTree, initLifecycle);
            altModeTree.getContext().setLifecycleStage(stage);

            // set the current tree (view) that we have created so it wont
            // render
            setSuspended(viewTree, true);
        }
    }

    protected void preRender()
    {
        super.preRender();

        Desktop desktop = getDesktop();
        // Desktop may be null; the disc hook and its script feature are added only when it has
        // disc enabled.
        if (desktop != null && desktop.isDiscEnabled())
        {
            DiscHookFeature discFeature = new DiscHookFeature();
            addHookedFeature(discFeature);
            addHookedFeature(discFeature.getScriptFeature());
        }

        if (debug.ON)
            debug.out("window [" + getWindow().getLabel() + "]");

        WindowMode windowMode = getWindow().getWindowMode();

        boolean inViewMode = WindowCapabilities.VIEW.getName().equals(
                windowMode.getName());

        if (debug.ON)
            debug.out("PreRender: [" + getWindow().getLabel()
                    + "] windowMode [" + windowMode.getName() + "] loadMode ["
                    + loadMode + "]");

        // Four cases follow: nothing loaded and still view (no change), nothing loaded but now
        // another mode (load it here), loaded mode unchanged (keep it), loaded mode changed (swap
        // trees).
        if (loadMode == null && inViewMode)
        {
            if (debug.ON)
                debug
                        .out("first time thru (no post back) and we are in 'view' mode, do nothing: ["
                                + getWindow().getLabel() + "]");
            return;
        }
        else if (loadMode == null && !inViewMode)
        {
            if (debug.ON)
                debug
                        .out("An event caused us to go to alternate mode, load that alternate mode: ["
                                + getWindow().getLabel()
                                + "] mode "
                                + windowMode.getName());

            // The alternate tree is built now because setLoadMode did not build one for this
            // request.
            setContent(windowMode);

            // Render the alternate tree instead of the view tree
            altModeTree.setSuspended(false);

            setSuspended(viewTree, true);
        }
        else
        {
            if (debug.ON)
                debug.out("Load mode is not null: [" + getWindow().getLabel()
                        + "] " + loadMode.getName());

            // For example, loaded as "edit" and still "edit": the tree built in setLoadMode is
            // already active and the view children already suspended.
            if (loadMode.getName().equals(windowMode.getName()))
            {
                if (debug.ON)
                    debug
                            .out("load mode and window mode are equal nothing has changed, do nothing as we loaded that mode at loadState time: ["
                                    + getWindow().getLabel() + "]");
                // Our loadmode is equal to the current mode (same page / refresh
                // for example) no need to marry
                return;
            }

            if (debug.ON)
                debug
                        .out("Our mode hase changed since load time: ["
                                + getWindow().getLabel() + "]");

            // Our mode has changed between loadstate and prerender time
            if (inViewMode)
            {
                if (debug.ON)
                    debug.out("Back to view mode");
                // Back in view, the alternate tree is hidden and the original children, with their
                // postbacks, are restored.
                altModeTree.setSuspended(true);
                setSuspended(viewTree, false);
            }
            else
            {
                if (debug.ON)
                    debug.out("To another alternate mode: ["
                            + getWindow().getLabel() + "] "
                            + windowMode.getName());

                // To another alternate tree
                altModeTree.setSuspended(true);
                // The old alternate tree stays a suspended child; setContent then adds a tree for
                // the new mode beside it and points altModeTree at that one.
                setSuspended(viewTree, true);
                setContent(windowMode);
            }
        }
    }

    public String getUniqueIdPrefix()
    {
        return UNIQUEID_PREFIX;
    }

    /**
     * {@inheritDoc}
     */
    public boolean beginRender(Writer writer) throws IOException,
            UIControlException
    {
        if (debug.ON)
            debug.out("window [" + getWindow().getLabel() + "]");

        // Returning false here means nothing of the content is rendered for a minimized window.
        if (getWindow().getWindowState().getName().equals(
                WindowCapabilities.MINIMIZED.getName()))
        {
            if (debug.ON)
                debug.out("I'm minimized no need to render");

            return false;
        }

        // See if we have been deleted before rendering - if so return an
        // error message
        if (getWindow() instanceof Portlet &&
                ((Portlet)getWindow()).isDeleted())
        {
            // A deleted portlet gets the formatter's "no longer available" text in place of its
            // content.
            writer.write(NetUIxExceptionTextFormatterFactory.getFormatter().portletNoLongerAvailable());
            return false;
        }

        Window maximizedWindow = getMaximizedChild(this);

        if (maximizedWindow != null)
        {
            // When the maximized window sits directly under a Theme, the theme is rendered so the
            // window appears with its themed wrapping; otherwise the window alone is rendered.
            UIControl ctl = maximizedWindow.getParent();

            /*
             * See if we need to render the theme. This will be when we are
             * rending the page not in some alternate form (edit/help).
             */
            if (ctl != null && ctl instanceof Theme)
            {
                // render page content
                ctl.render();
            }
            else
            {
                // render portlet
                maximizedWindow.render();
            }
            // Drawing the maximized window replaces the normal rendering of this content.
            return false;
        }

        // No minimized, deleted or maximized case applied, so rendering continues normally.
        return true;
    }

    /**
     * Adds child Content for the given window mode.
     * 
     * @param mode The window mode.
     */
    private void setContent(WindowMode mode)
    {

        if (debug.ON)
            debug.out("SETTING CONTENT: " + getWindow().getLabel()
                    + " WindowMode: " + mode);

        // A null content URI means the mode has no separate content, as with view; altModeTree is
        // left as it was.
        String uri = mode.getContentUri();
        if (uri == null)
        {
            // We are in 'view' mode
            return;
        }

        // Three kinds of tree: a portal-extension URI loads a full control tree, a ".jpf" URI
        // becomes a PageFlowContent, and anything else is treated as a JSP.
        if (PortalExtensions.uriHasPortalExtension(uri))
        {
            if (debug.ON)
                debug.out("Adding child tree for: " + uri);

            UIContext ctx = getContext();
            try
            {
                altModeTree = UIServletInternal.getTree(uri, ctx, false, null);
            }
            catch (IOException e)
            {
                // Both checked failures are logged and rethrown unchecked, so callers never get a
                // half-built altModeTree.
                NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(uri, e);
                throw new RuntimeException("Unable to load control tree: " + uri, e);
            }
            catch (ServletException e)
            {
                NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(uri, e);
                throw new RuntimeException("Unable to load control tree: " + uri, e);
            }

            /*
             * Force the pages to render even though they are
             * in an authenticated mode.
             */
            for (int i = 0; i < altModeTree.getChildCount(); i++)
            {
                UIControl ctl = altModeTree.getChild(i);
                if (ctl instanceof Page)
                {
                    ((Page)ctl).setActive(true);
                    ctl.setVisible(true);
                }
            }

            // Added as a child, so it is rendered with the content while it is not suspended.
            addChild(altModeTree);

        }
        else if (hasPageflowExtension(uri))
        {
            PageFlowContent pfc = new PageFlowContent();
            // The page flow's action and refresh action come straight from the window mode.
            pfc.setAction(mode.getAction());
            pfc.setRefreshAction(mode.getRefreshAction());
            altModeTree = pfc;
            addChild(altModeTree);

        }
        else
        {
            // The JSP takes its URI, backing file, threadsafe flag and error URI from the mode.
            JspContent altModeJsp = new JspContent();
            altModeJsp.setContentUri(uri);
            altModeJsp.setBackingFile(mode.getBackingFile());
            altModeJsp.setThreadsafe(mode.isThreadsafe());
            altModeJsp.setErrorUri(mode.getErrorUri());
            altModeTree = altModeJsp;
            addChild(altModeTree);
        }

    }

    private boolean hasPageflowExtension(String uri)
    {
        boolean rb = false;

        // Case-sensitive suffix check: "help.jpf" matches, while "help.JPF" and null do not.
        if (uri != null && uri.endsWith(".jpf"))
        {
            rb = true;
        }

        return rb;
    }

    public Window getMaximizedChild(UIControl ctl)
    {
        // Scans the window list of this content's window and returns the first child whose state
        // name is maximized; returns null when none is or the list is null.
        Window userWindow = getWindow();
        WindowList children = userWindow.getWindowList();

        if (children != null)
        {
            for (int i = 0; i < children.size(); i++)
            {
                WindowState state = ((Window)children.get(i)).getWindowState();

                if (state != null
                        && WindowCapabilities.MAXIMIZED.getName().equals(
                                state.getName()))
                {
                    return (Window)children.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Suspends or reinstates the given trees, cancelling or reinstating
     * their postback accordingly.
     */
    private void setSuspended(UIControl[] trees, boolean suspended)
    {
        for (int i = 0; i < trees.length; i++)
        {
            // Postback is cancelled before suspending and reinstated before resuming, so the
            // postback setting and the suspended flag change together.
            if (suspended)
                trees[i].cancelPostback();
            else
                trees[i].reinstatePostback();

            trees[i].setSuspended(suspended);
        }
    }

    public String getPresentationClass()
    {
        return presentationClass;
    }

    public void setPresentationClass(String presentationClass)
    {
        this.presentationClass = presentationClass;
    }

    public String getPresentationStyle()
    {
        return presentationStyle;
    }

    public void setPresentationStyle(String presentationStyle)
    {
        this.presentationStyle = presentationStyle;
    }

    /**
     * @return False, we shouldn't fix the child list length with
     * the contained portlet as the child.
     */
    protected boolean canFixChildListSize()
    {
        // setContent appends alternate trees as children after init, so the child count can change
        // during a request.
        return false;
    }
    
}
