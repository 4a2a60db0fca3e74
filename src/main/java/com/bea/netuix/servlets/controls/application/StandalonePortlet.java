/*
 * Builds a minimal desktop control tree around a single portlet and hosts it as this control's
 * only added child, so the portlet can render on its own. On a first request, init reads request
 * parameters and builds the tree. On a postback that carries saved state, loadState restores the
 * look-and-feel, title and theme strings written by saveState, applies the request parameters over
 * them, and rebuilds the tree with pruneToPortlet true. The portlet, or a theme wrapping it, sits
 * in a placeholder under desktop, shell, body, book, page and flow layout. In content-only
 * fragment mode the wrapping controls get null renderers.
 */
package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.nf.NamingScope;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.application.laf.NullControlRenderer;
import com.bea.netuix.servlets.controls.layout.FlowLayout;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.portlet.StandalonePortletURL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This control renders a single portlet inside a minimal desktop tree
 * (desktop, look and feel, shell, head, body, book, page and layout).
 * <p>
 * See {@linkplain com.bea.portlet.StandalonePortletURL}
 */
public class StandalonePortlet extends NetUIxControl implements NamingScope {
    
    /**
     * Default name to use in cases where there is not one supplied.
     */
    public static final String DEFAULT_TITLE = "Standalone Portlet";

    /**
     * Default value for the contentOnly attribute.
     */
    public static final String DEFAULT_CONTENT_ONLY = "false";
    /**
     * Default ContentMode attribute.
     */
    public static final StandalonePortletURL.ContentMode DEFAULT_CONTENT_MODE = StandalonePortletURL.ContentMode.FRAGMENT;

    private String portletUri; // .portlet file to use
    /**
     * Control whose first child is the portlet or a theme wrapping it. With the URI constructor it
     * stays null until loadTree sets it to the portlet's parent, and later rebuilds reuse it.
     */
    private UIControl content; // content

    /**
     * Prefix of the naming-scope id returned by getUniqueId and set on the portlet in every build.
     */
    private String instanceLabel;
    private String lafUniqueId;
    private String title;
    private String skeleton;
    private String skeletonPath;
    private String skeletonChromosome;
    private String skin;
    private String skinPath;
    private String skinChromosome;
    private String defaultWindowIcon;
    private String defaultWindowIconPath;
    private String themeName;
    private String themeAltSkeleton;
    private String themeAltSkin;
    private String themeSkeletonChromosome;
    private String themeSkinChromosome;

    /**
     * Read straight from the _nfpsid parameter on every request and not kept in saved state, so it
     * is null whenever the parameter is absent.
     */
    private String subInstanceId;
    private boolean contentOnly;

    private StandalonePortletURL.ContentMode contentMode;

    /**
     * Like subInstanceId, these two are not written by saveState and only come from request
     * parameters.
     */
    private String asyncMode;
    private String discEnabled;

    /**
     * Creates an instance for the given portlet file.
     * @param instanceLabel the instance label; derived from the portlet URI if null
     * @param portletUri the portlet file to use
     */
    public StandalonePortlet(String instanceLabel, String portletUri) {
        assert(portletUri!=null);

        // Each slash and dot becomes an underscore, e.g. "/portlets/foo.portlet" gives
        // "_portlets_foo_portlet".
        this.instanceLabel = instanceLabel!=null ? instanceLabel : portletUri.replaceAll("/|\\.", "_");
        this.portletUri = portletUri;

        // Turns on view state for this control, which the saveState and loadState pair below
        // depend on.
        this.setViewStateEnabled(true);

        checkLicense();
    }
    
    /**
     * Creates an instance with the given content already set.
     * @param instanceLabel the instance label
     * @param content the control containing the portlet or theme
     */
    public StandalonePortlet(String instanceLabel, UIControl content) {
        assert(instanceLabel!=null);
        assert(content!=null);

        this.instanceLabel = instanceLabel;
        this.content = content;

        this.setViewStateEnabled(true);

        checkLicense();
    }
    
