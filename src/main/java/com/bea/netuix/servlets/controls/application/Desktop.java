package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.events.internal.CustomEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlUtil;
import com.bea.netuix.nf.factories.MetaBook;
import com.bea.netuix.nf.factories.MetaDesktop;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.nf.factories.MetaWindow;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.attributes.AttributesHelper;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.EntitledUIControl;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.backing.DesktopBackingContext;
import com.bea.netuix.servlets.controls.application.rc.RichClientHelper;
import com.bea.netuix.servlets.controls.content.PortletInstance;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.events.PageChangeEvent;
import com.bea.netuix.servlets.controls.page.events.PageChangeListener;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.l10n.L10nResourceManager;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.util.AlreadyHappened;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents a desktop.
 */
public class Desktop extends EntitledUIControl implements PageChangeListener, ILocalizableControl
{
    private static final String DEFAULT_SKELETON_URL = "desktop.jsp";

    private static final String TAG_NAME = "application:desktop";

    private String title;

    private static final Debug debug = Debug.getInstance(Desktop.class);

    private Shell shell;

    private Header header;

    private Footer footer;

    private boolean treeOptimizationEnabled;

    private String lastDisplayedPage;

    private String desktopType;

    private boolean template;

    private String encoding;

    private ResourceBundle bundle;

    private String titleKey;

    private String localizationBundle;

    private boolean scrollToWindow;

    private boolean discEnabled;

    private boolean dvtEnabled;

    private String asyncMode;

    private boolean treeWasOptimized;

    private MetaDesktop metaDesktop;

    private ConcurrentHashMap<IWindow, Boolean> viewEntitlementsCache = new ConcurrentHashMap<IWindow, Boolean>();

    /**
     * Public constructor that is called when an Desktop is instantiated.
     */
    public Desktop()
    {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
        // View state is required so that saveState and loadState carry lastDisplayedPage between
        // requests.
        setViewStateEnabled(true);
        checkLicense();
    }

    @Override
    public PresentationContext getPresentationContext()
    {
        return new DesktopPresentationContext(this);
    }

    @Override
    public DiscContext getDiscContext()
    {
        DiscContext discContext = super.getDiscContext();
        // Assumes the cached presentation context is the DesktopPresentationContext created by
        // getPresentationContext.
        DesktopPresentationContext presContext = (DesktopPresentationContext) getCachedPresentationContext();
        discContext.addProperty("title", presContext.getTitle());
        discContext.addProperty("definitionLabel", presContext.getDefinitionLabel());
        return discContext;
    }

    public DiscContext[] getDiscMetaContext()
    {
        // The order is fixed: Application, then Desktop and Shell, then LookAndFeel.
        List<DiscContext> contexts = new ArrayList<DiscContext>(5);

        final AppContext appContext = AppContext.getAppContext(getContext());
        final AppDescriptor appDescriptor = AppDescriptor.getInstance();
        final L10nResourceManager l10nResourceManager = getContext().getL10nResourceManager();

        DiscContext discAppContext = new DiscContext("Application");
        discAppContext.addProperty("asyncModeEnabled", isAsyncModeEnabled());
        discAppContext.addProperty("dvtEnabled", isDvtEnabled());
        discAppContext.addProperty("dotPortal", appContext.isDotPortal());
        discAppContext.addProperty("standalonePortlet", appContext.isStandalonePortlet());

        discAppContext.addProperty("customizationEnabled", appDescriptor.isCustomizationEnabled());
        discAppContext.addProperty("localizationEnabled", appDescriptor.isLocalizationEnabled());
        discAppContext.addProperty("productionModeEnabled", appDescriptor.isProductionModeEnabled());
        discAppContext.addProperty("webAppName", appContext.getWebAppName());

        discAppContext.addProperty("defaultLocale", appDescriptor.getDefaultLocale());
        discAppContext.addProperty("preferredLocales", l10nResourceManager.getPreferredLocalesAsList(getRequest()));
        discAppContext.addNonNullProperty("desktopPath",appContext.getDesktopPath());
        discAppContext.addNonNullProperty("portalPath",appContext.getPortalPath());
        // The user name is added only for an authenticated request.
        Principal principal = getRequest().getUserPrincipal() ;
        if (principal != null)
            discAppContext.addProperty("userName",principal.getName());
        contexts.add(discAppContext);

        // the desktop and shell contexts are only added when not running as a standalone portlet
        if(!appContext.isStandalonePortlet())
        {
            // getShell() must not return null when the desktop is not a standalone portlet.
            contexts.add(getCachedDiscContext());
            contexts.add(getShell().getCachedDiscContext());
        }

        DiscContext discLafContext = new DiscContext("LookAndFeel");
        LookAndFeel laf = getLookAndFeel();
        discLafContext.addProperty("skin", laf.getSkin());
        discLafContext.addProperty("skeleton", laf.getSkeleton());
        discLafContext.addProperty("markupName", laf.getMarkupName());
        contexts.add(discLafContext);

        return contexts.toArray(new DiscContext[contexts.size()]);
    }

