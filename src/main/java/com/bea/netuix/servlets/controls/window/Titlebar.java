package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.manager.AppContext;

/**
 * Class representing the titlebar.  At the moment this primarily
 *  is a control the holds the titlebar information.
 */
public class Titlebar extends PresentationControl {
    private static final String DEFAULT_SKELETON_URL =
        "titlebar.jsp";
    private static final String TAG_NAME = "window:titlebar";

    private String iconUrl;
    private Window window;

    /**
     * Construct a Titlebar for the window.
     */
    public Titlebar() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /**
     * The path to the icon for the window.  If no icon has been set
     * for this Titlebar the default window icon from the AppContext
     * will be returned.
     * @return the icon path
     */
    public String getIconUrl() {
        // The path is resolved first, but when no icon was set the result is replaced by the
        // application's default window icon, which is returned unresolved.
        String url = ButtonImageHelper.resolvePath(iconUrl, getContext());
        if (iconUrl == null) {
            url = AppContext.getAppContext(getContext()).getDefaultWindowIconUrl();
        }
        return url;
    }

    /**
     * Set an icon for the window.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public PresentationContext getPresentationContext() {
        return new TitlebarPresentationContext(this);
    }

    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        // This assumes the cached presentation context was made by getPresentationContext(); any
        // other type fails the cast.
        TitlebarPresentationContext presContext = (TitlebarPresentationContext) getCachedPresentationContext();
        discContext.addProperty("icon", presContext.getIconUrl());
        return discContext;
    }

    /**
     * Walks the ancestors and caches the nearest Window. With no Window ancestor it returns null
     * and repeats the walk on every call.
     */
    public Window getWindow() {
        if (window == null) {
            UIControl uiControl = this;
            UIControl parent = uiControl.getParent();
            while (parent != null) {
                if (parent instanceof Window) {
                    window = (Window)parent;
                    break;
                }
                uiControl = parent;
                parent = uiControl.getParent();
            }
        }
        return window;
    }
}
