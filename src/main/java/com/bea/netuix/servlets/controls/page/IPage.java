package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An IPage interface defines common properties for {@link
 * Page} and {@link Book} components.
 *
 */
public interface IPage extends IWindow
{
    /**
     * Returns true if the page is "hidden".  Hidden means that
     * the page exists (and can be found with getChild) but it
     * should not be included in the page list when rendered.
     * This allows the partent to choose a different page to
     * render, without entirely removing this page from the UI.
     */
    boolean isHidden();

    /**
     * Returns the unique id - a special id that attempts to identify
     * documents instead of views.
     */
    String getUniqueId();

    /**
     * Gets d a descendent IPage node scattered (recursively) throughout
     * the book.
     */
    IPage getPageRecursive(String definitionLabel);

    /**
     * Gets a descendent book node scattered (recursively) throughout
     * the book.
     */
    IBook getBookRecursive(String definitionLabel);

    /**
     * Gets a descendent portlet node scattered (recursively) throughout
     * the book.
     */
    IPortlet getPortletRecursive(String definitionLabel);

    /**
     * Gets a descendent portlet nodes scattered (recursively) through
     * the book.
     */
    List<IPortlet> getPortletsRecursive(String definitionLabel);

    /**
     * Returns a list of the entitled child objects in the book
     * @param req incoming HttpServletRequest
     */
    List<IWindow> getEntitledChildWindows(HttpServletRequest req);

    /**
     * Returns the parential Book for this page, null if not contained
     * by a book.
     */
    IBook getBook();
}
