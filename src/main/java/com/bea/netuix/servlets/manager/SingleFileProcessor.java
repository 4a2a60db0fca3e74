package com.bea.netuix.servlets.manager;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.factories.ControlTreeFactory;
import com.bea.netuix.nf.factories.ControlTreeFactoryBuilder;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeTools;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.extension.BookExtension;
import com.bea.netuix.servlets.extension.CustomExtensions;
import com.bea.netuix.servlets.extension.DesktopExtension;
import com.bea.netuix.servlets.extension.PageExtension;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.WebAppPaths;
import com.bea.netuix.util.Closer;
import com.bea.p13n.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXParseException;

/**
 * Turns a file of the web app (a .portal, .portlet, .book, ... file) into a control tree. Each
 * file is parsed once into a ControlTreeFactory, with the extensions of CustomExtensions applied,
 * and the factory is kept for the next request. Outside production mode the kept factories are
 * dropped when the web app's paths were reloaded, and a file's factory when the file was edited.
 */
public class SingleFileProcessor {

    /** Debug category for the reading of desktop and content files. */
    public static final Debug readingFilesDebug =
        Debug.getInstance(SingleFileProcessor.class.getName() + ".readingFiles");

    /**
     * Read only when the file's page directive gives no content type.
     */
    private static final String CONTENT_TYPE_PARAM = "_portlet.contentType";

    /**
     * Volatile, so request threads see the processor published by createInstance without locking.
     */
    private static volatile SingleFileProcessor instance;

    private final ServletContext servletContext;

    /** Factories by resource path ("/index.portal"). */
    private final ConcurrentHashMap<String, CachedFactory> factories =
        new ConcurrentHashMap<String, CachedFactory>();

    /** One lock per resource path, so a file is parsed by one thread at a time. */
    private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

    /** WebAppPaths.getLastReloaded() when the factories were last checked. */
    private volatile long lastReloaded = -1L;

    private SingleFileProcessor(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * Creates the processor of a web app; it becomes the one getInstance() returns. The app
     * descriptor is not read here, since it may not be loaded yet.
     */
    public static SingleFileProcessor createInstance(ServletContext servletContext) {
        SingleFileProcessor processor = new SingleFileProcessor(servletContext);
        // A later call replaces the processor getInstance returns; callers of the earlier one keep
        // using it.
        instance = processor;
        return processor;
    }

    /**
     * The processor last made by createInstance, or null before the first.
     */
    public static SingleFileProcessor getInstance() {
        return instance;
    }

    /**
     * Builds a new control tree from the file, with extensions applied.
     *
     * @param reqVal the URL the file name came from
     * @param ctxt the request's context
     * @param file the file, relative to the web app root
     * @param setContentType whether to set the pre-init content type: from the file's page
     *        directive, else from the _portlet.contentType parameter
     * @return the tree's root, or null when the file does not exist
     * @throws ServletException when the file is not well formed
     */
    public UIControl getMergedControlFromFile(String reqVal,
                                              UIContext ctxt,
                                              String file,
                                              HttpServletRequest request,
                                              HttpServletResponse response,
                                              boolean setContentType)
            throws IOException, ServletException {
        // A null or empty file name means no tree rather than an error.
        String path = toResourcePath(file);
        if (path == null) {
            return null;
        }
        ControlTreeFactory ctf = getControlTreeFactory(path);
        if (ctf == null) {
            if (readingFilesDebug.ON) {
                readingFilesDebug.out("No file " + path + " for " + reqVal);
            }
            return null;
        }

        if (setContentType) {
            String contentType = ctf.getContentType();
            // Taken before the fallback, so ContentTypeTools learns whether the type came from the
            // file or from the request.
            boolean usingDirective = contentType != null;
            if (!usingDirective) {
                contentType = getContentTypeParameter(request);
            }
            ContentTypeTools.setPreInitContentType(contentType, ctxt, usingDirective);
        }
        // The factory is kept across requests; only the tree it builds is new for each call.
        return ctf.newInstance(request);
    }

    /**
     * Parses a file into a factory that is neither kept nor initialized nor extended, e.g. the
     * page or book an extension adds to another file's tree. Its nodes are never shared with
     * other trees.
     *
     * @param uri the file, relative to the web app root
     * @param saxParser the parser to use; null for the container's default parse
     * @throws IOException when the file does not exist or is not well formed
     */
    public ControlTreeFactory getControlFactoryFromFileWithoutCaching(String uri, SAXParser saxParser)
            throws IOException {
        String path = toResourcePath(uri);
        // A null path and a missing file both end in FileNotFoundException, while
        // getMergedControlFromFile returns null for them.
        InputStream in = (path == null) ? null : servletContext.getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(uri);
        }
        if (readingFilesDebug.ON) {
            readingFilesDebug.out("Reading " + path + " (not cached)");
        }
        try {
            // false turns tree sharing off, so the caller may change the nodes of this tree
            // freely.
            return new ControlTreeFactoryBuilder().getNetuixControlFactory(in, false, saxParser);
        } catch (SAXParseException e) {
            // Parse errors are rethrown as IOException, keeping the throws clause to IOException
            // alone.
            throw new IOException(e.getMessage(), e);
        } finally {
            Closer.close(in);
        }
    }

