package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.AdministeredControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.content.PortletInstance;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * An object for doing top-level pages based on an arrangement of &lt;layout&gt;
 * {@link Placeholder}s. A layout is the root element for a particular layout
 * description. In other words, it defines the list of Placeholders to render,
 * a name, or the layout's structure.
 */
public class Layout extends AdministeredControl implements ILocalizableControl {

    // Constants
    private static final String DEFAULT_JSP_PATTERN = "{0}layout.jsp";

    /**
     * The default type is flow. setType also maps null to it.
     */
    private static final String DEFAULT_LAYOUT = FlowLayout.TYPE;

    /**
     * The tag name
     */
    private static final String TAG_NAME = "layout:layout";

    /**
     * The layout type value. The "type" of a given layout.
     */
    private String mType;

    /**
     * The custom JSP pattern.
     */
    private String mJspPattern;

    /**
     * The title for the layout.
     */
    private String mTitle;

    /**
     * The descritpion for the layout.
     */
    private String mDescription;

    /**
     * Set only when a non-blank skeleton URI is given. preRender then leaves the skeleton alone.
     */
    private boolean mSkeletonUriOverridden;

    /**
     * The resource bundle used for localization.
     */
    private ResourceBundle bundle;

    private String titleKey;

    private String descriptionKey;

    private String localizationBundle;

    /**
     * Creates a new instance of Layout.
     */
    public Layout() {
        this(DEFAULT_LAYOUT);
    }

    /**
     * Creates a new Layout with a given layout type value. By default, the
     * Layout is a {@link FlowLayout Flow Layout}.
     * 
     * @param type the string value to set for a Layout's type
     */
    public Layout(String type) {
        this(type, TAG_NAME);
    }

    /**
     * Creates a new Layout with a given layout type value and tag name.
     * 
     * @param type the Layout's layout type value
     * @param tagName the JSP tag name
     */
    public Layout(String type, String tagName) {
        // getJspName is static because no fields exist yet, so the default pattern is used here. A
        // custom pattern takes effect only when preRender recomputes the skeleton. A null type is
        // formatted here as given, before setType turns it into flow.
        super(getJspName(type, DEFAULT_JSP_PATTERN), tagName);
        setType(type);
        // The pattern must be set after super(), which already used DEFAULT_JSP_PATTERN to name
        // the skeleton.
        mJspPattern = DEFAULT_JSP_PATTERN;
    }

    /**
     * Creates a layout's presentation context. A layout context is a wrapper
     * for the Layout's specific traits (such as type, JSP pattern, or title)
     * so events can use a Layout's traits for processing.
     * 
     * @return A LayoutPresentationContext object
     */
    @Override
    public PresentationContext getPresentationContext() {
        // Subclasses BorderLayout and FlowLayout override this method. GridLayout relies on the
        // "grid" branch. Any unknown type gets the plain LayoutPresentationContext.
        LayoutPresentationContext context = null;
        if (mType.equals(GridLayout.TYPE)) {
            context = new GridLayoutPresentationContext(this);
        } else if (mType.equals(BorderLayout.TYPE)) {
            context = new BorderLayoutPresentationContext(this);
        } else if (mType.equals(FlowLayout.TYPE)) {
            context = new FlowLayoutPresentationContext(this);
        } else {
            context = new LayoutPresentationContext(this);
        }
        return context;
    }

