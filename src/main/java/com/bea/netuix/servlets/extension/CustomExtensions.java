/*
 * Singleton registry of portal extensions read from netuix-extension XML descriptors under
 * WEB-INF. loadDescriptor collects the matching descriptor paths, opens every resource URL for
 * each one, and passes each stream to loadConfig. loadConfig parses the stream with XMLBeans,
 * builds BookExtension, PageExtension and DesktopExtension objects, and registers them on the
 * single instance. The book and page maps are keyed by portal file name joined to a parent
 * definition label; the desktop map is keyed by portal file name alone. No method here removes
 * entries, so calling loadDescriptor twice registers each extension twice.
 */
package com.bea.netuix.servlets.extension;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.types.netuix_config.BookContentDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.BookExtensionDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.BookInsertionPointDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.BookLocationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.DesktopExtensionDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.LookAndFeelContentDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.PageContentDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.PageExtensionDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.PageInsertionPointDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.PageLocationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.PortletContentDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.TitlebarButtonOrderButtonType;
import com.bea.netuix.servlets.manager.types.netuix_config.TitlebarButtonOrderOtherButtonsType;
import com.bea.netuix.servlets.manager.types.netuix_config.WeblogicPortalExtensionDocument;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.util.Closer;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

public class CustomExtensions 
{

    /**
     * Extra descriptors must live directly in the extensions directory, and their names must start
     * with this prefix; for example /WEB-INF/extensions/netuix-extension-sales.xml.
     */
    private static final String NETUIX_EXTENSION_FILE_PREFIX = "/WEB-INF/extensions/netuix-extension";
    private static final String NETUIX_EXTENSION_FILE = "/WEB-INF/netuix-extension.xml";

    protected static Debug debug = Debug.getInstance(CustomExtensions.class);

    /**
     * Key is portalFileName + label with no separator; for example "main.portal" plus "book1"
     * gives "main.portalbook1". Each list keeps extensions in registration order.
     */
    private HashMap<String,ArrayList<BookExtension>> bookExtensions;
    private HashMap<String,ArrayList<PageExtension>> pageExtensions;
    private HashMap<String,ArrayList<DesktopExtension>> desktopExtensions;

    /**
     * Collects every portal file name passed to an add method, with duplicates collapsed by the
     * set.
     */
    private HashSet<String> portalsWithExtensions = new HashSet<String>();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and loadConfig can
     * register into it straight away.
     */
    private static CustomExtensions instance = new CustomExtensions();

    /**
     * CustomExtensions cannot be instantiated, use getInstance.
     */
    private CustomExtensions() 
    {
    }

    public static CustomExtensions getInstance()
    {
        return instance;
    }

    /**
     * Returns null both before any book extension has been registered and when the key has no
     * entries, so callers must check for null rather than for an empty list.
     */
    public List<BookExtension> getBookExtensions(String portalFileName, String bookDefinitionLabel) {
        if( bookExtensions == null ) 
        {
            return null;
        }
        if (debug.ON)
        {
            List<BookExtension> list = bookExtensions.get(portalFileName + bookDefinitionLabel);
            if (list != null) {
                debug.out("Returning " + list.size() + " extension for portal [" + portalFileName + "] and " +
                        "book definition label [" + bookDefinitionLabel + ']');
            }
        }
        return bookExtensions.get(portalFileName + bookDefinitionLabel);
    }

    public List<PageExtension> getPageExtensions(String portalFileName, String pageDefinitionLabel) {
        if( pageExtensions == null )
        {
            return null;
        }
        if (debug.ON)
        {
            List<PageExtension> list = pageExtensions.get(portalFileName + pageDefinitionLabel);
            if (list != null) {
                debug.out("Returning " + list.size() + " extension for portal [" + portalFileName + "] and " +
                        "page definition label [" + pageDefinitionLabel + ']');
            }
        }
        return pageExtensions.get(portalFileName + pageDefinitionLabel);
    }

    /**
     * Same null contract as the book and page lookups, keyed by portal file name only.
     */
    public List<DesktopExtension> getDesktopExtensions(String portalFileName) {
        if( desktopExtensions == null ) 
        {
            return null;
        }
        return desktopExtensions.get(portalFileName);
    }