    /**
     * The kept factory of the file, or a new one when there is none or it is out of date; null
     * when the file does not exist.
     */
    private ControlTreeFactory getControlTreeFactory(String path) throws ServletException {
        // In production mode modified stays 0 for every file, so a kept factory always matches and
        // a file is read at most once.
        boolean productionMode = AppDescriptor.getInstance().isProductionModeEnabled();
        long modified = 0L;
        if (!productionMode) {
            // Runs before the lookup, so after a reload the map is cleared before this request
            // reads from it.
            checkReloaded();
            modified = lastModified(path);
        }

        CachedFactory cached = factories.get(path);
        // Lock-free fast path. Any change of the modification time, earlier or later, counts as
        // out of date.
        if (cached != null && cached.modified == modified) {
            return cached.factory;
        }

        // putIfAbsent makes every thread use the same lock object for a path, even when two create
        // one at once. Locks are never removed, so there is one for each path ever asked for.
        Object lock = locks.get(path);
        if (lock == null) {
            Object newLock = new Object();
            lock = locks.putIfAbsent(path, newLock);
            if (lock == null) {
                lock = newLock;
            }
        }
        synchronized (lock) {
            // Checked again under the lock, since another thread may have read the file while this
            // one waited.
            cached = factories.get(path);
            if (cached != null && cached.modified == modified) {
                return cached.factory;
            }
            ControlTreeFactory ctf = readFactory(path);
            if (ctf == null) {
                // A file that has gone drops its old factory, so the next request looks for the
                // file again instead of getting the old tree.
                factories.remove(path);
            } else {
                // Stored with the time taken before reading, so an edit made while the file was
                // being parsed makes the next request read it again.
                factories.put(path, new CachedFactory(ctf, modified));
            }
            return ctf;
        }
    }

    /**
     * Drops every kept factory when the web app's paths were reloaded since the last check.
     */
    private void checkReloaded() {
        // The first comparison takes no lock; the second, under the lock, lets only one thread
        // clear the map for each reload.
        long current = WebAppPaths.Factory.getInstance(servletContext).getLastReloaded();
        if (current != lastReloaded) {
            synchronized (this) {
                if (current != lastReloaded) {
                    // -1 marks the first check, when nothing has been kept yet, so that clear is
                    // not logged.
                    if (readingFilesDebug.ON && lastReloaded != -1L) {
                        readingFilesDebug.out("Web app paths reloaded; dropping " + factories.size() + " control tree factories");
                    }
                    factories.clear();
                    lastReloaded = current;
                }
            }
        }
    }

    /**
     * The file's modification time, or 0 when it has no file on disk (e.g. in a packed archive).
     */
    private long lastModified(String path) {
        String realPath = servletContext.getRealPath(path);
        // File.lastModified also gives 0 when the file is missing, the same value as a resource
        // with no real path.
        return (realPath == null) ? 0L : new File(realPath).lastModified();
    }

