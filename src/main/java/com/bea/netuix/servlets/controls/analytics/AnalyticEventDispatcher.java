package com.bea.netuix.servlets.controls.analytics;

import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.window.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.Principal;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class holds all the AnalyticEventHandlers, times the lifecycle stages
 * of portlet and page windows and dispatches the resulting analytic events
 * to the handlers.
 */
public class AnalyticEventDispatcher {
    
    /** Logger for this class. */
    private static final INetUIxLogger logger = 
        NetUIxLoggerFactory.getLogger();
    
    /** Name of file containing the analytic event handlers. */
    private static final String ANALYTIC_HANDLER_SERVICE = 
        "META-INF/services/" + AnalyticEventHandler.class.getName();
    
    /** Name of properties file containing the analytic event handlers. */
    public static final String ANALYTIC_HANDLER_SERVICE_PROPERTIES_FILE = "wlp-analytics-handler.properties";
    
    /**
     * Key in the properties file whose value names exactly one handler class.
     */
    public static final String ANALYTIC_HANDLER_PROPERTY = "analytic.handler";

    /** The single instance of the analytics dispatcher. */
    private static AnalyticEventDispatcher instance = new AnalyticEventDispatcher();

    /**
     * Negative, so stop() can never mistake it for a start timestamp, since it only accepts values
     * above zero.
     */
    private static final long ANALYTICS_NOT_SET = -1;
    
    /** The registered analytic event handlers. */
    private static AnalyticEventHandler[] analyticEventHandlers;
    
    /** Set while loading the handlers; copied into ON afterwards. */
    public static boolean ON_TEMP = false;
    
    /** Whether analytics are enabled. */
    public static final boolean ON;
    