    /**
     * A BookExtension with several parent labels is appended to each label's list, so one object
     * is shared by several books.
     */
    private void addBookExtension(String portalFileName, BookExtension bookExtension) 
    {
        portalsWithExtensions.add(portalFileName);

        String[] parentBookLabels = bookExtension.getParentBookLabels();
        for (int i = 0; i < parentBookLabels.length; i++)
        {
            String label = parentBookLabels[i];
            // Calls the no-arg getter rather than reading the field, because the getter creates
            // the map when it is still null; the put on the field two lines below relies on this.
            ArrayList<BookExtension> bookExtensionList = getBookExtensions().get(portalFileName + label);
            if (bookExtensionList == null)
            {
                bookExtensionList = new ArrayList<BookExtension>(2);
            }
            bookExtensionList.add(bookExtension);
            // Putting the same list back is harmless when it already existed, and it stores the
            // list when it is new.
            bookExtensions.put(portalFileName + label, bookExtensionList);
        }
    }

    private void addPageExtension(String portalFileName, PageExtension pageExtension) 
    {
        portalsWithExtensions.add(portalFileName);

        String[] parentPageLabels = pageExtension.getParentPageLabels();
        for (int i = 0; i < parentPageLabels.length; i++)
        {
            if (debug.ON) debug.out("Adding Page Extension: " + parentPageLabels[i]);
            String label = parentPageLabels[i];
            ArrayList<PageExtension> pageExtensionList = getPageExtensions().get(portalFileName + label);
            if (pageExtensionList == null) {
                pageExtensionList = new ArrayList<PageExtension>(2);
            }
            pageExtensionList.add(pageExtension);
            pageExtensions.put(portalFileName + label, pageExtensionList);
        }
    }

    /**
     * Unlike book and page extensions, a desktop extension is listed only under its portal file,
     * since it targets the desktop as a whole.
     */
    private void addDesktopExtension(String portalFile, DesktopExtension desktopExtension)
    {
        portalsWithExtensions.add(portalFile);

        if (desktopExtensions == null)
            desktopExtensions = new HashMap<String,ArrayList<DesktopExtension>>();

        // add to list of extensions for the specified portal file
        ArrayList<DesktopExtension> extsByPortal = desktopExtensions.get(portalFile);
        if (extsByPortal == null)
        {
            extsByPortal = new ArrayList<DesktopExtension>();
            desktopExtensions.put(portalFile, extsByPortal);
        }
        extsByPortal.add(desktopExtension);
    }


    private HashMap<String,ArrayList<BookExtension>> getBookExtensions() {
        if (bookExtensions == null)
            bookExtensions = new HashMap<String,ArrayList<BookExtension>>();
        return bookExtensions;
    }

    private HashMap<String,ArrayList<PageExtension>> getPageExtensions() 
    {
        if (pageExtensions == null)
            pageExtensions = new HashMap<String,ArrayList<PageExtension>>();
        return pageExtensions;
    }

