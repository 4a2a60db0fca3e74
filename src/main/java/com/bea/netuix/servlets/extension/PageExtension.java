package com.bea.netuix.servlets.extension;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.ControlTreeRoot;
import com.bea.netuix.nf.factories.ControlTreeFactory;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.content.PortletInstance;
import com.bea.netuix.servlets.controls.layout.Layout;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.manager.SingleFileProcessor;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

/**
 * A portlet or a book to add to a placeholder of one or more parent pages. layoutLocation picks
 * the placeholder of the page's layout (0 is the first) and placeholderPosition the place among
 * that placeholder's children (0 puts it first; a position past the end appends).
 */
public class PageExtension {

    private static final Debug debug = Debug.getInstance(PageExtension.class);

    /**
     * This always holds exactly one label, the page given to the constructor.
     */
    private String[] parentPageLabels;
    /**
     * A negative layoutLocation adds nothing. A negative placeholderPosition counts as 0.
     */
    private short layoutLocation;
    private short placeholderPosition;
    private BookExtensionContent bookExtensionContent;
    private PortletExtensionContent portletExtensionContent;

    /**
     * pageDefinitionLabel is the definition label of the page to add to. Exactly one of the two
     * contents is expected; with neither set the extension adds nothing.
     */
    public PageExtension(String pageDefinitionLabel,
                         short layoutLocation,
                         short placeholderPosition,
                         BookExtensionContent bookExtensionContent,
                         PortletExtensionContent portletExtensionContent) {
        // The array is built here, so callers of getParentPageLabels always get one element.
        this.parentPageLabels = new String[] { pageDefinitionLabel };
        this.layoutLocation = layoutLocation;
        this.placeholderPosition = placeholderPosition;
        this.bookExtensionContent = bookExtensionContent;
        this.portletExtensionContent = portletExtensionContent;
    }

    /**
     * Puts the extension's portlet (as a portlet instance of its portlet file) or book (read from
     * its file) into the chosen placeholder of the page's layout. A page without a layout, or
     * without that placeholder, is logged and left unchanged.
     */
    public void insertExtension(MetaUIControl parentPage, SAXParser saxParser) {
        // This is only checked when assertions are enabled. Otherwise a non-page parent is
        // searched for a layout like any other control.
        assert parentPage.getControlClass() == Page.class :
                "parent control class should have been Page; found " + parentPage.getControlClass();

        // The URI is looked up first so that every error log below can name the file. It is null
        // for an extension without content.
        String uri = getContentUri();
        // This takes the first Layout subclass found anywhere under the page.
        MetaUIControl layout = parentPage.findSubclassedChildRecursive(Layout.class);
        if (layout == null) {
            if (debug.ON) debug.out("No layout in page " + parentPage.getPropertyValue("definitionLabel"));
            NetUIxLoggerFactory.getLogger().errorLoadingExtension(uri);
            return;
        }

        List<MetaUIControl> placeholders = new ArrayList<MetaUIControl>();
        // Locations follow document order, e.g. placeholders A then B are locations 0 and 1.
        collectPlaceholders(layout, placeholders);
        // An out-of-range location, negative values included, logs an error and leaves the page
        // unchanged.
        if (layoutLocation < 0 || layoutLocation >= placeholders.size()) {
            if (debug.ON) debug.out("Layout location " + layoutLocation + " not found; the page has "
                    + placeholders.size() + " placeholders");
            NetUIxLoggerFactory.getLogger().errorLoadingExtension(uri);
            return;
        }
        MetaUIControl placeholder = placeholders.get(layoutLocation);

        MetaUIControl newChild;
        // When both contents are set, the portlet is used and the book is ignored.
        if (portletExtensionContent != null) {
            newChild = createPortletInstance();
        } else if (bookExtensionContent != null) {
            try {
                // The book file is read into a control tree of its own, using the caller's parser.
                ControlTreeFactory ctf =
                    SingleFileProcessor.getInstance().getControlFactoryFromFileWithoutCaching(uri, saxParser);
                MetaUIControl root = ctf.getMetaRoot();
                assert root.getControlClass() == ControlTreeRoot.class : "Unrecognized root class for page extension: " + root.getControlClass();
                // the book is the control immediately under the new root
                newChild = root.getChildren().isEmpty() ? null : root.getChildren().get(0);
            } catch (IOException e) {
                // On a read failure the page is left unchanged.
                NetUIxLoggerFactory.getLogger().errorLoadingExtensions2(uri, e);
                return;
            }
        } else {
            // An extension with no content is only noted in the debug output, with no error log.
            if (debug.ON) debug.out("Page extension without content for page " + parentPage.getPropertyValue("definitionLabel"));
            return;
        }
        // A book file whose root has no children gives no child, and this is logged like a missing
        // layout.
        if (newChild == null) {
            NetUIxLoggerFactory.getLogger().errorLoadingExtension(uri);
            return;
        }

        // This clamps the position to the range 0 to the child count. With 3 children, -2 inserts
        // first and 10 appends at index 3.
        int position = Math.min(Math.max(placeholderPosition, 0), placeholder.getChildren().size());
        if (debug.ON) debug.out("Adding " + uri + " to placeholder " + layoutLocation + " at " + position);
        placeholder.addChild(position, newChild);
    }

    /**
     * The placeholders of a layout in document order; the windows inside them are not searched.
     */
    private static void collectPlaceholders(MetaUIControl node, List<MetaUIControl> placeholders) {
        // Recursion stops at each placeholder, so placeholders nested inside one are neither
        // counted nor numbered.
        for (MetaUIControl child : node.getChildren()) {
            if (Placeholder.class.isAssignableFrom(child.getControlClass())) {
                placeholders.add(child);
            } else {
                collectPlaceholders(child, placeholders);
            }
        }
    }

    /**
     * Null values add no property.
     */
    private MetaUIControl createPortletInstance() {
        PortletExtensionContent pec = portletExtensionContent;
        MetaUIControl instance = MetaUIControl.createMetaUIControl(PortletInstance.class);
        instance.addProperty("contentUri", pec.getContentUri());
        if (pec.getTitle() != null)
            instance.addProperty("title", pec.getTitle());
        if (pec.getOrientation() != null)
            instance.addProperty("orientation", pec.getOrientation());
        // false is the schema default, so only true overrides the portlet's own setting
        if (pec.isDefaultMinimized())
            instance.addProperty("defaultMinimized", "true");
        if (pec.getInstanceLabel() != null)
            instance.addProperty("instanceLabel", pec.getInstanceLabel());
        // The value is stored under the property name disabledClassifications.
        if (pec.getDisableClassifications() != null)
            instance.addProperty("disabledClassifications", pec.getDisableClassifications());
        if (pec.getEnabledClassifications() != null)
            instance.addProperty("enabledClassifications", pec.getEnabledClassifications());
        return instance;
    }

    /**
     * The portlet is checked first, in the same order insertExtension uses to build the child.
     */
    private String getContentUri() {
        if (portletExtensionContent != null)
            return portletExtensionContent.getContentUri();
        if (bookExtensionContent != null)
            return bookExtensionContent.getContentUri();
        return null;
    }

    /**
     * This returns the internal array, not a copy.
     */
    public String[] getParentPageLabels() {
        return parentPageLabels;
    }
}