    /*
     * @see com.bea.netuix.servlets.controls.NetUIxControl#init()
     */
    protected void init() {
        UIContext context = getContext();
        // The tree is built here unless this is a postback that loads state and a state reader
        // exists for this control; in that case loadState builds it, so it is built once either
        // way.
        if (!context.isPostback() || !context.isPostbackLoadState() || (context.getControlStateReader(this)==null)) {
            loadUrlParams();
            loadTree(false);
        }
    }

    /*
     * @see com.bea.netuix.nf.NamingScope#getUniqueId()
     */
    public String getUniqueId() {
        // E.g. label "_portlets_foo_portlet" with sub-instance "2" gives "_portlets_foo_portlet2";
        // with no sub-instance the label alone is used.
        String uniqueId = instanceLabel;
        if (subInstanceId!=null)
            uniqueId = instanceLabel + subInstanceId;
        return uniqueId;
    }

    /*
     * @see com.bea.netuix.servlets.controls.NetUIxControl#loadState(com.bea.netuix.nf.state.ControlStateReader)
     */
    protected void loadState(ControlStateReader input) {
        super.loadState(input);
        // These thirteen reads must stay in exactly the order saveState writes them, or each field
        // would get another field's value.
        lafUniqueId = input.readString();
        title = input.readString();
        skeleton = input.readString();
        skeletonPath = input.readString();
        skeletonChromosome = input.readString();
        skin = input.readString();
        skinPath = input.readString();
        skinChromosome = input.readString();
        themeName = input.readString();
        themeAltSkeleton = input.readString();
        themeAltSkin = input.readString();
        themeSkeletonChromosome = input.readString();
        themeSkinChromosome = input.readString();

        // Request parameters are applied after the restore, so a parameter on this request
        // overrides the saved value of the same field.
        loadUrlParams();
        loadTree(true);
    }

    /*
     * @see com.bea.netuix.nf.Control#saveState(com.bea.netuix.nf.state.ControlStateWriter)
     */
    public void saveState(ControlStateWriter output) {
        super.saveState(output);
        // Window icon values, content flags and the async settings are not written, so they come
        // only from request parameters on each request.
        output.writeString(lafUniqueId);
        output.writeString(title);
        output.writeString(skeleton);
        output.writeString(skeletonPath);
        output.writeString(skeletonChromosome);
        output.writeString(skin);
        output.writeString(skinPath);
        output.writeString(skinChromosome);
        output.writeString(themeName);
        output.writeString(themeAltSkeleton);
        output.writeString(themeAltSkin);
        output.writeString(themeSkeletonChromosome);
        output.writeString(themeSkinChromosome);
    }

    /**
     * Sets any relevant values from request specific url parameters.
     */
    private void loadUrlParams() {
        HttpServletRequest req = getContext().getServletRequest();

        // getValue keeps the current field value when a parameter is absent, which lets restored
        // state survive a request that omits it.
        lafUniqueId = getValue("_portlet.lafUniqueId", lafUniqueId, req);
        title = getValue("_portlet.title", title, req);
        skeleton = getValue("_portlet.skeleton", skeleton, req);
        skeletonPath = getValue("_portlet.skeletonPath", skeletonPath, req);
        skeletonChromosome = getValue("_portlet.skeletonChromosome", skeletonChromosome, req);
        skin = getValue("_portlet.skin", skin, req);
        skinPath = getValue("_portlet.skinPath", skinPath, req);
        skinChromosome = getValue("_portlet.skinChromosome", skinChromosome, req);
        themeName = getValue("_portlet.themeName", themeName, req);
        themeAltSkeleton = getValue("_portlet.themeAltSkeleton", themeAltSkeleton, req);
        themeAltSkin = getValue("_portlet.themeAltSkin", themeAltSkin, req);
        themeSkeletonChromosome = getValue("_portlet.themeSkeletonChromosome", themeSkeletonChromosome, req);
        themeSkinChromosome = getValue("_portlet.themeSkinChromosome", themeSkinChromosome, req);
        defaultWindowIcon = getValue("_portlet.defaultWindowIcon", defaultWindowIcon, req);
        defaultWindowIconPath = getValue("_portlet.defaultWindowIconPath", defaultWindowIconPath, req);
        subInstanceId = req.getParameter("_nfpsid");
        // Unlike the fields above, contentOnly falls back to the constant "false" rather than its
        // previous value, so it must be requested again on every request.
        contentOnly = Boolean.parseBoolean(getValue("_portlet.contentOnly", DEFAULT_CONTENT_ONLY, req));
        try {
            // Enum.valueOf matches constant names exactly, e.g. "FRAGMENT" works but "fragment" or
            // an unknown name throws and falls back to FRAGMENT.
            contentMode = StandalonePortletURL.ContentMode.valueOf(getValue("_portlet.contentMode", DEFAULT_CONTENT_MODE.name(), req));
        } catch(IllegalArgumentException ie) {
            contentMode = DEFAULT_CONTENT_MODE;
        }
        asyncMode = getValue("_portlet.asyncMode", asyncMode, req);
        discEnabled = getValue("_portlet.discEnabled", asyncMode, req);
    }

