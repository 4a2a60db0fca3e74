/*
 * Meta node for a page. During tree initialization it reads its hidden flag, finds the book it
 * belongs to, builds the PrunedPage control that stands for it and registers that control with the
 * book. Child windows reach the page through addWindow and are then searched by label through the
 * WindowList. Because MetaUIControl.init runs a parent's init before its children's, a parent
 * page's PrunedPage already exists when a nested page or portlet asks for it.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PrunedPage;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.WindowList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MetaPage extends MetaWindow
{
    private static final String HIDDEN_ATTRIBUTE = "hidden";

    // child pages, portlets and books
    private WindowList windowList = new WindowList(10);
    private PrunedPage prunedPage;

    private MetaBook parentBook;
    boolean hidden = false;

    public MetaPage(Class controlClass)
    {
        super(controlClass);
    }

    public void init()
    {
        super.init();

        // check for hidden
        String hiddenValue = getPropertyValue(HIDDEN_ATTRIBUTE);
        // Case-insensitive: "TRUE" or "True" hides the page; an absent value or any other value
        // leaves it visible.
        if (hiddenValue != null && hiddenValue.toLowerCase().equals("true")) {
            hidden = true;
        }

        MetaUIControl node = this;
        MetaUIControl parent;
        // Walks up the ancestors and takes the nearest MetaBook. Meeting a MetaPage first stops
        // the walk with parentBook left null, so a page registers only with a book reached without
        // crossing another page.
        while ( (parent = node.getParent()) != null ) {
            if (parent instanceof MetaBook) {
                parentBook = (MetaBook)parent;
                break;
            }
            else if (parent instanceof MetaPage) {
                break;
            }

            node = parent;
        }

        // build PrunedPage ui control
        if ( getParentPage() != null ) {
            // The parent page's PrunedPage is already built because the parent's init ran first; a
            // page with no parent page gets null.
            prunedPage = new PrunedPage(this, getParentPage().getPageControl());
        }
        else {
            prunedPage = new PrunedPage(this, null);
        }

        // Runs after prunedPage is built, since getUIControl returns that field.
        if (parentBook != null) {
            // register this page with its parent book
            parentBook.addPage((IPage)getUIControl());
        }
    }

    public void addWindow(IWindow window)
    {
        windowList.addWindow(window);
    }


    public String getLabel()
    {
        // pages use definition labels, portlets have instance labels
        return getDefinitionLabel();
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public IPage getPageRecursive(String label)
    {
        return windowList.getPageRecursive(label);
    }

    public IBook getBookRecursive(String label)
    {
        return windowList.getBookRecursive(label);
    }

    public IPortlet getPortletRecursive(String label)
    {
        // A null label returns null at once instead of being searched.
        if ( label == null ) return null;

        return windowList.getPortletRecursive(label);
    }

    public List<IPortlet> getPortletsRecursive(String _definitionLabel)
    {
        return windowList.getPortletsRecursive(_definitionLabel);
    }

    public List<IWindow> getEntitledChildWindows(HttpServletRequest request)
    {
        return windowList.getEntitledWindows(request);
    }

    /**
     * Requires a parent book; with none, parentBook is null and this throws NullPointerException.
     */
    public IBook getBook()
    {
        return (IBook)parentBook.getUIControl();
    }


    public IWindow getUIControl()
    {
        return prunedPage;
    }

    public PrunedPage getPageControl()
    {
        return (PrunedPage)getUIControl();
    }

    public String getUniqueIdPrefix()
    {
        return "e_";
    }
}