    protected void init()
    {
        // Localization runs before the title is copied into the AppContext, so the title published
        // there is the one after localize has run.
        LocalizationControlHelper.localize(this);
        AppContext appContext = getContext().getAppContext();
        appContext.setAppTitle(title);
        appContext.setDesktop(this);

        // The desktop encoding is handed to the look and feel before laf.init(), and both run
        // before super.init().
        LookAndFeel laf = getLookAndFeel();
        laf.setEncodingFromDesktop(encoding);
        laf.init();

        super.init();

        // After this, every page change reaches handleEvent, which keeps lastDisplayedPage
        // current.
        PageChangeEvent.addGlobalListener(getContext(), this);

        getContext().setDesktopUniqueId(getDefinitionLabel());

        // set the disc enabled value for rich clients
        if(isAsyncModeEnabled() || isDvtEnabled())
        {
            // Async mode or DVT turns disc on. Nothing here turns it off again.
            setDiscEnabled(Boolean.TRUE.toString());
        }

        AttributesHelper.initialize(this);
    }

    protected void postInit()
    {
        super.postInit();

        // fire a CustomEvent for an event name submitted with the request.

        RequestParameters requestParameters = getContext().getRequestParameters();

        // Runs after super.postInit, and fires one custom event on every request that carries
        // _eventName.
        String customEventName = requestParameters.getParameter("_eventName");
        if (customEventName != null)
        {
            CustomEventImpl event = new CustomEventImpl();
            event.setName(customEventName);
            getContext().getEventManager().fireEvent(event);
        }
    }

    protected void loadState(ControlStateReader reader)
    {
        try
        {
            // Reads exactly the one string that saveState writes. The literal "null" and blank
            // strings are how "no page" is stored, and both leave lastDisplayedPage unchanged.
            String str = reader.readString();
            // Any failure while reading, including a missing state, is swallowed and the field
            // keeps its prior value. Restoring state therefore never aborts the request.
            if (!str.equals("null") && str.trim().length() > 0)
            {
                lastDisplayedPage = str;
            }
        }
        catch (Throwable ignore)
        {
            if (debug.ON)
                debug.out(ignore);
        }

        if(debug.ON)
            debug.out("Load State: last displayed page: " + lastDisplayedPage);
    }

    public void saveState(ControlStateWriter writer)
    {
        // A missing page is written as the literal "null" because loadState treats that text as
        // empty. A page whose label is exactly "null" therefore cannot survive a round trip.
        writer.writeString((lastDisplayedPage == null ? "null" : lastDisplayedPage));

        if(debug.ON)
            debug.out("Save State: last displayed page: " + lastDisplayedPage);
    }

    public boolean isTreeOptimizationEnabled()
    {
        return treeOptimizationEnabled;
    }

    public void setTreeOptimizationEnabled(boolean treeOptimization)
    {
        this.treeOptimizationEnabled = treeOptimization;
    }

    protected boolean handlePostbackData(String newValue)
    {
        boolean raiseEvents = super.handlePostbackData(newValue);

        // look for the meta parameters that select the window to activate on postback

        String metaName = getContext().getServletRequest().getParameter("_metaName");
        // Both _metaName and _metaContent must be present. Otherwise postback is handled as usual.
        if (metaName == null)
            return raiseEvents;

        String metaContent = getContext().getServletRequest().getParameter("_metaContent");
        if (metaContent == null)
            return raiseEvents;

        // the meta class will be specified if the target control is something other
        // than a page. It defaults to page.

        String metaClass = getContext().getServletRequest().getParameter("_metaClass");
        // An unrecognized _metaClass matches none of the branches below and falls through
        // unchanged.
        if (metaClass == null)
            metaClass = "page";

        MetaData[] metaData = MetaData.createMetaData(metaName, metaContent);

        if (metaClass.equals("page"))
        {
            // A limit of 1 stops the search at the first match.
            List<IWindow> pages = getPagesByMeta(metaData, 1);

            if (pages != null && !pages.isEmpty())
            {
                // Activate the first matching page.

                Page page = (Page) pages.get(0);
                page.setupPageChangeEvent(page.getLabel());
                return true;
            }
        }
        else if (metaClass.equals("book"))
        {
            List<IWindow> books = getBooksByMeta(metaData, 1);

            if (books != null && !books.isEmpty())
            {
                // Activate the first matching book.

                Book book = (Book) books.get(0);
                book.setupPageChangeEvent(book.getLabel());
                return true;
            }
        }
        else if (metaClass.equals("portlet"))
        {
            List<IWindow> portlets = getPortletsByMeta(metaData, 1);

            if (portlets != null && !portlets.isEmpty())
            {
                // Activate the page containing the first matching portlet.

                Portlet portlet = (Portlet) portlets.get(0);
                // A matching portlet with no parent page activates nothing, and the method falls
                // through to the default result.
                Page page = portlet.getParentPage();
                if (page != null) {
                    page.setupPageChangeEvent(page.getLabel());
                    return true;
                }
            }
        }

        // The superclass result is returned only when no window was activated. Any activation
        // returns true.
        return raiseEvents;
    }