    /**
     * Parses the file, applies the extensions and initializes the factory.
     */
    private ControlTreeFactory readFactory(String path) throws ServletException {
        InputStream in = servletContext.getResourceAsStream(path);
        if (in == null) {
            // A missing resource gives null, which callers take as "no such file".
            return null;
        }
        if (readingFilesDebug.ON) {
            readingFilesDebug.out("Reading " + path);
        }
        ControlTreeFactory ctf;
        try {
            SAXParser parser = createParser();
            // With tree compression on, trees may share nodes, so applyExtensions must copy before
            // changing one.
            boolean treeSharing = AppDescriptor.getInstance().isTreeCompressionEnabled();
            ctf = new ControlTreeFactoryBuilder().getNetuixControlFactory(in, treeSharing, parser);
            ctf = applyExtensions(path, ctf, treeSharing, parser);
        } catch (SAXParseException e) {
            throw new ServletException(NetUIxExceptionTextFormatterFactory.getFormatter().errorCreatingTreeFromUri(path), e);
        } finally {
            Closer.close(in);
        }
        // Runs after the extensions, so the factory that is kept is initialized over the extended
        // tree. A parse error throws before this point, and nothing is stored.
        ctf.init();
        return ctf;
    }

    /**
     * A namespace-aware, non-validating parser from the container's XML services, or null (the
     * builder then parses through those services itself).
     */
    private static SAXParser createParser() {
        try {
            return ContainerServicesFactory.getContainerServices().getXmlServices()
                .createSAXParser(false, true, false, true);
        } catch (Exception e) {
            if (readingFilesDebug.ON) {
                readingFilesDebug.out("No SAX parser from the XML services", e);
            }
            return null;
        }
    }

    /**
     * Applies the book, page and desktop extensions registered for the file. Books go first, so
     * a page a book extension adds can take page extensions. Returns the factory unchanged when
     * nothing applies, else a new factory over the extended tree.
     *
     * @param sharedNodes whether the tree's nodes may be shared with other trees; the tree is then
     *        copied before it is changed
     */
    private ControlTreeFactory applyExtensions(String path, ControlTreeFactory ctf,
                                               boolean sharedNodes, SAXParser parser) {
        CustomExtensions extensions = CustomExtensions.getInstance();
        String[] portalKeys = getPortalKeys(path);
        MetaUIControl root = ctf.getMetaRoot();
        // Scanned first, so a file without extensions keeps its factory and its tree is never
        // copied.
        if (!hasExtensions(root, extensions, portalKeys)) {
            return ctf;
        }
        if (sharedNodes) {
            // Shared nodes may belong to other files' trees; changing them in place would extend
            // those trees too.
            root = root.copy();
        }
        if (readingFilesDebug.ON) {
            readingFilesDebug.out("Applying extensions to " + path);
        }

        // A failing extension is logged and skipped; the desktop still renders without it.
        for (MetaUIControl book : findControls(root, Book.class)) {
            // Books are handled before pages, so a page that a book extension inserts is found by
            // the page pass below.
            for (BookExtension extension : getBookExtensions(extensions, portalKeys, book)) {
                try {
                    extension.insertExtension(book, parser);
                } catch (RuntimeException e) {
                    NetUIxLoggerFactory.getLogger().errorLoadingExtensions(e);
                }
            }
        }
        for (MetaUIControl page : findControls(root, Page.class)) {
            for (PageExtension extension : getPageExtensions(extensions, portalKeys, page)) {
                try {
                    extension.insertExtension(page, parser);
                } catch (RuntimeException e) {
                    NetUIxLoggerFactory.getLogger().errorLoadingExtensions(e);
                }
            }
        }
        for (MetaUIControl desktop : findControls(root, Desktop.class)) {
            // The desktop extensions depend only on the file, so every desktop in it gets the same
            // list.
            for (DesktopExtension extension : getDesktopExtensions(extensions, portalKeys)) {
                try {
                    extension.insertExtension(desktop);
                } catch (RuntimeException e) {
                    NetUIxLoggerFactory.getLogger().errorLoadingExtensions(e);
                }
            }
        }
        // Keeps the content type of the file's page directive on the new factory.
        return new ControlTreeFactory(root, ctf.getContentType());
    }