    /**
     * Builds the desktop tree around the portlet and adds it as a child.
     * 
     * @param pruneToPortlet true when the tree is rebuilt after loading saved state
     */
    private void loadTree(boolean pruneToPortlet) {
        // A new desktop and wrapper chain is created on every call; nothing from an earlier build
        // is reused except content and the portlet inside it.
        Desktop desktop = new Desktop();
        // Desktop, book and page have view state off, since the tree is rebuilt from this
        // control's own fields on each init or loadState.
        desktop.setViewStateEnabled(false);
        desktop.setScrollToWindow(String.valueOf(false));
        desktop.setAsyncMode(asyncMode);
        desktop.setDiscEnabled(discEnabled);
        
        // pruneToPortlet is only passed on here; it is true only on the loadState path.
        getContext().setAjaxRequest(desktop.isAsyncModeEnabled(), pruneToPortlet);
        
        
        LookAndFeel laf = new LookAndFeel();
        laf.setUniqueId(lafUniqueId);
        laf.setDefaultWindowIcon(defaultWindowIcon);
        laf.setDefaultWindowIconPath(defaultWindowIconPath);
        // With a laf unique id the skeleton and skin fields are not set here; without one they are
        // copied onto the look and feel.
        if (lafUniqueId!=null) {
            laf.setUniqueId(lafUniqueId);
        } else {
            laf.setSkeleton(skeleton);
            laf.setSkeletonPath(skeletonPath);
            laf.setSkeletonChromosome(skeletonChromosome);
            laf.setSkin(skin);
            laf.setSkinPath(skinPath);
            laf.setSkinChromosome(skinChromosome);
        }
        desktop.addChild(laf);
        
        Shell shell = new Shell();
        
        desktop.addChild(shell);
        
        Head head = new Head();
        shell.addChild(head);
        
        Body body = new Body();
        shell.addChild(body);
        
        Book book = new Book();
        body.addChild(book);
        book.setViewStateEnabled(false);
        
        Content bookContent = new Content();
        book.addChild(bookContent);
        
        Page page = new Page();
        bookContent.addChild(page);
        page.setViewStateEnabled(false);
        Content pageContent = new Content();
        page.addChild(pageContent);
        
        FlowLayout layout = new FlowLayout();
        pageContent.addChild(layout);
        Placeholder ph = new Placeholder();
        ph.setUsingFlow(false);
        layout.addChild(ph);
        
        UIControl tree = null;
        Portlet portlet = null;
        Theme theme = null;
        // With existing content, its first child is either the bare portlet, wrapped in a new
        // theme when a theme name is given, or a theme already holding the portlet as its first
        // child.
        if (content!=null) {
            if (content.getChild(0) instanceof Portlet) {
                portlet = (Portlet)content.getChild(0);
                if (themeName!=null) {
                    theme = createTheme();
                    // The theme replaces the portlet at index 0 before the portlet is added under
                    // it, so the portlet ends up as the theme's child.
                    content.setChild(0, theme);
                    theme.addChild(portlet);
                }
            } else if (content.getChild(0) instanceof Theme) {
                theme = (Theme)content.getChild(0);
                portlet = (Portlet)content.getChild(0).getChild(0);
            }
        } else {
            assert(portletUri!=null);
            // Without content, the portlet is the first child of the context's portlet tree and
            // its parent becomes content for later rebuilds.
            tree = getContext().getPortletTree();
            portlet = (Portlet)tree.getChild(0);
            content = portlet.getParent();
            if (themeName!=null) {
                theme = createTheme();
                content.setChild(0, theme);
                theme.addChild(portlet);
            }
            portlet.setPortletUri(portletUri);
        }
        tree = portlet;
        portlet.setMarkupType("Portlet");
        
        // with a theme, the theme wraps the portlet and goes into the placeholder
        if (theme!=null) {
            // With a theme, the placeholder receives the theme, i.e. the portlet's parent, instead
            // of the portlet itself.
            tree = tree.getParent();
        }
        ph.addChild(tree);
        
        portlet.setInstanceLabel(instanceLabel);
        
        if (subInstanceId!=null) {
            portlet.setSubInstanceId(subInstanceId);
        }
        
        // apply content mode
        portlet.setContentOnly(contentOnly);
        if (contentOnly) {
            // in fragment mode, all tags of the tree get null renderers
            if (contentMode == StandalonePortletURL.ContentMode.FRAGMENT) {
                // One NullControlRenderer instance is shared by eleven controls, from desktop down
                // to the portlet; the look and feel keeps its own renderer.
                NullControlRenderer nullRenderer = new NullControlRenderer();
                desktop.setRenderer(nullRenderer);
                shell.setRenderer(nullRenderer);
                head.setRenderer(nullRenderer);
                body.setRenderer(nullRenderer);
                book.setRenderer(nullRenderer);
                bookContent.setRenderer(nullRenderer);
                page.setRenderer(nullRenderer);
                pageContent.setRenderer(nullRenderer);
                layout.setRenderer(nullRenderer);
                ph.setRenderer(nullRenderer);
                portlet.setRenderer(nullRenderer);
            }
            
            // The body is marked content-only in both content modes, not just in fragment mode.
            body.setProperties("contentOnly=true");
        }
        
        // Title precedence is the request or saved title, then the portlet's own title, then
        // DEFAULT_TITLE; only an explicit title also overwrites the portlet's title.
        if (title!=null) {
            desktop.setTitle(title);
            portlet.setTitle(title);
        } else { // try to use portlet title or default
            if (portlet.getTitle()!=null) {
                desktop.setTitle(portlet.getTitle());
            } else {
                desktop.setTitle(DEFAULT_TITLE);
            }
        }

        
        // The desktop is attached only after the whole subtree has been configured.
        this.addChild(desktop);
        
        // force refresh laf
        if (skin!=null || skinPath!= null || skeleton!=null || skeletonPath!=null) {
            // Reinit runs when any skin or skeleton value is set, including when a laf unique id
            // was given and those values were not copied earlier.
            laf.reinit(skin, skinPath, skinChromosome, skeleton, skeletonPath, skeletonChromosome, false);
        }
    }
    
