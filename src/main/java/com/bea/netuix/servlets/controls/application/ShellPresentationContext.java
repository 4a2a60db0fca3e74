package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>ShellPresentationContext</code> class provides
 * methods for accessing the presentation contexts of the <code>head</code>,
 * <code>body</code> and <code>book</code> children of the {@link Shell} control.
 * 
 * <h3>Example:</h3>
 * The following will include the page content
 * <pre>
 * &lt;% 
 *	ShellPresentationContext shellContext = ShellPresentationContext.getShellPresentationContext(request);
 *	
 *	// include the page content
 *	BodyPresentationContext bodyContext = shellContext.getBodyPresentationContext();
 *	out.println(bodyContext.getMarkup(context));
 * %&gt; 
 * </pre>
 * 
 * <h3>Properties:</h3>
 * None
 */
public class ShellPresentationContext extends PresentationContext {

	/**
	 * The class name is the request lookup key. getShellPresentationContext and getContextKey must
	 * both use it so that a stored context can be found again.
	 */
	protected static final String CLASS_NAME = ShellPresentationContext.class.getName();

        /**
         * This protected constructor allows creation of ShellPresentationContext objects.
         * @param shell the <code>Shell</code> control bound to this context
         */
	protected ShellPresentationContext(Shell shell) {
		super(shell);
	}
	
	public static ShellPresentationContext getShellPresentationContext(HttpServletRequest request){
		// The lookup result is cast directly, so whatever is stored under CLASS_NAME must be a
		// ShellPresentationContext.
		return (ShellPresentationContext)ControlContext.getContextFromRequest(CLASS_NAME, request);
	}

	/**
	 * Returns the presentation context of the nested
	 * {@link com.bea.netuix.servlets.controls.page.Book}, found via
	 * {@link com.bea.netuix.servlets.controls.application.Shell#getBook}.
	 * 
	 * @return the <code>BookPresentationContext</code> object for the <code>Book</code>, or null if there is none.
	 */
	public BookPresentationContext getBookPresentationContext() {
		// Shell.getBook finds the Book at any depth below the Body, not only as a direct child,
		// and caches it on the shell.
		Book book = ((Shell)getControl()).getBook();
		// Returns the Book's cached context, not a new one as Shell.getPresentationContext
		// creates.
		if(book != null) return (BookPresentationContext)book.getCachedPresentationContext();
		else return null;
	}
	
    /**
     * Returns the presentation context of the {@link Head} child of the shell.
     * @return the <code>HeadPresentationContext</code>, or null if there is no head
     */
	public HeadPresentationContext getHeadPresentationContext() {
		Head head = ((Shell)getControl()).getHead();
		if(head != null) return (HeadPresentationContext)head.getCachedPresentationContext();
		else return null;
	}
	
	/**
	 * Returns the presentation context of the {@link Body} child of the shell.
	 * @return the <code>BodyPresentationContext</code>, or null if there is no body
	 */
	public BodyPresentationContext getBodyPresentationContext() {
		Body body = ((Shell)getControl()).getBody();
		if(body != null) return (BodyPresentationContext)body.getCachedPresentationContext();
		else return null;
	}

	/**
	 * Must equal the key used in getShellPresentationContext, or stored contexts cannot be
	 * retrieved.
	 */
	protected String getContextKey() {
		return CLASS_NAME;
	}

}