    public String getUniqueId()
    {
        // Falls back to the superclass definition label, not this class's override. The unique id
        // therefore keeps any "__pd:Sep" form and does not touch the AppContext.
        super.getUniqueId();
        if(uniqueId == null)
            uniqueId = super.getDefinitionLabel();
        return uniqueId;

    }

   // Entitlements
   protected void preRender()
   {
       super.preRender();
       
       if(isVisible())
       {
           UIContext ctx = getContext();
           HttpServletRequest request = ctx.getServletRequest();
           
           // A desktop the user may not view is hidden, the configured error code is sent, the
           // attempt is logged, and the rest of the lifecycle is aborted.
           if(!ContainerServicesFactory.getContainerServices()
                                       .getNetUIxServices()
                                       .isDesktopCapable(WindowCapabilities.VIEW, this))
           {
               setVisible(false);
               
               try
               {
                   // A failure to send the error is logged only when debug is on, and the denial
                   // steps below still run.
                   ctx.getServletResponse().sendError(AppDescriptor.getInstance().getDesktopEntitlementErrorCode());
               }
               catch (IOException ignore)
               {
                   if(debug.ON)
                       NetUIxLoggerFactory.getLogger().logTaskException("preRender", getClass().getName(), ignore);
               }
               
               Principal principal = request.getUserPrincipal();
               String username = (principal == null) ? null : principal.getName();
                    
               NetUIxLoggerFactory.getLogger().notEntitledToAccessDesktop(username, getDefinitionLabel());
               
               // The lifecycle is aborted only after the error response and the log entry.
               ctx.setAbortLifecycle(true);
           }

           // Still runs when the entitlement check has just failed, as long as the desktop was
           // visible on entry.
           RichClientHelper.configure(this);
       }
   }
    
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;

