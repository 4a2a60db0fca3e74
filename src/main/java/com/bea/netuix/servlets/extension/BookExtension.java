/*
 * Holds where a page extension goes inside a book, and splices that page into the book's control
 * tree. The constructors record the parent book labels, the label of the page to position against,
 * and the content to load. The proximity starts as append and can be changed by short code or by
 * action string. insertExtension parses the content URI into a new page, then scans the book's
 * Content children for a Page whose definitionLabel matches locationLabel. It then appends the new
 * page after that page, inserts it before, or replaces it. If no page matches, the new page goes
 * at the end.
 */
package com.bea.netuix.servlets.extension;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.ControlTreeRoot;
import com.bea.netuix.nf.factories.ControlTreeFactory;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.netuix.servlets.manager.SingleFileProcessor;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.SAXParser;

public class BookExtension
{

    private static final Debug debug = Debug.getInstance(BookExtension.class);

    /**
     * Placement codes read by insertExtension: INSERT puts the new page at the matched page's
     * index, APPEND puts it one past, and REPLACE overwrites it.
     */
    public static final short INSERT = 1;
    public static final short APPEND = 2;
    public static final short REPLACE = 3;
    private static final String INSERT_STR = "insert";
    private static final String APPEND_STR = "append";
    private static final String REPLACE_STR = "replace";

    /**
     * Defaults to APPEND, so an extension whose descriptor gives no action lands right after the
     * matched page.
     */
    private short proximity = APPEND;
    private String[] parentBookLabels;
    private String locationLabel;
    private PageExtensionContent pageExtensionContent;


    /*
     * bookDefinitionLabel is the label for a parent book to add a page to.
     * locationLabel is the definition label of the existing page the new
     * page is placed relative to.
     */
    public BookExtension(String bookDefinitionLabel,
                         String locationLabel,
                         PageExtensionContent pageExtensionContent) {

        this.pageExtensionContent = pageExtensionContent;
        // Wraps the single label in a one-element array, so getParentBookLabels behaves the same
        // for both constructors.
        this.parentBookLabels = new String[1];
        this.parentBookLabels[0] = bookDefinitionLabel;
        this.locationLabel = locationLabel;

    }
    public BookExtension(String[] bookDefinitionLabels,
                         String locationLabel,
                         PageExtensionContent pageExtensionContent) {

        this.pageExtensionContent = pageExtensionContent;
        this.parentBookLabels = bookDefinitionLabels;
        this.locationLabel = locationLabel;

    }

    public void insertExtension(MetaUIControl parentBook, SAXParser saxParser) {
        assert parentBook.getControlClass() == Book.class :
                "parent control class should have been Book; found " + parentBook.getControlClass();

        // The existing pages are the children of the book's Content control, and new pages are
        // added there as well.
        MetaUIControl content = parentBook.findChildRecursive(Content.class);
        List<MetaUIControl> pages = content.getChildren();
        boolean found = false;

        String uri = pageExtensionContent.getContentUri();
        MetaUIControl newPage = null;
        try {
            ControlTreeFactory ctf =
                SingleFileProcessor.getInstance().getControlFactoryFromFileWithoutCaching(uri, saxParser);
            MetaUIControl root = ctf.getMetaRoot();
            assert root.getControlClass() == ControlTreeRoot.class : "Unrecognized root class for book extension: " + root.getControlClass();
            // newPage is the control immediately under the new root
            newPage = (MetaUIControl) root.getChildren().get(0);
        } catch (IOException e) {
            NetUIxLoggerFactory.getLogger().errorLoadingExtensions2(pageExtensionContent.getContentUri(), e);
            return;
        } 
        // Guards the case where the root parsed without error but gave no page; the extension is
        // logged and skipped, and the book is left untouched.
        if (newPage == null) {
            NetUIxLoggerFactory.getLogger().errorLoadingExtension(pageExtensionContent.getContentUri());
            return;
        }

        // Starts at -1 and is incremented before any check, so it always equals the index of the
        // current child, counting non-Page children too; with children [Page A, Portlet X, Page B]
        // and locationLabel "B", the loop ends with location 2.
        int location = -1;
        for (MetaUIControl page : pages)
        {
            ++location;
            if( page.getControlClass() != Page.class ) continue; // if it's not a page, no where to insert
            String definitionLabel = page.getPropertyValue("definitionLabel");
            if( definitionLabel.equals(locationLabel) )
            {
                found = true;
                break;
            }
        }

        // A null or unmatched locationLabel lands here, because equals never matches null; the
        // page is then added after every existing child.
        if (!found) {
            if (debug.ON) debug.out("locationLabel: " +getLocationLabel() + " not found.  Appending the extension.  ");
            content.addChild(newPage);

        } else {
            if (debug.ON) debug.out("locationLabel: " +getLocationLabel());
            if (debug.ON) debug.out("location: " + location);
            if (debug.ON) debug.out("proximity: " + getProximity());
            // When a match is found, location is at least 0. For a match at 2, APPEND adds at 3
            // (just after it), INSERT adds at 2 and shifts the old page to 3, and REPLACE puts the
            // new page in slot 2 in place of the old one.
            if( (proximity == APPEND) || (location < 0) )
            {
                ++location;
                content.addChild(location, newPage);
            }
            else if( proximity == INSERT )
            {
                content.addChild(location, newPage);
            }
            else if( proximity == REPLACE )
            {
                content.setChild(location, newPage);
            }
        }

    }

    public String[] getParentBookLabels() {
        return parentBookLabels;
    }

    public short getProximity() {
        return proximity;
    }

    public void setProximity(short proximity) {
        this.proximity = proximity;
    }
    /**
     * Matching ignores case, so "Insert" and "INSERT" both give INSERT; any other string, null
     * included, is only logged and proximity keeps its earlier value.
     */
    public void setProximity(String action) {
        if( INSERT_STR.equalsIgnoreCase(action) )
            proximity = INSERT;
        else if( REPLACE_STR.equalsIgnoreCase(action) )
            proximity = REPLACE;
        else if( APPEND_STR.equalsIgnoreCase(action) )
            proximity = APPEND;
        else
            NetUIxLoggerFactory.getLogger().unrecognizedProximityAttribute( action );
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    public void setLocationLabel(String locationLabel) {
        this.locationLabel = locationLabel;
    }

}
