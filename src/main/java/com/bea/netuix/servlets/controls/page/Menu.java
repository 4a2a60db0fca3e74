package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.AdministeredBackableControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a simple menu in the navui/book tag.
 * <p>
 * In the desktop, a menu is not only used to display Page Names in a book, it
 * can also control things like layout and/or themes, although it is the
 * responsibility of the markup to make use of that information when rendering.
 * <p>
 * The markup for Menus can {@link #getMarkupName() be set} on this Control
 * or by defining an attribute named &quot;<code>markupName</code>&quot; in
 * the &lt;{@link #TAG_NAME navui:SingleLevelMenu}&gt; jsp element.
 */
public abstract class Menu extends AdministeredBackableControl
                           implements ILocalizableControl
{
    /** The LEFT constant. */
    public static final String LEFT = "left";

    /** The CENTER constant. */
    public static final String CENTER = "center";

    /** The RIGHT constant. */
    public static final String RIGHT = "right";

    /**
     * Default tag name. BookPresentationContext.getMenuPresentationContext looks menus up under
     * this same string.
     */
    private static final String TAG_NAME = "page:menu";

    private String mAlign;

    /**
     * The parent book
     */
    private Book mParentBook;

    /**
     * Title and description can come from jsp attributes.
     */
    private String title;

    /**
     * Title and description can come from jsp attributes.
     */
    private String description;

    /**
     * Resource bundle for l10n
     */
    private ResourceBundle bundle;

    /**
     * Title key
     */
    private String titleKey;

    /**
     * Description key
     */
    private String descriptionKey;

    /**
     * Localization bundle name
     */
    private String localizationBundle;

    /**
     * Default constructor for abstract class
     *
     * @param skeletonURL
     *            the skeleton URL
     */
    public Menu(String skeletonURL)
    {
        this(skeletonURL, TAG_NAME);
    }

    /**
     * Default constructor for abstract class
     *
     * @param skeletonURL
     *            the skeleton URL
     * @param tagName
     *            the tag name
     */
    public Menu(String skeletonURL, String tagName)
    {
        super(skeletonURL, tagName);

        // Every menu starts CENTER-aligned until setAlign is called.
        setAlign(CENTER);
    }

    /**
     * Initialize this as a sub-control of book
     */
    protected void init()
    {
        // Localization is applied before the base class initialization runs.
        LocalizationControlHelper.localize(this);
        super.init();
        
        // This component must be the child of a book.
        this.getBook();
        // getBook() above is called for its side effect of caching mParentBook. With no Book
        // ancestor that field stays null and this line throws NullPointerException.
        mParentBook.setMenu(this);
    }

    /**
     * Gets the uniqueId of this Menu control.  For Menu's, the uniqueId 
     * defaults to the definition label.
     * @return this Menu control's uniqueId
     */
    public String getUniqueId()
    {
        // Fallback order: the uniqueId from the base class, then the definition label, then a
        // generated id.
        super.getUniqueId();
        if (uniqueId == null)
        {
            uniqueId = getDefinitionLabel();
            if (uniqueId == null)
            {
                createUniqueId();
            }
        }
        
        return uniqueId;
    }

     /**
     * Returns alignment
     *
     * @return one of LEFT, CENTER, RIGHT
     */
    public String getAlign()
    {
        return mAlign;
    }

    /**
     * Sets alignment
     *
     * @param align
     *            The alignment to set (LEFT, CENTER, or RIGHT)
     */
    public void setAlign(String align)
    {
        // No check is made, so any string is stored, not only LEFT, CENTER or RIGHT.
        mAlign = align;
    }

    /**
     * Returns the title.
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title.
     * @param title
     *            the title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Returns the description.
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description.
     * @param description
     *            the description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * This method does nothing; this property is effectively read-only.
     *
     * @param thumbnailUri thumbnail uri of the menu
     */
    public void setThumbnailUri(String thumbnailUri)
    {
    }

    /**
     * This will only work if the Menu is a child of a Book.
     * @return the parent book control
     */
    public Book getBook()
    {
        // Just return the cached book if non-null
        if (mParentBook == null)
        {
            // Walk up the control tree looking for the nearest Book
            UIControl testControl;
            // Walks parent links up to the nearest Book, stopping at the root. A found Book is
            // cached. When none is found the field stays null and the walk repeats on every call.
            for (UIControl uiControl = this; (testControl = uiControl.getParent()) != null;uiControl = testControl)
            {
                if (testControl instanceof Book)
                {
                    mParentBook = (Book)testControl;
                    break;
                }
            }
        }
        return mParentBook;
    }

    /**
     * Instantiate and return a Menu presentation context.
     */
    public MenuPresentationContext getPresentationContext()
    {
        // Builds a new context on every call; nothing is cached here.
        return new MenuPresentationContext(this);
    }

    /**
     * Creates the BackingContext associated with this component.
     *
     * @param req The current request object.
     * @return A BackingContext instance for this component.
     */
    public MenuBackingContext createBackingContext(HttpServletRequest req)
    {
        return new MenuBackingContext(this);
    }

    /**
     * Overridden to add MarkupName to DiscContext.
     */
    public DiscContext getDiscContext()
    {
        // Adds this menu's markupName so it travels with the disc context.
        DiscContext discContext = super.getDiscContext();

        // store this menu's markupName
        discContext.addProperty("markupName", getMarkupName());

        return discContext;
    }

     /**
      * Returns the titleKey
      * @return title key
      */
    public String getTitleKey()
    {
        return titleKey;
    }

    /**
     * Returns descriptionKey
      * @return descriptionKey
      */
    public String getDescriptionKey()
    {
        return descriptionKey;
    }

    /**
      * Returns the name of the localizationBundle to use
      * @return localizationBundle
      */
    public String getLocalizationBundle()
    {
        return localizationBundle;
    }

    /**
     * Returns the resource bundle for l10n, or null if it is not yet set.
     *
     * @return the resource bundle
     */
    public ResourceBundle getBundle()
    {
        return bundle;
    }

    /**
     * Sets the resource bundle for l10n
     * @param bundle resource bundle for l10n
     */
    public void setBundle(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    /**
       * @param titleKey
       *            the titleKey to set
       */
    public void setTitleKey(String titleKey)
    {
        this.titleKey = titleKey;
    }

    /**
       * @param descriptionKey
       *            the descriptionKey to set
       */
    public void setDescriptionKey(String descriptionKey)
    {
        this.descriptionKey = descriptionKey;
    }

    /**
      * @param localizationBundle
      *          the localizationBundle to set
      */
    public void setLocalizationBundle(String localizationBundle)
    {
        this.localizationBundle = localizationBundle;
    }
}