    /**
     * Given a stream load the config
     */
    private static void loadConfig(InputStream stream) throws IOException, XmlException
    {
        // Parse failures throw IOException or XmlException out of this method; loadDescriptor
        // catches them per URL, so a bad descriptor skips only that file.
        WeblogicPortalExtensionDocument.WeblogicPortalExtension portalExtension = WeblogicPortalExtensionDocument.Factory.parse(stream).getWeblogicPortalExtension();
        String portalFileName = portalExtension.getPortalFile();

        // Now we need to parse the individual extensions and add a unique entry for each.
        BookExtensionDocument.BookExtension[] bookExtensions = portalExtension.getBookExtensionArray();
        for (int i = 0; i < bookExtensions.length; i++)
        {
            if (debug.ON) debug.out("Found a book extension");
            BookExtensionDocument.BookExtension bookExtensionDoc = bookExtensions[i];
            String pincFile = null;
            // Book content is checked first, so if both are set, book content wins; if neither
            // gives a URI, the entry is logged and skipped.
            if (bookExtensionDoc.isSetBookContent()) {
                BookContentDocument.BookContent bookContent = bookExtensionDoc.getBookContent();
                pincFile = bookContent.getContentUri();
            } else if (bookExtensionDoc.isSetPageContent()) {
                PageContentDocument.PageContent pageContent = bookExtensionDoc.getPageContent();
                pincFile = pageContent.getContentUri();
            }
            if (pincFile == null) {
                NetUIxLoggerFactory.getLogger().nullContentUriForExtension(portalFileName);
                continue;
            }
            BookLocationDocument.BookLocation bookLocation = bookExtensionDoc.getBookLocation();
            // An extension with no book location is dropped without a log message.
            if (bookLocation != null)
            {
                String pageLabel = null;
                BookInsertionPointDocument.BookInsertionPoint bookInsertionPoint = bookLocation.getBookInsertionPoint();
                // With no insertion point, pageLabel stays null and proximity stays APPEND;
                // BookExtension then matches no page and adds the new page at the end of the book.
                if (bookInsertionPoint != null) {
                    pageLabel = bookInsertionPoint.getPageLabel();
                }
                if (debug.ON) debug.out("PortalFileName: " + portalFileName);
                if (debug.ON) debug.out("Parent Label: " + bookLocation.getParentLabelLocation().getLabel());
                if (debug.ON) debug.out("Page Label: " + pageLabel);
                if (debug.ON) debug.out("Pinc File: " + pincFile);
                BookExtension bookExtension = new BookExtension(bookLocation.getParentLabelLocation().getLabel(),
                                                                pageLabel,
                                                                new PageExtensionContent(pincFile) );
                if (bookInsertionPoint != null) {
                    BookInsertionPointDocument.BookInsertionPoint.Action.Enum action =
                        bookInsertionPoint.getAction();
                    // The enum's string form is passed to the string setter, which maps insert,
                    // append and replace case-insensitively and logs anything else.
                    bookExtension.setProximity(action.toString());
                }
                CustomExtensions.getInstance().addBookExtension(portalFileName, bookExtension);
            }
        }

        PageExtensionDocument.PageExtension[] pageExtensions = portalExtension.getPageExtensionArray();
        for (int i = 0; i < pageExtensions.length; i++)
        {
            if (debug.ON)  debug.out("Found a page extension");
            PageExtensionDocument.PageExtension pageExtension = pageExtensions[i];
            // At most one of these two is set below; if the element has neither book nor portlet
            // content, both reach PageExtension as null.
            BookExtensionContent bookExtensionContent = null;
            PortletExtensionContent portletExtensionContent = null;
            if (pageExtension.isSetBookContent()) {
                BookContentDocument.BookContent pageContent = pageExtension.getBookContent();
                String pincFile = pageContent.getContentUri();
                // Only the book content URI is null-checked here; a portlet content URI is passed
                // on as it is.
                if (pincFile == null)
                {
                    NetUIxLoggerFactory.getLogger().nullContentUriForExtension(portalFileName);
                    continue;
                }
                if (debug.ON) debug.out("Book Content: " + pincFile);
                bookExtensionContent = new BookExtensionContent(pincFile);
            } else if (pageExtension.isSetPortletContent()) {
                PortletContentDocument.PortletContent portletContent = pageExtension.getPortletContent();
                if (debug.ON) debug.out("Portlet Content: " + portletContent.getContentUri());
                portletExtensionContent = new PortletExtensionContent(
                                                           portletContent.getContentUri(),
                                                           portletContent.getTitle(),
                                                           portletContent.getOrientation(),
                                                           portletContent.getDefaultMinimized(),
                                                           portletContent.getInstanceLabel(),
                                                           portletContent.getDisableClassifications(),
                                                           portletContent.getEnabledClassifications());
            }
            PageLocationDocument.PageLocation pageLocation = pageExtension.getPageLocation();
            if (pageLocation != null)
            {
                String parentLabel = pageLocation.getParentLabelLocation().getLabel();
                // Both positions default to 0 when the descriptor gives no page insertion point.
                short layoutLocation = 0;
                short placeholderPosition = 0;
                PageInsertionPointDocument.PageInsertionPoint pageInsertionPoint = pageLocation.getPageInsertionPoint();
                if (pageInsertionPoint != null) {
                    layoutLocation = pageInsertionPoint.getLayoutLocation();
                    placeholderPosition = pageInsertionPoint.getPlaceholderPosition();
                }
                CustomExtensions.getInstance().addPageExtension(portalFileName,
                                             new PageExtension(
                                                          parentLabel,
                                                          layoutLocation,
                                                          placeholderPosition,
                                                          bookExtensionContent,
                                                          portletExtensionContent ));
            }
        }

        // look for LAF extensions
        DesktopExtensionDocument.DesktopExtension desktopDoc = portalExtension.getDesktopExtension();
        // Each descriptor carries at most one desktop extension, since only the single getter is
        // read.
        if (desktopDoc != null) 
        {
            LookAndFeelContentDocument.LookAndFeelContent lafc = desktopDoc.getLookAndFeelContent();

            String title                   = lafc.getTitle();
            String description             = lafc.getDescription();
            String definitionLabel         = lafc.getDefinitionLabel();
            String skin                    = lafc.getSkin();
            String skeleton                = lafc.getSkeleton();
            String skeletonPath            = lafc.getSkeletonPath();
            String skeletonChromosome      = lafc.getSkeletonChromosome();
            String skinPath                = lafc.getSkinPath();
            String skinChromosome          = lafc.getSkinChromosome();
            String defaultWindowIcon       = lafc.getDefaultWindowIcon();
            String defaultWindowIconPath   = lafc.getDefaultWindowIconPath();
            String markupName              = lafc.getMarkupName();
            // Stays null when the descriptor has no titlebar button order; DesktopExtension relies
            // on that null to skip building a TitlebarButtonOrder control.
            List<String> buttonNameList    = null;

            if( lafc.getTitlebarButtonOrder() != null ) {
                buttonNameList = new ArrayList<String>();

                XmlObject[] children = lafc.getTitlebarButtonOrder().selectPath("./*");
                for(XmlObject child : children ) {
                    if( child instanceof TitlebarButtonOrderOtherButtonsType ) {
                        buttonNameList.add("wlp-otherbuttons");
                    } 
                    else {
                        buttonNameList.add(((TitlebarButtonOrderButtonType)child).getName());
                    }
                }                    
            }
                
            LookAndFeelExtensionContent lafEC =
                new LookAndFeelExtensionContent( title, description, definitionLabel, 
                                                 skin, skinPath, skinChromosome,
                                                 skeleton, skeletonPath, skeletonChromosome,
                                                 defaultWindowIcon, defaultWindowIconPath,
                                                 markupName, buttonNameList );

            DesktopExtension desktop = new DesktopExtension(lafEC);

            // add desktop information
            CustomExtensions.getInstance().addDesktopExtension( portalFileName, desktop );
        }

    }

