package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.AdministeredControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.page.Book;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This control wraps the {@link Head} and {@link Body} controls. It is assigned to the
 * parent {@link Desktop} via {@link Desktop#setShell} during initialization.
 * 
 * The following methods can be used to get access to the Shell's child controls:
 * <ul>
 *   <li> {@link #getHead()}
 *   <li> {@link #getBody()}
 *   <li> {@link #getBook()}
 * </ul>
 * 
 * Some useful methods of the
 * {@link ShellPresentationContext ShellPresentationContext} for this Control are:
 * <ul>
 *   <li> {@link ShellPresentationContext#getHeadPresentationContext() getHeadPresentationContext()}
 *   <li> {@link ShellPresentationContext#getBodyPresentationContext() getBodyPresentationContext()}
 * </ul>
 * 
 * <h3>Control Mark-Up</h3>
 * This control's name is <b>application:shell</b>.
 */
public class Shell extends AdministeredControl implements ILocalizableControl {
	
	/**
	 * The default URL for this skeleton: "shell.jsp"
	 */
	private static final String DEFAULT_SKELETON_URL = "shell.jsp";

	/**
     * The markup name of this control
     */
    private static final String TAG_NAME = "application:shell";
    
    /**
     * Title, description and thumbnail start as null, and their getters return null until a setter
     * is called.
     */
    private String title = null;
    private String description = null;
    private String thumbnailUri = null;
	private ResourceBundle bundle;
	private String titleKey;
	private String descriptionKey;
	private String localizationBundle;
	/**
	 * Holds the result of the search in getBook; setBook replaces it directly, and setting it to
	 * null makes the next getBook search again.
	 */
	private Book book;

	/**
     * Creates a <code>Shell</code> object using the default skeleton URL and markup name.
     */
    public Shell() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /**
     * Initializes control and registers it with its Desktop, if any.
     */
    protected void init() {
        // Registration with the Desktop happens after the superclass init. A shell with no Desktop
        // is left unregistered and does not fail.
        super.init();
        Desktop desktop = getDesktop();
        if (desktop != null) {
            desktop.setShell(this);
        }
    }

	/**
     * This control uses a ShellPresentationContext so that the top-level outlets <code>head</code>
     * and <code>body</code> can be exposed to the skeleton
     */
    public PresentationContext getPresentationContext() {
        // A new context is created on every call; this method does not cache it.
        return new ShellPresentationContext(this);
    }

    /**
     * Returns the DiscContext of the superclass with the markupName property added.
     * 
     * @return a context with information describing the current state of the control
     */
    public DiscContext getDiscContext(){
    	// The returned context keeps everything the superclass put in it and also carries
    	// markupName.
    	DiscContext c = super.getDiscContext();
    	c.addProperty("markupName", getMarkupName());
    	return c;
    }

    /**
     * Returns the title for the page.
     * @return the shell title
     */
	public String getTitle() {
		return title;
	}

    /**
     * Sets the title for the page.
     * @param newTitle the new shell title
     */
	public void setTitle(String newTitle) {
		title = newTitle;
	}

	/**
     * Returns this control's <code>description</code>.
     * @return the shell's description
     */
	public String getDescription() {
		return description;
	}

	/**
     * Sets the description of the page.
     * @param newDescription the new description of the shell
     */
	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Returns the path to the thumbnail image for this page.
	 * @return the image file path
	 */
	public String getThumbnailUri() {
		return thumbnailUri;
	}

	/**
	 * Sets the path to the thumbnail image for this page.
	 * @param newThumbnailUri the thumbnail image filename
	 */
	public void setThumbnailUri(String newThumbnailUri) {
		thumbnailUri = newThumbnailUri;
	}
	
	/**
	 * Returns the contained Head control, if one exists.
	 * @return the contained Head control, if it exists
	 */
	public Head getHead() {
        // Only direct children are checked. The first Head in child order wins, a Head nested
        // deeper is never found, and null is returned when there is none.
        for (Iterator it = getChildren(); it.hasNext();) {
            UIControl child = (UIControl)it.next();
            if (child instanceof Head) {
                return (Head)child;
            }
        }
        return null;
    }

	/**
	 * Returns the contained Body control, if one exists.
	 * @return the contained Body control, if it exists
	 */
	public Body getBody() {
        // Same rule as getHead: only direct children, first match wins, null when absent.
        for (Iterator it = getChildren(); it.hasNext();) {
            UIControl child = (UIControl)it.next();
            if (child instanceof Body) {
                return (Body)child;
            }
        }
        return null;
    }

    /**
     * Convenience method to quickly access the nested {@link Book} control.
     * @return the nested book control
     */
    public Book getBook() {
    	// Only a non-null result is kept. If no Book exists yet, every call searches the tree
    	// again until one appears.
    	if (book == null) {
    		Body body = getBody();
    		if (body != null) {
    			book = getBookRecursive(body);
    		}
    	}
    	return book;
    }

    /**
     * Depth-first, pre-order search that returns the first Book in tree order. Each child is
     * checked and then its subtree, before moving to the next sibling. Nothing below a found Book
     * is searched.
     */
    private Book getBookRecursive(UIControl parent) {
    	Iterator it = parent.getChildren();
    	while(it.hasNext()) {
    		UIControl child = (UIControl)it.next();
    		if (child instanceof Book) {
    			return (Book)child;
    		}
    		Book book = getBookRecursive(child);
    		if (book != null) {
    			return book;
    		}
    	}
    	return null;
    }

    /**
     * Sets the {@link Book} attribute of the Shell control.
     * @param book the book instance
     */
    public void setBook(Book book) {
    	this.book = book;
    }

	/**
	 * The key and bundle accessors are plain fields; nothing in this class resolves the keys
	 * against the bundle.
	 */
	public String getTitleKey() {
		return this.titleKey;
	}

	public String getDescriptionKey() {
		return this.descriptionKey;
	}

	public String getLocalizationBundle() {
		return this.localizationBundle;
	}

	public ResourceBundle getBundle() {
		return this.bundle;
	}
	
	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}
	
	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}
	
	public void setDescriptionKey(String descriptionKey) {
		this.descriptionKey = descriptionKey;
	}
	
	public void setLocalizationBundle(String localizationBundle) {
		this.localizationBundle = localizationBundle;
	}

}