    /**
     * Gets the Layout's disc context.
     * 
     * @return a DiscContext object
     * @see #getPresentationContext()
     */
    @Override
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        discContext.addProperty("markupName", getMarkupName());
        return discContext;
    }

    /**
     * Returns the layout's value from the declaration, not the deployed
     * instance. For the deployed instance, use presentationContext. Do not call
     * from jsps.
     * 
     * @return The current string type of the Layout
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets a Layout with a new string <em>type</em> value. If type is null,
     * Layout resets type to "flow", the default type.
     * 
     * @param type The string type to set for this Layout
     */
    public void setType(String type) {
        // A null type is stored as "flow", so mType is never null.
        type = type == null ? DEFAULT_LAYOUT : type;
        mType = type;
    }

    /**
     * Returns the string pattern to use for the layout when building its
     * skeleton uri. The default value is "{0}layout.jsp".
     * 
     * @return string value of the layout's jsp name pattern
     */
    public String getJspPattern() {
        return mJspPattern;
    }

    /**
     * Sets the string pattern to use for the layout when building its skeleton
     * uri. The default value is "{0}layout.jsp".
     * 
     * @param jspPattern String the pattern to use for building the layout jsp.
     * Must contain {0}. For example: your_custom_layout.jsp. If null,
     * Layout resets jspPattern to "{0}layout.jsp".
     */
    public void setJspPattern(String jspPattern) {
        // The pattern is a MessageFormat pattern: {0} is replaced by the type, and single quotes
        // act as quoting characters.
        jspPattern = jspPattern == null ? DEFAULT_JSP_PATTERN : jspPattern;
        mJspPattern = jspPattern;
    }

    /**
     * Gets a Layout's value for its <em>title</em> attribute.
     * 
     * @return A string value for a Layout's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets a string value for a Layout's <em>title</em> attribute.
     * 
     * @param title A string to set as the Layout's title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Gets the a string value for a Layout's <em>description</em> attribute.
     * 
     * @return The Layout's description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the a string value for a Layout's <em>description</em> attribute.
     * 
     * @param description A string to set as the Layout's description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Obsolete attribute; does nothing. Kept so an old &lt;layout&gt;
     * declaration with an htmlLayoutUri still passes.
     * 
     * @param htmlLayoutUri The (obsolete) URI for an HTML layout file
     */
    public void setHtmlLayoutUri(String htmlLayoutUri) {
    }

    /**
     * Obsolete attribute; does nothing. Kept so an old &lt;layout&gt;
     * declaration with an iconUri still passes.
     * 
     * @param iconUri The (obsolete) URI for an icon
     */
    public void setIconUri(String iconUri) {
    }

    /**
     * Obsolete attribute; does nothing. Kept so an old &lt;layout&gt;
     * declaration with a thumbnailUri still passes.
     * 
     * @param thumbnailUri The (obsolete) URI for a thumbnail
     */
    public void setThumbnailUri(String thumbnailUri) {
    }

    /**
     * Sets the skeleton (.jsp) URI that will be used with the render of the
     * &lt;layout&gt; element. An empty or null uri is not set and is logged
     * instead.
     * 
     * @param skeletonUri A string value for the Layout's
     * <em>skeletonUri</em> attribute.
     */
    @Override
    public void setSkeletonUri(String skeletonUri) {
        // Null, empty or whitespace-only URIs are logged and ignored. The existing skeleton and
        // the override flag stay as they were.
        if (null == skeletonUri || skeletonUri.trim().length() <= 0) {
            NetUIxLoggerFactory.getLogger().emptySkeletonUri(getMarkupName());
        } else {
            mSkeletonUriOverridden = true;
            super.setSkeletonUri(skeletonUri);
        }
    }

    /**
     * Canonical post-processing method, invoked at the beginning of webapp 
     * invocation. Localizes this control.
     */
    @Override
    protected void init() {
        super.init();
        LocalizationControlHelper.localize(this);
    }

    /**
     * Invoked before any rendering is begun. Hides the layout if it has no
     * children or no type; otherwise picks the skeleton from the type and JSP
     * pattern unless one was set explicitly.
     */
    @Override
    protected void preRender() {
        super.preRender();

        // A layout without children is hidden and keeps whatever skeleton it had.
        if (getChildCount() <= 0 || mType == null) {
            setVisible(false);
        } else {

            //
            // If we do not have a user-defined skeleton, then
            // try to set something that may handle this, especially with
            // when the layout is a null-op, being built for custom
            // tags.
            //
            if (!mSkeletonUriOverridden && (!mJspPattern.equals(DEFAULT_JSP_PATTERN) || 
                    !mType.equals(DEFAULT_LAYOUT))) {
                // This runs only if no skeleton URI was set explicitly and the pattern or type
                // differs from the defaults. It is needed because the constructor named the
                // skeleton from the initial type and the default pattern. Grid and border types
                // always pass this check and resolve to their fixed names again.
                String name = getJspName(mType, mJspPattern);
                super.setRelativeSkeletonUri(name);
            }
        }
    }

    /**
     * The fixed names for the three built-in types take precedence, so a custom pattern affects
     * only other types. For example, type "tabbed" with "{0}layout.jsp" gives "tabbedlayout.jsp".
     */
    private static String getJspName(String name, String jspPattern) {
        if (GridLayout.TYPE.equals(name)) {
            return "gridlayout.jsp";
        } else if (DEFAULT_LAYOUT.equals(name)) {
            return "flowlayout.jsp";
        } else if (BorderLayout.TYPE.equals(name)) {
            return "borderlayout.jsp";
        } else {
            return MessageFormat.format(jspPattern, new Object[] { name });
        }
    }

    /**
     * Returns the list of windows in the layout hierarchy: portlets of
     * portlet instances, books, and the windows of child layouts found in
     * this layout's placeholders. Returns an empty list if the layout does
     * not have any children.
     *
     * @return a list of {@link NetUIxControl} children
     */
    public List<NetUIxControl> getChildWindows() {
        if (this.getChildCount() > 0) {
            ArrayList<NetUIxControl> list = new ArrayList<NetUIxControl>();
            // Every direct child is assumed to be a Placeholder; any other child type fails the
            // cast.
            Iterator placeholders = this.getChildren();
            for (; placeholders.hasNext();) {
                Placeholder placeholder = (Placeholder) placeholders.next();
                Iterator portlets = placeholder.getChildren();
                for (; portlets.hasNext();) {
                    UIControl uiControl = (UIControl) portlets.next();
                    if (uiControl instanceof PortletInstance) {
                        // The first child of a PortletInstance is taken as its Portlet. Portlets
                        // and Themes placed directly in a placeholder are not collected by this
                        // method.
                        Portlet portlet = (Portlet) ((UIControl) uiControl).getChild(0);
                        list.add(portlet);
                    } else if (uiControl instanceof Book) {
                        list.add((NetUIxControl) uiControl);
                    } else if (uiControl instanceof Layout) {
                        // Nested layouts are walked depth first, so windows keep their placeholder
                        // and child order.
                        list.addAll(((Layout) uiControl).getChildWindows());
                    }
                }
            }
            return list;
        }
        // The empty result is immutable, while the non-empty path returns a new ArrayList. Callers
        // must not add to the result without copying it.
        return Collections.emptyList();
    }

    /**
     * Get the placeholder at layoutLocation.  If layoutLocation is out of
     * range, it is clamped such that 0 <= layoutLocation <= getChildCount()-1,
     * otherwise if getChildCount() == 0, this methods returns null.
     * @param layoutLocation Location of the desired placeholder
     * @return Placeholder if it exists.
     */
    public Placeholder getPlaceholder(int layoutLocation) {
        // With 5 children, -2 becomes 0 and 9 becomes 4. With 0 children the index becomes -1, and
        // null is returned.
        if(layoutLocation < 0) {
            layoutLocation = 0;
        }
        if(layoutLocation >= getChildCount()) {
            layoutLocation = getChildCount() - 1;
        }
        if(layoutLocation >= 0) {
            return (Placeholder) getChild(layoutLocation);
        }
        return null;
    }

    /**
     * Returns the list of viewable windows in the layout hierarchy: portlets
     * (directly, in portlet instances or in themes) that are capable of view
     * and pass their category entitlements, viewable books, and the entitled
     * windows of child layouts. Returns an empty list if the layout does not
     * have any children.
     * 
     * @return a list of {@link NetUIxControl} children
     */
    public List<NetUIxControl> getEntitledChildWindows() {
        // The empty result is immutable, as in getChildWindows.
        if (getChildCount() <= 0) {
            return Collections.emptyList();
        }

        ArrayList<NetUIxControl> entitledWindows = new ArrayList<NetUIxControl>();

        Iterator placeholders = getChildren();
        while (placeholders.hasNext()) {
            Placeholder placeholder = (Placeholder) placeholders.next();
            Iterator portlets = placeholder.getChildren();
            while (portlets.hasNext()) {
                UIControl uiControl = (UIControl) portlets.next();
                UIControl control = uiControl;
                if (control instanceof com.bea.netuix.servlets.controls.portlet.Portlet) {
                    com.bea.netuix.servlets.controls.portlet.Portlet portlet = 
                        (com.bea.netuix.servlets.controls.portlet.Portlet) control;

                    // Portlets need both the VIEW capability and their category entitlements.
                    // Books below need only VIEW.
                    if (portlet.isCapable(WindowCapabilities.VIEW) 
                            && portlet.checkPortletCategoryEntitlements()) {
                        entitledWindows.add(portlet);
                    }
                } else if (control instanceof PortletInstance) {
                    com.bea.netuix.servlets.controls.portlet.Portlet portlet = 
                        (com.bea.netuix.servlets.controls.portlet.Portlet) ((UIControl) control).getChild(0);

                    if (portlet.isCapable(WindowCapabilities.VIEW) 
                            && portlet.checkPortletCategoryEntitlements()) {
                        entitledWindows.add(portlet);
                    }
                } else if (control instanceof Book) {
                    Book book = (Book) control;
                    if (book.isCapable(WindowCapabilities.VIEW)) {
                        entitledWindows.add(book);
                    }
                } else if (control instanceof Layout) {
                    // Nested layouts contribute only their own entitled windows.
                    entitledWindows.addAll(((Layout) control).getEntitledChildWindows());
                } else if (control instanceof Theme) {
                    // Only a Theme's first child is examined, under the same rules as a direct
                    // child. A Theme inside a Theme is not unwrapped further.
                    control = uiControl.getChild(0);

                    if (control instanceof com.bea.netuix.servlets.controls.portlet.Portlet) {
                        com.bea.netuix.servlets.controls.portlet.Portlet portlet = 
                            (com.bea.netuix.servlets.controls.portlet.Portlet) control;

                        if (portlet.isCapable(WindowCapabilities.VIEW) 
                                && portlet.checkPortletCategoryEntitlements()) {
                            entitledWindows.add(portlet);
                        }
                    } else if (control instanceof PortletInstance) {
                        com.bea.netuix.servlets.controls.portlet.Portlet portlet = 
                            (com.bea.netuix.servlets.controls.portlet.Portlet) ((UIControl) control).getChild(0);

                        if (portlet.isCapable(WindowCapabilities.VIEW) 
                                && portlet.checkPortletCategoryEntitlements()) {
                            entitledWindows.add(portlet);
                        }
                    } else if (control instanceof Book) {
                        Book book = (Book) control;

                        if (book.isCapable(WindowCapabilities.VIEW)) {
                            entitledWindows.add(book);
                        }
                    } else if (control instanceof Layout) {
                        entitledWindows.addAll(((Layout) control).getEntitledChildWindows());
                    }
                }
            }
        }

        return entitledWindows;
    }

    // LOCALIZATION
    /**
     * Returns the key used to localize the title.
     * 
     * @return the title key
     */
    public String getTitleKey() {
        return titleKey;
    }

    /**
     * Returns the key used to localize the description.
     * 
     * @return the description key
     */
    public String getDescriptionKey() {
        return descriptionKey;
    }

    /**
     * Returns the name of the bundle used to localize this control.
     * 
     * @return the localization bundle name
     */
    public String getLocalizationBundle() {
        return localizationBundle;
    }

    /**
     * Gets the resource Bundle of this control if it is registered to provide
     * localized titles and/or descriptions
     */
    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * Sets a resource bundle for this control.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Sets the key to localize the title.
     * 
     * @param key the key used to localize the title
     */
    public void setTitleKey(String key) {
        titleKey = key;
    }

    /**
     * Sets the key to localize the description.
     * 
     * @param key the key used to localize the description
     */
    public void setDescriptionKey(String key) {
        descriptionKey = key;
    }

    /**
     * Sets the String that specifies which bundle to use for this Control
     */
    public void setLocalizationBundle(String bundleName) {
        localizationBundle = bundleName;
    }

    @Override
    protected boolean canFixChildListSize() {
        return false;
    }

}
