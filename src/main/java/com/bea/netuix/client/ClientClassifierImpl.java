package com.bea.netuix.client;

import com.bea.netuix.client.classifier.ClientClassifier;
import com.bea.netuix.client.repository.ClassifierRepository;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides a default implementation of the ClientClassifier.
 */
public class ClientClassifierImpl
        implements ClientClassifier
{
    /**
     * Request attribute name under which a request's classification is cached, so it is worked out
     * at most once per request.
     */
    private static final String CLIENT_CLASSIFICATION_CACHE_ATTR =
        "Client Classification";
    private static boolean isProductionMode;

    /**
     * The map holds at most one entry, the current instance under this key; reset replaces it with
     * a single put.
     */
    private static final Integer KEY = new Integer(1);
    private static ConcurrentHashMap<Integer, ClientClassifierImpl> implHolder =
        new ConcurrentHashMap<Integer, ClientClassifierImpl>(1);

    /**
     * Returns null until reset has run. Outside production mode a stale instance is rebuilt from
     * its own servlet context, and the rebuilt one is read back from the map.
     */
    public static ClientClassifierImpl getInstance() {
        ClientClassifierImpl instance = implHolder.get(KEY);
        if (instance == null) {
            return null;
        }

        // reload the config if needed
        if ((!isProductionMode) && instance.isStale()) {
            ServletContext context = instance.servletContext;
            reset(context);
            instance = implHolder.get(KEY);
        }
        debug.out("returning instance " + instance);
        return instance;
    }

    protected static Debug debug = Debug.getInstance(ClientClassifierImpl.class);

    private ClassifierRepository repository;
    private String filePath;
    private long timeLastChecked;
    private File classificationsFile;
    private int reloadCheckSecs;
    private ServletContext servletContext;
    
    /**
     * The production-mode flag is static and re-read on every reset, so it governs staleness
     * checks for all later getInstance calls.
     */
    public static void reset(ServletContext context) {
        isProductionMode = ContainerServicesFactory.getContainerServices().
                              getNetUIxServices().isProductionMode(true);
        ClientClassifierImpl instance = new ClientClassifierImpl(context);
        implHolder.put(KEY, instance);
        debug.out("calling reset: ", instance);
    }

    /**
     * If the file is absent, the repository is empty, the miss is logged and filePath stays null.
     * If getRealPath gives null, classificationsFile stays null and the instance never becomes
     * stale.
     */
    public ClientClassifierImpl(ServletContext context) {
        servletContext = context;
        timeLastChecked = System.currentTimeMillis();
        reloadCheckSecs = ContainerServicesFactory.getContainerServices().
                                getWebappServices().getReloadCheckSecs();
        String filename = "/WEB-INF/"+ClientClassifierFactory.FILE_NAME;
        InputStream is = null;
        // Load repository from external file stream (located within the
        // context of the web application)
        is = servletContext.getResourceAsStream(filename);
        String webappName = ContainerServicesFactory.getContainerServices().
				    getWebappServices().getWebAppName(servletContext);
        String pathNameForLogging = webappName + '/' + filename;
        if (is == null) {
            repository = new ClassifierRepository();
            NetUIxLoggerFactory.getLogger().logClassificationsFileNotFound(pathNameForLogging);
        }
        else {
            repository = ClassifierRepository.createRepositoryFromInputStream(is, pathNameForLogging);
            filePath = servletContext.getRealPath(filename);
            if (filePath != null) {
                classificationsFile = new File(filePath);
            }
        }
    }

    /**
     * Determine if this class has become obsolete.
     */
    public boolean isStale() {
        // A negative interval turns reloading off entirely.
        if (reloadCheckSecs < 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Example: reloadCheckSecs 5 and timeLastChecked 10000 ms mean the file date is only
        // checked once now passes 15000 ms. With 0 it is checked on every call.
        if (now > (timeLastChecked + reloadCheckSecs * 1000L)) {
            if (classificationsFile == null) {
                return false;
            }
            else if (classificationsFile.lastModified() > timeLastChecked) {
                debug.out("ClientClassifierImpl is stale");
                return true;
            }
            else {
                timeLastChecked = now;
            }
        }
        return false;
    }

    /**
     * Determines the client classification for the request's user agent.
     *
     * @param req the HttpServletRequest associated with this session
     * @return the client classification name, or "default", if none was found
     */
    public String getClientClassification(HttpServletRequest req) {
        // A value cached by an earlier call in the same request wins, even if the repository has
        // since changed.
        String classification = (String) req.getAttribute(
            CLIENT_CLASSIFICATION_CACHE_ATTR
            );
        if (classification != null) {
            if (debug.ON) {
                debug.out("returning cached classification " + classification);
            }
            return classification;
        }
        String userAgent = getUserAgent(req);
        classification = repository.getClientClassification(userAgent);
        if (debug.ON) {
            debug.out("returning classification " + classification
                    + " for user agent " + userAgent);
        }

        if (classification != null) {
            req.setAttribute(CLIENT_CLASSIFICATION_CACHE_ATTR, classification);
            return classification;
        }

        // "default" is cached as well, so an unmatched user agent does not hit the repository
        // again.
        req.setAttribute(CLIENT_CLASSIFICATION_CACHE_ATTR, "default");
        return "default";
    }

    /**
     * Determine if we should use the default skins/templates
     */
    public boolean isDefault(HttpServletRequest req) {
        return getClientClassification(req).equals("default");
    }

    /**
     * Determines if the user's browser was recognized.
     *
     * @param req HttpServletRequest
     * @return true if the browser was recognized, otherwise false
     */
    public boolean isRecognized(HttpServletRequest req) {
        // Not cached; the repository is consulted on every call. A missing User-Agent header
        // passes null.
        String userAgent = getUserAgent(req);
        return repository.isRecognized(userAgent);
    }

    /**
     * Show us if a particular classification has been found.
     *
     * @param req - the servlet request
     * @param classificationName - Does the classification rules specified apply
     * to the runtime environment.
     * @return true if the classification rules for a given classificationName
     * have been met.
     */
    public boolean isClassificationMatched(HttpServletRequest req,
            String classificationName) {
        String userAgent = getUserAgent(req);
        return repository.isClassificationMatched(userAgent, classificationName);
    }

    /**
     * Returns the path to the classification configuration file.
     * 
     * @param req HttpServletRequest
     * @return path to the classification configuration file
     */
    public String getClassificationConfigurationFilePath(HttpServletRequest req) {
        // The request is ignored. Null when the file was not found or has no real path on disk.
        return filePath;
    }

    private String getUserAgent(HttpServletRequest req) {
        return req.getHeader("User-Agent");
    }

    public ClassifierRepository getRepository() {
        return repository;
    }
}