        // the context may not be available yet
        UIContext ctx = getContext();
        // The context can be null before the control is attached. The AppContext is then updated
        // later by init.
        if ( ctx != null )
        {
            AppContext appContext = getContext().getAppContext();
            appContext.setAppTitle(title);
        }
    }

    public String getDefinitionLabel()
    {
       String definitionLabel = super.getDefinitionLabel();

        if (definitionLabel == null)
        {
            return null;
        }

        int index;

        // Labels of the form "<portal>__pd:Sep<desktop>" are rewritten to use the container's
        // resource-id delimiter. For example, "p1__pd:Sepd1" becomes "p1" + delimiter + "d1". The
        // index must be greater than zero, so a label that starts with the separator is treated as
        // file based.
        index = definitionLabel.indexOf("__pd:Sep");

        if (index > 0)
        {
            String portalPath = definitionLabel.substring(0, index);

            String desktopPath = definitionLabel.substring(index + "__pd:Sep".length());

            definitionLabel = portalPath
                    + ContainerServicesFactory.getContainerServices().getNetUIxServices().getResourceIdDelimiter()
                    + desktopPath;
        }
        else
        {
            // Every call for a file-based label records it as the desktop path as a side effect.
            // This needs a live context with a servlet request.
            UIContext jspContext = getContext();
            HttpServletRequest request = jspContext.getServletRequest();
            AppContext.getAppContext(request).setDesktopPathFileBased(definitionLabel);
        }

        return definitionLabel;
    }

    /**
     * Returns the Shell for this Desktop.
     * 
     * @return the Shell for this Desktop, or null if there is no Shell.
     */
    public Shell getShell()
    {
        // The Shell found among the children is returned but not stored. Only setShell fills the
        // field, and once it is set the children are no longer consulted.
        if (this.shell == null) {
            for (Iterator it = this.getChildren(); it.hasNext(); )
            {
                UIControl uiControl = (UIControl) it.next();
                if(uiControl instanceof Shell) {
                    return (Shell) uiControl;
                }
            }
        }
        return this.shell;
    }

    /**
     * Returns the first LookAndFeel control that is a child of this control, if any.
     * 
     * @return the found LookAndFeel control or null if there are none.
     */
    public LookAndFeel getLookAndFeel()
    {
        // Only direct children are searched. init and getDiscMetaContext use the result without a
        // null check, so a desktop is expected to have a LookAndFeel child.
        for (Iterator it = this.getChildren(); it.hasNext(); )
        {
            UIControl uiControl = (UIControl) it.next();
            if(uiControl instanceof LookAndFeel) {
                return (LookAndFeel) uiControl;
            }
        }
        return null;
    }

    /**
     * Replaces the first LookAndFeel control that is a child of this
     * control with the LookAndFeel control specified.
     * 
     * @param newLookAndFeel the LookAndFeel control to replace the found one with.
     */
    public void replaceLookAndFeel(LookAndFeel newLookAndFeel)
    {
        // Replaces the child in place, keeping its position. If there is no LookAndFeel child,
        // nothing is added.
        for (int i = 0; i < this.getChildCount(); i++)
        {
            UIControl uiControl = (UIControl) getChild(i);
            if(uiControl instanceof LookAndFeel) {
                setChild(i, newLookAndFeel);
                return;
            }
        }
    }

    /**
     * Returns the top {@link Book} control or null if there is no {@link Book} in this {@link
     * Desktop}.
     * 
     * @return the top {@link Book} control for this {@link Desktop} or null if there is no top
     *         {@link Book}.
     */
    public Book getBook()
    {
        Shell shell = getShell();
        if (shell != null)
            return shell.getBook();
        return null;
    }

    /**
     * Returns all Books with the meta data specified.
     * 
     * @param metaData the set of meta data to match against the Books in the Desktop.
     * @param limit the maximum number of books to return; 0 means no limit.
     * @return the Books in the Desktop with the associated meta data passed, or null if there are none.
     */
    public List<IWindow> getBooksByMeta(MetaData[] metaData, int limit)
    {
        List<IWindow> books = getObjectsByMeta(IBook.class, metaData, limit);
        // An empty result is turned into null, so callers test for null rather than emptiness.
        return ((books.isEmpty()) ? null : books);
    }

    /**
     * Returns all Pages with the meta data specified.
     * 
     * @param metaData the set of meta data to match against the Pages in the Desktop.
     * @param limit the maximum number of pages to return; 0 means no limit.
     * @return the Pages in the Desktop with the associated meta data passed, or null if there are none.
     */
    public List<IWindow> getPagesByMeta(MetaData[] metaData, int limit)
    {
        List<IWindow> pages = getObjectsByMeta(IPage.class, metaData, limit);
        return ((pages.isEmpty()) ? null : pages);
    }

    /**
     * Returns all Portlets with the meta data specified.
     * 
     * @param metaData the set of meta data to match against the Portlets in the Desktop.
     * @param limit the maximum number of portlets to return; 0 means no limit.
     * @return the Portlets in the Desktop with the associated meta data passed, or null if there are none.
     */
    public List<IWindow> getPortletsByMeta(MetaData[] metaData, int limit)
    {
        List<IWindow> portlets = getObjectsByMeta(IPortlet.class, metaData, limit);
        return ((portlets.isEmpty()) ? null : portlets);
    }

    /**
     * Returns the IPage with the matching definition label.
     * 
     * @param definitionLabel The definition label of the Page object.
     * @return The Page object or null if the Page does not exist.
     */
    public IPage getPageRecursive(String definitionLabel)
    {
        if (definitionLabel == null)
            return null;

        // Check books under shell first
        Book mainBook = getBook();
        if (mainBook != null)
        {
            if (definitionLabel.equals(mainBook.getDefinitionLabel()))
                return mainBook;

            IPage found = mainBook.getPageRecursive(definitionLabel);
            if (found != null)
                return found;
        }

        // Iterate over header and footer
        UIControlUtil.PageFinder pageFinder = new UIControlUtil.PageFinder(definitionLabel);

        IPage found = (Page) UIControlUtil.findControlRecursive(getHeader(), pageFinder);
        if (found != null)
            return found;

        found = (Page) UIControlUtil.findControlRecursive(getFooter(), pageFinder);
        if (found != null)
            return found;

        // Pruned primary books are searched only after an optimization, and only when the live
        // tree, header and footer have no match.
        if (!treeWasOptimized)
        {
            return null;
        }

        // Nothing found - need to check the bookNodes of the metaDesktop graph
        Set<MetaBook> primaryBooks = metaDesktop.getPrimaryBookNodes();
        // The search order is main book, header, footer, then the primary book nodes of the meta
        // graph. The first hit wins.
        if (primaryBooks != null)
        {
            for (MetaBook metaBook : primaryBooks)
            {
                IBook prunedBook = (IBook)metaBook.getUIControl();

                IPage page = prunedBook.getPageRecursive(definitionLabel);
                if (page != null)
                    return page;
            }
        }

        return null;
    }

    /**
     * Returns the IBook with the matching definition label.
     * 
     * @param definitionLabel The definition label of the Book object.
     * @return The Book object, or null if the Book does not exist.
     */
    public IBook getBookRecursive(String definitionLabel)
    {
        if (definitionLabel == null)
            return null;

        // Check books under shell first
        Book mainBook = getBook();
        if (mainBook != null)
        {
            if (definitionLabel.equals(mainBook.getDefinitionLabel()))
                return mainBook;

            IBook found = mainBook.getBookRecursive(definitionLabel);
            if (found != null)
                return found;
        }

        // Iterate over header and footer
        UIControlUtil.BookFinder bookFinder = new UIControlUtil.BookFinder(definitionLabel);

        IBook found = (Book) UIControlUtil.findControlRecursive(getHeader(), bookFinder);
        if (found != null)
            return found;

        found = (Book) UIControlUtil.findControlRecursive(getFooter(), bookFinder);
        if (found != null)
            return found;

        if (!treeWasOptimized)
        {
            return null;
        }

        // Nothing found - need to check the bookNodes of the metaDesktop graph
        Set<MetaBook> primaryBooks = metaDesktop.getPrimaryBookNodes();
        if (primaryBooks != null)
        {
            for (MetaBook metaBook : primaryBooks)
            {
                IBook prunedBook = (IBook)metaBook.getUIControl();

                IBook book = prunedBook.getBookRecursive(definitionLabel);
                if (book != null)
                    return book;
            }
        }

        return null;
    }

    /**
     * Returns the first instance of IPortlet with the matching instance label.
     * 
     * @param instanceLabel The instance label of the IPortlet object.
     * @return The IPortlet object, or null if the IPortlet does not exist.
     */
    public IPortlet getPortletRecursive(String instanceLabel)
    {
        if (instanceLabel == null)
            return null;

        // Check books under shell first
        IPortlet portlet = null;

        Book mainBook = getBook();
        if (mainBook != null)
        {
            portlet = mainBook.getPortletRecursive(instanceLabel);
        }

        if (portlet == null)
        {
            // Portlets placed directly in the shell body are searched after the main book.
            // getShell() and its body must exist here.
            for (Iterator it = getShell().getBody().getChildren(); it.hasNext(); )
            {
                Object child = it.next();

                Portlet foundPortlet = null;

                if (child instanceof Portlet)
                {
                    foundPortlet = (Portlet) child;
                }
                else if (child instanceof PortletInstance)
                {
                    PortletInstance instance = (PortletInstance) child;
                    // A PortletInstance counts only when it wraps exactly one child, which is then
                    // assumed to be a Portlet.
                    if (instance.getChildCount() == 1)
                    {
                        foundPortlet = (Portlet) instance.getChild(0);
                    }
                }

                if (foundPortlet != null)
                {
                    if (instanceLabel.equals(foundPortlet.getLabel()))
                    {
                        portlet = foundPortlet;
                        break;
                    }
                }
            }
        }

        if (portlet != null)
            return portlet;

        // Iterate over header and footer
        UIControlUtil.PortletByInstanceFinder portletFinder =
                new UIControlUtil.PortletByInstanceFinder(instanceLabel);

        portlet = (Portlet) UIControlUtil.findControlRecursive(getHeader(), portletFinder);
        if (portlet != null)
            return portlet;

        portlet = (Portlet) UIControlUtil.findControlRecursive(getFooter(), portletFinder);
        if (portlet != null)
            return portlet;

        if (!treeWasOptimized)
        {
            return null;
        }

        // Nothing found - need to check the bookNodes of the metaDesktop graph
        Set<MetaBook> primaryBooks = metaDesktop.getPrimaryBookNodes();
        if (primaryBooks != null)
        {
            for (MetaBook metaBook : primaryBooks)
            {
                IBook prunedBook = (IBook)metaBook.getUIControl();

                IPortlet found = prunedBook.getPortletRecursive(instanceLabel);
                if (found != null)
                    return found;
            }
        }

        return null;
    }

    /**
     * Returns a list of IPortlets matching the Portlet Definition Label.
     * 
     * @param definitionLabel The definition label of the Portlet object.
     * @return A list of IPortlets, null if there are none.
     */
    public List<IPortlet> getPortletsRecursive(String definitionLabel)
    {
        if (definitionLabel == null)
        {
            return null;
        }

        List<IPortlet> portlets = new ArrayList<IPortlet>(2);

        // Check books under shell first
        Book mainBook = getBook();
        if (mainBook != null)
        {
            List<IPortlet> mainPortlets = mainBook.getPortletsRecursive(definitionLabel);
            if (mainPortlets != null)
            {
                portlets.addAll(mainPortlets);
            }
        }

        // Only direct Portlet children of the body are included here; PortletInstance wrappers are
        // not unwrapped in this method.
        for (Iterator it = getShell().getBody().getChildren(); it.hasNext(); )
        {
            Object child = it.next();
            if(child instanceof Portlet) {
                Portlet portlet = (Portlet) child;
                if(definitionLabel.equals(portlet.getDefinitionLabel()))
                {
                    portlets.add(portlet);
                }
            }
        }

        // Iterate over header and footer
        UIControlUtil.PortletByDefinitionFinder portletFinder =
                new UIControlUtil.PortletByDefinitionFinder(definitionLabel);

        UIControlUtil.findControlsRecursive(getHeader(), portletFinder, portlets);
        UIControlUtil.findControlsRecursive(getFooter(), portletFinder, portlets);

        if (!treeWasOptimized)
        {
            return (portlets.isEmpty()) ? null : portlets;
        }

        // Need to check the bookNodes of the metaDesktop graph
        Set<MetaBook> primaryBooks = metaDesktop.getPrimaryBookNodes();
        if (primaryBooks != null)
        {
            // Index by instance label to filter duplicates.
            HashSet<String> instanceLabels = new HashSet<String>(portlets.size());

            // Duplicates are filtered only for meta-graph results, using the instance labels
            // already collected. Results from the main book, body, header and footer are kept as
            // they were found.
            for (IPortlet portlet : portlets)
            {
                instanceLabels.add(portlet.getInstanceLabel());
            }

            for (MetaBook metaBook : primaryBooks)
            {
                IBook prunedBook = (IBook)metaBook.getUIControl();

                List<IPortlet> metaPortlets = prunedBook.getPortletsRecursive(definitionLabel);
                if (metaPortlets == null)
                    continue;
                for (IPortlet metaPortlet : metaPortlets)
                {
                    // Each instance label from the meta graph is added once, even when several
                    // pruned books return it.
                    if (!instanceLabels.contains(metaPortlet.getInstanceLabel()))
                    {
                        instanceLabels.add(metaPortlet.getInstanceLabel());
                        portlets.add(metaPortlet);
                    }
                }
            }
        }

        return (portlets.isEmpty()) ? null : portlets;
    }


    public BackingContext createBackingContext(HttpServletRequest request)
    {
        return new DesktopBackingContext(this);
    }

    public void setShell(Shell shell)
    {
        this.shell = shell;
    }

    public Header getHeader()
    {
        // A found Header is kept for later calls. A null result is not kept, so the tree is
        // searched again on the next call.
        if(header == null) {
            header = getHeaderRecursive(this);
        }
        return header;
    }

    private Header getHeaderRecursive(UIControl control)
    {
        // Depth-first, in child order. The first Header wins, and the search does not look inside
        // it.
        for (Iterator it = control.getChildren(); it.hasNext(); )
        {
            UIControl child = (UIControl) it.next();
            if(child instanceof Header) {
                return (Header) child;
            }
            else
            {
                Header header = getHeaderRecursive(child);
                if (header != null)
                {
                    return header;
                }
            }
        }
        return null;
    }

    public Footer getFooter()
    {
        if(footer == null) {
            footer = getFooterRecursive(this);
        }
        return footer;
    }

    private Footer getFooterRecursive(UIControl control)
    {
        for (Iterator it = control.getChildren(); it.hasNext(); )
        {
            UIControl child = (UIControl) it.next();

            if(child instanceof Footer) {
                return (Footer) child;
            }
            else
            {
                Footer footer = getFooterRecursive(child);
                if(footer != null) {
                    return footer;
                }
            }
        }
        return null;
    }

    /**
     * Returns the current page being displayed in this desktop or null if none exists.
     * 
     * @return currently displayed page in this desktop, null if none exists.
     */
    public Page getDisplayedPage()
    {
        // With no recorded page, the main book's first displayed page is used, or null when there
        // is no book.
        if (lastDisplayedPage == null)
        {
            Book mainBook = getBook();
            if (mainBook == null)
                return null;
            return (Page) mainBook.getFirstDisplayedPage();
        }

        // A recorded label may name a book, because getPageRecursive also matches books.
        Page page = (Page) getPageRecursive(lastDisplayedPage);

        // If the last page found is really a book, just return its first displayed page.

        if (page instanceof Book)
            page = (Page) ((IBook)page).getFirstDisplayedPage();

        return page;

    }

    /**
     * @see com.bea.netuix.servlets.controls.page.events.PageChangeListener#handleEvent(Object,
     *      PageChangeEvent)
     */
    public boolean handleEvent(Object source, PageChangeEvent event)
    {
        // Only enforced with assertions enabled; otherwise a null event fails on the next line.
        assert event != null : "Event cannot be null";

        String pageDefLabel = event.getLabel();

        // The label is recorded even when no page is found. In that case getDisplayedPage returns
        // null for it.
        if (getPageRecursive(pageDefLabel) == null)
        {
            if (AlreadyHappened.getInstance().alreadyHappened("page not found " + pageDefLabel))
                NetUIxLoggerFactory.getLogger().pageNotFound(pageDefLabel);
        }

        // Returning false leaves the event to other listeners.
        lastDisplayedPage = pageDefLabel;

        return false;
    }

    public String getDesktopType()
    {
        return desktopType;
    }

    public void setDesktopType(String desktopType)
    {
        this.desktopType = desktopType;
    }

    public boolean isTemplate()
    {
        return template;
    }

    public void setTemplate(boolean template)
    {
        this.template = template;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

   // Satisfy component interface
   public void setDescription(String desc) {}
 
   public String getTitleKey()
   {
      return titleKey;
   }
 
   public String getDescriptionKey()
   {
      return null;   // the Desktop does not take a description tag...
   }
 
   public String getLocalizationBundle() {
       return localizationBundle;
   }
 
    public ResourceBundle getBundle()
    {
        return bundle;
    }
   
    public void setBundle(ResourceBundle bundle) 
    {
        this.bundle = bundle;
    }

    public void setTitleKey(String titleKey)
    {
        this.titleKey = titleKey;
    }
 
    public void setDescriptionKey(String descKey) {}
   
    public void setLocalizationBundle(String resBundle)
    {
        this.localizationBundle = resBundle;
    }

    /**
     * Returns the Async Mode in lower case if one is set, otherwise
     * DesktopBackingContext.AsyncModeType.compat_9_2.
     * 
     * @return the Async mode the desktop should operate under.
     */
    public String getAsyncMode()
    {
        //return the asyncType if it is set
        return (asyncMode != null) ? asyncMode.toLowerCase() : DesktopBackingContext.AsyncModeType.compat_9_2.toString();
    }


    protected void rootChildren(UIContext context)
    {
        super.rootChildren(context);
        
        if (context != null)
        {
            // The _nfam request parameter overrides the async mode only when it is exactly one of
            // the three type names. Matching is case-sensitive, and any other value is ignored.
            String asyncModeRequestParam = context.getServletRequest().getParameter("_nfam");
            if (asyncModeRequestParam != null)
            {
                if (DesktopBackingContext.AsyncModeType.disabled.toString().equals(asyncModeRequestParam))
                {
                    setAsyncMode(DesktopBackingContext.AsyncModeType.disabled.toString());
                }
                else if (DesktopBackingContext.AsyncModeType.enabled.toString().equals(asyncModeRequestParam))
                {
                    setAsyncMode(DesktopBackingContext.AsyncModeType.enabled.toString());
                }
                else if (DesktopBackingContext.AsyncModeType.compat_9_2.toString().equals(asyncModeRequestParam))
                {
                    setAsyncMode(DesktopBackingContext.AsyncModeType.compat_9_2.toString());
                }
            }

            // State for this desktop is present only on a postback, which marks the request as
            // subsequent.
            boolean subsequentRequest = (context.getControlStateReader(this) != null);
            context.setAjaxRequest(isAsyncModeEnabled(),subsequentRequest);
        }
    }


    /**
     * Sets the async mode of this desktop. Valid values are the names of
     * DesktopBackingContext.AsyncModeType: enabled, disabled and compat_9_2.
     * 
     * @param asyncMode Async Mode, valid values can be referenced in DesktopBackingContext for
     *        more information.
     */
    public void setAsyncMode(String asyncMode)
    {
        this.asyncMode = asyncMode;
    }


    /**
     * Returns true if the async mode is enabled.
     */
    public boolean isAsyncModeEnabled()
    {
        // Mode names are compared after lowercasing. For example, "Enabled" set by setAsyncMode
        // counts as enabled. With no mode set, the default is compat_9_2, which is neither enabled
        // nor disabled.
        String asyncMode = getAsyncMode();

        return (asyncMode != null && DesktopBackingContext.AsyncModeType.enabled.toString().equals(asyncMode));
    }

    public boolean isAsyncModeDisabled()
    {
        String asyncMode = getAsyncMode();

        return (asyncMode != null && DesktopBackingContext.AsyncModeType.disabled.toString().equals(asyncMode));
    }
    
	
    public boolean isDiscEnabled() 
    {
        return this.discEnabled;
    }
    
    public void setDiscEnabled(String discEnabled)
    {
        // A null argument leaves the flag unchanged. Any text other than "true" (any case) sets it
        // to false.
        if (discEnabled != null)
            this.discEnabled = Boolean.valueOf(discEnabled);
    }

    /**
     * Returns the DVT enabled property.
     * 
     * @return the flag to indicate if dvt is enabled or not
     */
    public boolean isDvtEnabled()
    {
        return this.dvtEnabled;
    }

    public void setDvtEnabled(String dvtEnabled)
    {
        if (dvtEnabled != null)
            this.dvtEnabled = Boolean.valueOf(dvtEnabled);
    }

    public String getLastDisplayedPage()
    {
        return lastDisplayedPage;
    }

    public void setLastDisplayedPage(String lastDisplayedPage)
    {
        this.lastDisplayedPage = lastDisplayedPage;
    }

    public boolean isScrollToWindow()
    {
        return this.scrollToWindow;
    }

    public void setScrollToWindow(String scrollToWindow)
    {
        if (scrollToWindow != null)
            this.scrollToWindow = Boolean.valueOf(scrollToWindow);
    }

    public boolean isTreeWasOptimized()
    {
        return treeWasOptimized;
    }

    public void setTreeWasOptimized(boolean treeWasOptimized)
    {
        this.treeWasOptimized = treeWasOptimized;
    }

    public MetaUIControl getMetaDesktop()
    {
        return metaDesktop;
    }

    public void setMetaDesktop(MetaDesktop metaDesktop)
    {
        this.metaDesktop = metaDesktop;
    }


    /**
     * Recursively finds all windows of the given class that match the specified MetaData.
     * 
     * @param metaData the set of metaData to use in matching the page.
     * @param limit the maximum number of objects to find before returning them. A limit of zero
     *        indicates return all objects.
     */
    private List<IWindow> getObjectsByMeta(Class cl, MetaData[] metaData, int limit)
    {
        // Zero means no limit, so it becomes Integer.MAX_VALUE. The initial capacity is min(limit,
        // 10): limit 1 gives 1, limit 0 gives 10. A negative limit gives a negative capacity, and
        // the ArrayList constructor throws IllegalArgumentException, so callers must pass zero or
        // more.
        if (limit == 0)
            limit = Integer.MAX_VALUE;

        int initialCap = (limit < 10) ? limit : 10 ;
        List<IWindow> collectedObjects = new ArrayList<IWindow>(initialCap);

        // Once the tree has been optimized, windows can be missing from the live control tree, so
        // the search walks the metaDesktop graph instead. metaDesktop must be set whenever
        // treeWasOptimized is true.
        if (!isTreeWasOptimized())
            getObjectsByMeta(this, cl, metaData, limit, collectedObjects);
        else
            getObjectsByMeta(metaDesktop, cl, metaData, limit, collectedObjects);

        return collectedObjects;
    }


    /**
     * private helper method to recurse down the desktop tree and finds all IWindow objects that
     * match the specified MetaData.
     * 
     * @param node starting node to search from
     * @param cl class that matches the IWindow objects we are searching for.
     * @param metaData the set of metaData to use in matching the page.
     * @param limit the maximum number of objects to find before returning them.
     * @param collectedObjects the objects matched during the recursion.
     */
    @SuppressWarnings("unchecked")
    private void getObjectsByMeta(UIControl node, Class cl, MetaData[] metaData, int limit,
                                  List<IWindow> collectedObjects)
    {
        // The limit is checked on entry to every node, and checkWindow adds at most one window per
        // call, so the list never grows past the limit. Once it is full, the rest of the tree is
        // still visited, but each call returns at once.
        if (collectedObjects.size() >= limit)
            return;

        // Check to see if the target of the search was found.

        if (cl.isAssignableFrom(node.getClass()))
        {
            IWindow window = (IWindow) node;
            checkWindow(window, metaData, collectedObjects, false);
        }

        // Recurse into all the children.

        for (int i = 0; i < node.getChildCount(); ++i)
        {
            getObjectsByMeta(node.getChild(i), cl, metaData, limit, collectedObjects);
        }
    }


    /**
     * Private helper method to recurse down the meta desktop tree and finds all IWindow objects that
     * match the specified MetaData.
     * 
     * @param node starting node to search from
     * @param cl class that matches the IWindow objects we are searching for.
     * @param metaData the set of metaData to use in matching the page.
     * @param limit the maximum number of objects to find before returning them.
     * @param collectedObjects the objects matched during the recursion.
     */
    @SuppressWarnings("unchecked")
    private void getObjectsByMeta(MetaUIControl node, Class cl, MetaData[] metaData, int limit,
                                  List<IWindow> collectedObjects)
    {
        // Same limit rule as the live-tree walk: nothing is added once the list holds limit
        // entries.
        if (collectedObjects.size() >= limit)
            return;

        // Check to see if the current node matches the class that we're interested in.  The
        // view entitlement is checked in checkWindow.

        if (cl.isAssignableFrom(node.getControlClass()))
        {
            // Any meta node whose control class matches cl is assumed to be a MetaWindow. Another
            // node type here throws ClassCastException.
            IWindow window = ((MetaWindow)node).getUIControl();
            checkWindow(window, metaData, collectedObjects, true);
        }

        // Recurse into all the children.

        for (int i = 0; i < node.getChildren().size(); ++i)
        {
            getObjectsByMeta((MetaUIControl) node.getChildren().get(i), cl, metaData, limit, collectedObjects);
        }
    }


    /**
     * Checks to see if the specified window can be included in the list of collected objects based
     * on the passed meta data.
     * 
     * @param window the object to check.
     */
    private void checkWindow(IWindow window, MetaData[] metaData, List<IWindow> collectedObjects,
                             boolean isMetaTree)
    {
        // Checked only when assertions are enabled. The label is later used to look the window up
        // again in the live tree.
        assert window.getLabel() != null ;

        // For meta tree windows check the view entitlement, caching the result per window.

        if (isMetaTree)
        {
            // The VIEW check is done once per window and then reused for as long as this Desktop
            // exists. A later call with a different request gets the first stored answer. The
            // value is a non-null Boolean, which ConcurrentHashMap requires.
            Boolean entitled = (Boolean)viewEntitlementsCache.get(window);

            if (entitled == null)
            {
                // Now hit the entitlements check.

                entitled = window.isCapable(WindowCapabilities.VIEW, getRequest());
                viewEntitlementsCache.put(window, entitled);
            }

            // Windows not entitled for viewing are dropped before any meta data is compared.
            if (!entitled)
                return;
        }

        // Check each metaData supplied in the request against the meta data associated with the
        // window.  The window is added once, on its first match.

        List<Meta> metaControls = window.getMetas();

        if (metaControls != null)
        {
            boolean found = false;
            IWindow windowToAdd = null;

            // The found flag stops the outer loop and the break stops the inner one. A window is
            // added once, on its first matching pair, even if several request metas match several
            // of its own.
            for (int j = 0; j < metaData.length && !found; j++)
            {
                for (int k = 0; k < metaControls.size(); ++k)
                {
                    if (metaData[j].match(metaControls.get(k)))
                    {
                        if (window instanceof IBook)
                        {
                            // Get due to optimization
                            windowToAdd = getBookRecursive(window.getLabel());
                        }
                        else if (window instanceof IPage)
                        {
                            // A match is looked up again by label so the caller gets the instance
                            // from the live tree when one exists, not the copy held by the meta
                            // graph.
                            windowToAdd = getPageRecursive(window.getLabel());
                        }
                        else
                        {
                            assert window instanceof IPortlet : "unrecognized window class: " + window.getClass();
                            // Get due to optimization
                            windowToAdd = getPortletRecursive(window.getLabel());
                        }

                        if (windowToAdd == null)
                        {
                            // If metatree is being used, the desktop tree may not be an actual ancestor.
                            windowToAdd = window;
                        }

                        // Live-tree results can also be reached from other nodes, so nothing here
                        // removes duplicates across windows.
                        collectedObjects.add(windowToAdd);
                        found = true;
                        break;
                    }
                }
            }
        }
    }

}