    /** 
     * A static block in order to dynamically determine what the set of 
     * analytic event handlers are that are connected to this dispatcher.
     */
    static {
        // The context class loader of the thread that first initializes this class decides which
        // service and properties files are visible.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // Every service file of this name on the loader's path is read, and each one
            // contributes at most one handler.
            Enumeration<URL> urls = loader.getResources(ANALYTIC_HANDLER_SERVICE);
            List<AnalyticEventHandler> handlers = new LinkedList<AnalyticEventHandler>();
            for (int i = 0; urls.hasMoreElements(); i++) {
                URL url = urls.nextElement();
                loadHandler(url, handlers);
            }
            // The properties file adds at most one handler, and it comes after all service-file
            // handlers in dispatch order.
            URL propertiesUrl = loader.getResource(ANALYTIC_HANDLER_SERVICE_PROPERTIES_FILE);
            if (null != propertiesUrl) {
                loadHandlerFromProperties(propertiesUrl, handlers);
            }
            // If getResources throws, this array stays null. ON_TEMP is then still false, so
            // logEventToHandlers never iterates it.
            analyticEventHandlers = new AnalyticEventHandler[handlers.size()];
            int i = 0;
            for (AnalyticEventHandler handler : handlers) {
                analyticEventHandlers[i++] = handler;
            }
        } catch (IOException ignore) {}
        // ON is fixed here, and later writes to ON_TEMP no longer affect dispatching.
        ON = ON_TEMP;
    }

    /**
     * Only the first line is used, taken as-is as the class name; other lines are ignored. An
     * empty file adds nothing and leaves ON_TEMP unchanged.
     */
    private static void loadHandler(URL url, List<AnalyticEventHandler> handlers) {
        BufferedReader stream = null;
        try {
            stream = new BufferedReader(new InputStreamReader(url.openStream()));

            String analyticEventHandlerClassName = stream.readLine();

            if (analyticEventHandlerClassName != null) {
                AnalyticEventHandler analyticEventHandler = 
                    createAnalyticEventHandler(analyticEventHandlerClassName);
                // A successful attempt turns ON_TEMP on; a failed one leaves it as it was.
                if (analyticEventHandler != null) {
                    ON_TEMP = true;
                    handlers.add(analyticEventHandler);
                }
            }
        } catch (IOException e) {
            // A read failure leaves ON_TEMP as it was and is logged rather than thrown.
            NetUIxLoggerFactory.getLogger().logTaskException("Error reading ", url.toString(), e);
        } finally {
            // Close errors are ignored so they cannot stop the remaining files from being read.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignore) {}
        }
    }

    /**
     * A missing key adds nothing. On a read error ON_TEMP is left as it was and the error is only
     * logged.
     */
    private static void loadHandlerFromProperties(URL propertiesUrl, List<AnalyticEventHandler> handlers) {
        if (null != propertiesUrl) {
            Properties props = new Properties();
            InputStream stream = null;
            try {
                stream = propertiesUrl.openStream();
                props.load(stream);
                String handlerClassName = props.getProperty(ANALYTIC_HANDLER_PROPERTY);
                if (null != handlerClassName) {
                    AnalyticEventHandler analyticEventHandler = 
                        createAnalyticEventHandler(handlerClassName);
                    if (null != analyticEventHandler) {
                        ON_TEMP = true;
                        handlers.add(analyticEventHandler);
                    }
                }
            } catch (IOException ioex) {
                NetUIxLoggerFactory.getLogger()
                    .logTaskException("Error reading ", propertiesUrl.toString(), ioex);
            } finally {
                try {
                    if (null != stream) {
                        stream.close();
                    }
                } catch (IOException ignore) {}
            }
        }
    }

    /**
     * Private constructor; use getInstance().
     * @see AnalyticEventDispatcher#getInstance()
     */
    private AnalyticEventDispatcher() {}
    
    /**
     * This method returns the instance of the Analytics Dispatcher.
     * 
     * @return This returns the singleton instance of the dispatcher.
     */
    public static AnalyticEventDispatcher getInstance() {
        return instance;    
    }
    
    /**
     * This method returns the registered analytic event handlers.
     * 
     * @return This returns the registered analytic event handlers.
     */
    public static AnalyticEventHandler[] getAnalyticEventHandlers() {
        return analyticEventHandlers;
    }
    
    /**
     * This method records the beginning time of a lifecycle stage.
     * 
     * @param window The Window for which to begin the timer. Only portlet and
     *               page windows are timed.
     */
    public void start(Window window) {
        if (ON) {
            // Tag names are compared by reference, so a window matches only when getTagName
            // returns the same string instance as the literal.
            if (window.getTagName() != "portlet:portlet" 
                    && window.getTagName() != "page:page") {        
                return;
            }
            
            // Record the starting time of this Request & this lifecycle stage:
            EnumMap<LifecycleStage, Long> lifecycleTimes = window.getLifecycleTimes();
            // The first start for a window fills every stage with -1, so stop() can tell which
            // stages never had a start.
            if (lifecycleTimes == null) {
                lifecycleTimes = new EnumMap<LifecycleStage, Long>(LifecycleStage.class);
                for (LifecycleStage stage : LifecycleStage.values()) {
                    lifecycleTimes.put(stage, ANALYTICS_NOT_SET);
                }
            }
            LifecycleStage lifecycleStage = window.getContext().getLifecycleStage();
            // The start timestamp occupies the same slot that stop() replaces with the elapsed
            // time. A second start before stop overwrites the first.
            lifecycleTimes.put(lifecycleStage, Long.valueOf(System.nanoTime()));
            window.setLifecycleTimes(lifecycleTimes);
        }
    }
    
    /**
     * Stops timing a lifecycle stage and records the elapsed time. At the
     * DISPOSE stage the analytic event is sent to the handlers.
     * 
     * @param window The Window for which to stop the timer. Only portlet and
     *               page windows are timed.
     */
    public void stop( Window window ) {
        if (ON) {
            if (window.getTagName() != "portlet:portlet" 
                    && window.getTagName() != "page:page") {
                return;
            }
            EnumMap<LifecycleStage, Long> lifecycleTimes = window.getLifecycleTimes(); 
            // No map means start() never ran for this window, so there is nothing to record or
            // dispatch.
            if (lifecycleTimes == null) {
                return;
            }
            // Every stage was pre-filled by start(), so the lookup below unboxes a value rather
            // than null.
            LifecycleStage lifecycleStage = window.getContext().getLifecycleStage();
            
            // Record the final time of this Request & this lifecycle stage:
            long lifecycleTime = lifecycleTimes.get(lifecycleStage);
            // A positive value is a start timestamp. For example, a start at 1_000_000 and a stop
            // at 1_250_000 store 250_000 ns.
            if (lifecycleTime > 0) {        
                lifecycleTimes.put(lifecycleStage, System.nanoTime() - lifecycleTime);
            } else {
                // Both zero and -1 become 0, but only -1 is logged as a stop without a start.
                lifecycleTimes.put(lifecycleStage, 0L);
                if (lifecycleTime == ANALYTICS_NOT_SET) {
                    logger.analyticsStopCalledWithoutStart(lifecycleStage.name(), 
                            window.getClass().getName());
                } 
            }
            window.setLifecycleTimes(lifecycleTimes);
            
            // If we are at the DISPOSE stage, then would like to send an 
            // analytic event to the handler. 
            if (lifecycleStage.equals(LifecycleStage.DISPOSE)) {
                // Create new AnalyticEvent:
                AnalyticEventImpl analyticEvent = new AnalyticEventImpl();
                // The event is built only at DISPOSE, after the dispose time has been stored, so
                // that time is included.
                UIContext uiContext = window.getContext();
                HttpServletRequest httpServletRequest = uiContext.getServletRequest();
                // getSession(false) never creates a session. Without one, username, servlet
                // context name and session id stay null.
                HttpSession httpSession = uiContext.getSession(false);
                if (httpSession != null) {
                    Principal principal = httpServletRequest.getUserPrincipal();
                    if (principal != null) {
                        analyticEvent.setUsername(principal.getName());
                    }
                    analyticEvent.setServletContextName(httpSession.getServletContext()
                            .getServletContextName());

                    analyticEvent.setSessionId(httpSession.getId());
                }
                analyticEvent.setWebappContextPath(httpServletRequest.getContextPath());
                analyticEvent.setDesktop(window.getDesktop().getDefinitionLabel());
                // An identity hash is not unique, so two requests may report the same id.
                analyticEvent.setRequestId(System.identityHashCode(uiContext));
                analyticEvent.setDefinitionLabel(window.getDefinitionLabel());
                analyticEvent.setInstanceLabel(window.getLabel());
                analyticEvent.setDefinitionId(window.getDefinitionId());
                analyticEvent.setInstanceId(window.getInstanceId());
                analyticEvent.setWindowLabel(httpServletRequest
                        .getParameter("_windowLabel"));
                analyticEvent.setPageLabel(httpServletRequest
                        .getParameter("_pageLabel"));
                // Same reference comparison as in start(); any other timed window is reported as
                // PAGE.
                if (window.getTagName() == "portlet:portlet") {
                    analyticEvent.setAnalyticEventObject(AnalyticEvent.AnalyticEventObject.PORTLET);
                } else {
                    analyticEvent.setAnalyticEventObject(AnalyticEvent.AnalyticEventObject.PAGE);
                }
                // The event shares the window's map rather than a copy.
                analyticEvent.setLifecycleTimes(lifecycleTimes);
    
                // Log event:
                logEventToHandlers(analyticEvent);
            }
        }
    }
    

    /**
     * This method logs the AnalyticEvent sent to the registered
     * AnalyticEventHandlers.
     * 
     * @param analyticEvent The AnalyticEvent to forward to the handlers for 
     *                      processing.
     */
    public static void logEventToHandlers(AnalyticEvent analyticEvent) {
        // Handlers run synchronously in load order. An exception from one skips the rest and
        // propagates to the caller.
        if (ON) {
            for (AnalyticEventHandler handler : analyticEventHandlers)  {
                handler.log(analyticEvent);
            }
        }
    }
    
    
    /**
     * Instantiate an analytic event handler via a class name.
     * 
     * @param className The name of the class corresponding to the desired
     *                  AnalyticEventHandler.
     * @return The resulting handler. This may be null if anything goes wrong.
     */
    private static AnalyticEventHandler createAnalyticEventHandler(String className) {
        AnalyticEventHandler analyticEventHandler = null;
        
        try {
            // The class is initialized through the context class loader and needs an accessible
            // no-arg constructor. A class that is not an AnalyticEventHandler fails at the
            // assignment below.
            Class<AnalyticEventHandler> analyticEventHandlerClass = (Class<AnalyticEventHandler>)Class
                .forName(className,
                         true,
                         Thread.currentThread().getContextClassLoader());
            analyticEventHandler = analyticEventHandlerClass.newInstance();
            analyticEventHandler.init();
        } catch (Throwable e) {    
            NetUIxLoggerFactory.getLogger().logTaskException(
                    "Error loading analytic event handler class ", className, e);
            analyticEventHandler = null;
        }
        
        return analyticEventHandler;
    }
}
