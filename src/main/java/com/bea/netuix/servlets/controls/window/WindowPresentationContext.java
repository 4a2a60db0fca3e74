package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.application.MetaData;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PagePresentationContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * @exclude
 */
public abstract class WindowPresentationContext
        extends PresentationContext {
    /**
     * This is the request key under which getWindowPresentationContext looks the context up.
     */
    protected static final String CLASS_NAME = WindowPresentationContext.class.getName();

    private ContentAttributeRenderer contentAttributeRenderer;


    protected WindowPresentationContext() {
        super();
    }


    protected WindowPresentationContext(IWindow window) {
        super((PresentationControl) window);
    }

    /**
     * Returns the WindowMode associated with this Window.
     * @return The WindowMode.
     */
    public WindowMode getWindowMode() {
        // Every getter that casts to Window checks for pruning first. A pruned control yields
        // null, false or an empty list instead.
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getWindowMode();
    }

    /**
     * Returns the previous WindowMode.
     * @return The previous WindowMode.
     */
    public WindowMode getPreviousWindowMode() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getPreviousWindowMode();
    }

    /**
     * Returns the WindowState associated with this Window.
     * @return The WindowState.
     */
    public WindowState getWindowState() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getWindowState();
    }

    /**
     * Returns the user-visible title for this Window.
     * @return The title for this Window.
     */
    public String getTitle() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getEscapedTitle();
    }


    /**
     * Returns the unique id for this Window instance.
     * @return The id for this Window.
     */
    public String getInstanceId() {
        // There is no pruning check here. Only the IWindow interface is used, so this also runs
        // for a pruned control.
        return ((IWindow) getControl()).getInstanceId();
    }


    /**
     * Returns the id for this Window definition.
     * @return The definition id for this Window.
     */
    public String getDefinitionId() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getDefinitionId();
    }


    /**
     * Get the direction of objects inside this Window.
     *
     * @see com.bea.netuix.servlets.controls.page.PagePresentationContext#getOrientation
     */
    public String getOrientation() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        return ((Window) getControl()).getOrientation();
    }


    /**
     * Return the isPacked flag which dictates whether this window takes up
     * any space at all.
     *
     * @return Is this window being rendered with no space?
     */
    public boolean isPacked() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }

        return ((Window) getControl()).isPacked();
    }


    /**
     * Returns the label associated with a Window definition (portlet definition, desktop, etc.).
     * @return The label.
     */
    public String getDefinitionLabel() {
        return ((IWindow) getControl()).getDefinitionLabel();
    }


    /**
     * Returns the instance label of this Window.
     *
     * @return The instance label for this Window.
     */
    public abstract String getLabel();

    /**
     * Return a list of objects contained by this IWindow.  The objects
     * return are references to objects existing in the ControlTree
     */
    public List getContentPresentationContextChildren() {
        // A pruned control returns a new empty list rather than null.
        if (ensureControlNotPruned(getControl())) {
            return new LinkedList();
        }

        List list = new LinkedList();
        Content content = ((Window) getControl()).getContent();

        if (content != null) {
            Iterator contentChildren = content.getChildren();
            while (contentChildren.hasNext()) {
                Object next = contentChildren.next();
                // Only children that are PresentationContexts are kept. Any other child object is
                // skipped.
                if (next instanceof PresentationContext) {
                    list.add(next);
                }
            }
        }

        return list;
    }


    public ContentAttributeRenderer getContentAttributeRenderer() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        // The renderer is created lazily on first use and then reused for the life of this
        // context. Subclasses supply their own renderer by overriding
        // createContentAttributeRenderer.
        if (contentAttributeRenderer == null) {
            contentAttributeRenderer = createContentAttributeRenderer();
        }
        return contentAttributeRenderer;
    }


    protected ContentAttributeRenderer createContentAttributeRenderer() {
        return new ContentAttributeRenderer(this);
    }


    /**
     * Performs a lookup of the parent page for this IWindow object
     */
    public PagePresentationContext getParentPagePresentationContext() {
        IPage page = ((IWindow) getControl()).getParentPage();
        return (page != null) ? (PagePresentationContext) page.getCachedPresentationContext() : null;
    }


    /**
     * Get the presentation class for the content or null
     * if the IWindow does not have its own unique content
     */
    public String getContentPresentationClass() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        Content content = ((Window) getControl()).getContent();
        if (content != null) {
            return content.getPresentationClass();
        }
        return null;
    }


    /**
     * Get the presentation style for the content or null
     * if the IWindow does not have its own content
     */
    public String getContentPresentationStyle() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        Content content = ((Window) getControl()).getContent();
        if (content != null) {
            return content.getPresentationStyle();
        }
        return null;
    }


    /**
     * Return whether the window has the capability or not.
     * @param capability the capability to check
     * @return whether the window has the capability or not
     */
    public boolean isCapable(Capability capability) {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }

        return ((Window) getControl()).isCapable(capability);
    }


    /**
     * Returns the current capability for the given capability,
     * i.e. state or mode.
     *
     * @param capability the capability for which we want back
     * a capability, should be a state or mode
     * @return the capability or null
     */
    public Capability getCapability(Capability capability)
            throws NullPointerException {

        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        // A null capability gives null.
        if (capability == null) {
            return null;
        }
        AbstractButton button =
                ((Window) getControl()).getButton(capability.getName());
        // A state or mode is returned only when the window has the capability and its button for
        // that name is a state or mode button. Otherwise the result is null.
        if (isCapable(capability)) {
            // see if it is a state
            if (button instanceof IStateButton) {
                return ((IStateButton) button).getWindowState();
            }
            // see if it is a mode
            if (button instanceof IModeButton) {
                return ((IModeButton) button).getWindowMode();
            }
        }
        return null;
    }


    public ThemePresentationContext getThemePresentationContext() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        Theme theme = ((Window) getControl()).getTheme();
        return (theme != null) ? (ThemePresentationContext) theme.getCachedPresentationContext() : null;
    }


    public TitlebarPresentationContext getTitlebarPresentationContext() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }

        Titlebar titlebar = ((Window) getControl()).getTitlebar();
        return (titlebar != null) ? (TitlebarPresentationContext) titlebar.getCachedPresentationContext() : null;
    }


    /**
     * Return an array of MetaData objects that can be applied at the window
     * level.
     */
    public MetaData[] getMetaDatas() {
        List metas = ((IWindow) getControl()).getMetas();
        // A null meta list gives a zero-length array, never null. New MetaData objects are built
        // on every call.
        MetaData[] metaDatas = new MetaData[metas == null ? 0 : metas.size()];
        if (metas != null) {
            for (int i = 0; i < metas.size(); i++) {
                Meta meta = (Meta) metas.get(i);
                metaDatas[i] = new MetaData(meta.getName(), meta.getContents());
            }
        }
        return metaDatas;
    }


    /**
     * Get a meta data element by its name or null if not found.
     * @param name The name of the meta element
     */
    public MetaData getMetaData(String name) {
        List metas = ((IWindow) getControl()).getMetas();
        if (metas != null) {
            for (int i = 0; i < metas.size(); i++) {
                Meta meta = (Meta) metas.get(i);
                // The first meta with a matching name wins. A null name matches nothing, but every
                // stored meta must have a non-null name.
                if (meta.getName().equals(name)) {
                    return new MetaData(meta.getName(), meta.getContents());
                }
            }
        }
        return null;
    }


    /**
     * Retrieves a presentation context from the request using a generic
     * class key, falling back to the book presentation context.
     */
    public static WindowPresentationContext getWindowPresentationContext(HttpServletRequest request) {
        // A context stored under CLASS_NAME takes precedence. Otherwise the book's presentation
        // context is returned, cast to this type.
        ControlContext controlContext = ControlContext.getContextFromRequest(CLASS_NAME, request);
        if (controlContext == null) {
            controlContext = BookPresentationContext.getBookPresentationContext(request);
        }
        return (WindowPresentationContext) controlContext;
    }



    /**
     * Logs a message and returns true when the control has been pruned.
     */
    protected static boolean ensureControlNotPruned(UIControl control) {
        // Returns true when the control is pruned, so callers bail out on true.
        if (control instanceof PrunedWindow) {
            // Pruned window doesn't know how to set the message, so do that
            // out here.
            StackTraceElement[] stes;

            // Find where this method was called from
            // 0 is this method, 1 is the method we're looking for
            stes = (new Exception()).getStackTrace();
            // Index 1 is the direct caller, whose name is logged. Call this straight from the
            // public getter, or a helper's name is logged instead. The stack trace is captured
            // only on the pruned path.
            StackTraceElement ste = stes[1];

            // The label stays null when the pruned control is not an IWindow.
            String label = null;
            if (control instanceof IWindow) {
                label = ((IWindow) control).getLabel();
            }
            NetUIxLoggerFactory.getLogger()
                    .presentationMethodOnPrunedControl(
                            ste.getMethodName(), label);
            return true;
        }

        return false;
    }
}