    /**
     * Checks the same three cases as applyExtensions, and stops at the first node that would take
     * an extension.
     */
    private static boolean hasExtensions(MetaUIControl node, CustomExtensions extensions, String[] portalKeys) {
        Class controlClass = node.getControlClass();
        if (controlClass == Book.class) {
            if (!getBookExtensions(extensions, portalKeys, node).isEmpty()) {
                return true;
            }
        } else if (controlClass == Page.class) {
            if (!getPageExtensions(extensions, portalKeys, node).isEmpty()) {
                return true;
            }
        } else if (controlClass == Desktop.class) {
            if (!getDesktopExtensions(extensions, portalKeys).isEmpty()) {
                return true;
            }
        }
        for (MetaUIControl child : node.getChildren()) {
            if (hasExtensions(child, extensions, portalKeys)) {
                return true;
            }
        }
        return false;
    }

    private static List<BookExtension> getBookExtensions(CustomExtensions extensions, String[] portalKeys,
                                                         MetaUIControl book) {
        List<BookExtension> all = new ArrayList<BookExtension>();
        // A book without a definitionLabel never takes extensions.
        String label = book.getPropertyValue("definitionLabel");
        if (label != null) {
            // The lists under both keys are joined, the slash form first; nothing removes an
            // extension that appears under both.
            for (String key : portalKeys) {
                List<BookExtension> list = extensions.getBookExtensions(key, label);
                if (list != null) {
                    all.addAll(list);
                }
            }
        }
        return all;
    }

    private static List<PageExtension> getPageExtensions(CustomExtensions extensions, String[] portalKeys,
                                                         MetaUIControl page) {
        List<PageExtension> all = new ArrayList<PageExtension>();
        String label = page.getPropertyValue("definitionLabel");
        if (label != null) {
            for (String key : portalKeys) {
                List<PageExtension> list = extensions.getPageExtensions(key, label);
                if (list != null) {
                    all.addAll(list);
                }
            }
        }
        return all;
    }

    private static List<DesktopExtension> getDesktopExtensions(CustomExtensions extensions, String[] portalKeys) {
        List<DesktopExtension> all = new ArrayList<DesktopExtension>();
        for (String key : portalKeys) {
            List<DesktopExtension> list = extensions.getDesktopExtensions(key);
            if (list != null) {
                all.addAll(list);
            }
        }
        return all;
    }

    /**
     * The names an extension file may give this file as its portal file: the path as requested
     * ("/index.portal") and without its leading slash ("index.portal").
     */
    private static String[] getPortalKeys(String path) {
        // path always starts with "/" here, so substring(1) is in range: "/index.portal" gives
        // "index.portal".
        return new String[] { path, path.substring(1) };
    }

    /**
     * The nodes of exactly this class, in document order.
     */
    private static List<MetaUIControl> findControls(MetaUIControl root, Class controlClass) {
        List<MetaUIControl> found = new ArrayList<MetaUIControl>();
        collectControls(root, controlClass, found);
        return found;
    }

    private static void collectControls(MetaUIControl node, Class controlClass, List<MetaUIControl> found) {
        // The class must match exactly; a subclass of Book, Page or Desktop is not found.
        // hasExtensions compares the same way.
        if (node.getControlClass() == controlClass) {
            found.add(node);
        }
        for (MetaUIControl child : node.getChildren()) {
            collectControls(child, controlClass, found);
        }
    }

    /**
     * The _portlet.contentType parameter, URL-decoded once more as UIServlet does; null when
     * absent.
     */
    private static String getContentTypeParameter(HttpServletRequest request) {
        String contentType = request.getParameter(CONTENT_TYPE_PARAM);
        if (contentType != null) {
            try {
                // Decoded once more on top of the container's decoding: a parameter value
                // "text%2Fhtml" becomes "text/html", and "+" becomes a space.
                contentType = URLDecoder.decode(contentType, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not URL-encoded: used as it is
            }
        }
        return contentType;
    }

    /**
     * A resource path of the web app: starts with "/". Null stays null.
     */
    private static String toResourcePath(String file) {
        if (file == null || file.length() == 0) {
            return null;
        }
        // "index.portal" and "/index.portal" give the same key, so both use one kept factory.
        return file.startsWith("/") ? file : "/" + file;
    }

    /**
     * Both fields are final, so a thread reading the map always sees a factory together with the
     * time it was read at.
     */
    private static final class CachedFactory {
        final ControlTreeFactory factory;
        /** The file's modification time when it was read; 0 in production mode. */
        final long modified;

        CachedFactory(ControlTreeFactory factory, long modified) {
            this.factory = factory;
            this.modified = modified;
        }
    }
}