    /**
     * Creates a theme from the theme settings.
     * @return theme
     */
    private Theme createTheme() {
        Theme theme = new Theme();
        theme.setName(themeName);
        // parseBoolean yields true only for "true" in any letter case; null or any other text
        // gives false.
        theme.setUsingAltSkeleton(Boolean.parseBoolean(themeAltSkeleton));
        theme.setUsingAltSkin(Boolean.parseBoolean(themeAltSkin));
        theme.setSkeletonChromosome(themeSkeletonChromosome);
        theme.setSkinChromosome(themeSkinChromosome);
        return theme;
    }
    
    /*
     * @see com.bea.netuix.nf.Control#preRender()
     */
    protected void preRender() {
        super.preRender();
        
        if (contentOnly) {
            // Only content-only responses get the no-cache headers; other responses are left as
            // they are.
            HttpServletResponse response = getContext().getServletResponse();
            // tell browser can't cache
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");
        }
    }
    
    /**
     * Returns a request parameter value, or the default if the parameter is absent.
     * @param key the parameter name
     * @param defValue the value used when the parameter is absent
     * @param req the request
     * @return parameter value
     */
    private String getValue(String key, String defValue, HttpServletRequest req) {
        // An empty parameter value still counts as present and is returned instead of the default.
        String value = req.getParameter(key);
        return value!=null ? value : defValue;
    }
}