    /**
     * Load the descriptor file.
     * 
     */
    public static void loadDescriptor(ServletContext servletContext)
    {
        assert servletContext != null : "Servlet context cannot be null";
        if (debug.ON)
        {
            debug.out("*************** getting extension files: " + servletContext.getRealPath("/WEB-INF/netuix-extension.xml") + ".xml");
        }

        // Returns null when the extensions directory has no resources, and then only the root
        // descriptor is examined.
        Set allWebinfPaths = servletContext.getResourcePaths("/WEB-INF/extensions/");
        if( allWebinfPaths == null )
            allWebinfPaths = new HashSet();
        else 
        {
            // must copy and remake to add element
            Set temp = new HashSet();
            temp.addAll(allWebinfPaths);
            allWebinfPaths = temp;
        }
        // manually add root netuix-extension file
        allWebinfPaths.add("/WEB-INF/netuix-extension.xml");


        // load any netuix-extension[x].xml files in the extensions directory
        for(Iterator iterator = allWebinfPaths.iterator(); iterator.hasNext(); ) {
            // The paths come from a HashSet, so the files load in no fixed order, and extensions
            // sharing a key may be listed in any file order.
            String path = (String)iterator.next();
            debug.out("examining path ", path );
            // Accepts the root descriptor, or names under the prefix ending in .xml. For example,
            // /WEB-INF/extensions/netuix-extension-a.xml passes and /WEB-INF/extensions/other.xml
            // does not; subdirectory entries end in "/" and fail the .xml test.
            if( path.equals(NETUIX_EXTENSION_FILE) ||
                ( path.startsWith(NETUIX_EXTENSION_FILE_PREFIX) &&
                  path.endsWith(".xml") ) ) {
                try {
                    // One path can resolve to several URLs, and each is parsed separately, so the
                    // same descriptor can contribute more than once.
                    URL[] urls = ContainerServicesFactory.getContainerServices().getWebappServices().getResources(servletContext, path);
                    for (int i = 0; i < urls.length; i++) {
                        if (debug.ON) debug.out("URL[" + i + "] = " + urls[i].toString());
                        InputStream inputStream = null;
                        // The inner catch covers any Exception per URL, so one malformed
                        // descriptor is logged and the remaining URLs and paths still load.
                        try {
                            inputStream = urls[i].openStream();
                            loadConfig(inputStream);
                        } catch (Exception e) {
                            NetUIxLoggerFactory.getLogger().errorLoadingExtensions2(urls[i].toString(), e);
                        } finally {
                            Closer.close(inputStream);
                        }
                    }
                } catch (IOException e) {
                    NetUIxLoggerFactory.getLogger().errorLoadingExtensions2("", e);
                }
            }
        }
    }

}
