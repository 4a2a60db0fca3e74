/*
 * Wraps a javax.portlet-style portlet, found by name in the web application's portlet container,
 * as a window control in the framework's control tree. init reads the portlet's deployment info,
 * builds a titlebar with state and mode buttons plus a content child, and records the initial
 * control state. On a postback, handlePostbackData reads the _windowLabel, _state, _mode and
 * _urlType parameters. raiseChangeEvents then runs the portlet action through the content child,
 * and processUpdates applies the returned render parameters, window state, mode, page change,
 * headers and redirect. The container request objects are created lazily and refreshed on each
 * getter call, and the nested URL rewriter namespaces parameter names with the window's instance
 * label.
 */
package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;
import com.bea.netuix.servlets.controls.application.laf.features.BufferedHookedFeature;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.controls.content.JavaPortletContent;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.events.PageChangeEvent;
import com.bea.netuix.servlets.controls.window.AbstractButton;
import com.bea.netuix.servlets.controls.window.ButtonFactory;
import com.bea.netuix.servlets.controls.window.IllegalWindowModeException;
import com.bea.netuix.servlets.controls.window.IllegalWindowStateException;
import com.bea.netuix.servlets.controls.window.Titlebar;
import com.bea.netuix.servlets.controls.window.ToggleButton;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowMode;
import com.bea.netuix.servlets.controls.window.events.ModeChangeEvent;
import com.bea.netuix.servlets.controls.window.events.StateChangeEvent;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.CommonWebappServicesFactory;
import com.bea.netuix.util.FrameworkUrlConstants;
import com.bea.netuix.util.PortletParameters;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.ResourceURL;
import com.bea.portlet.WindowURL;
import com.bea.portlet.container.AppContainer;
import com.bea.portlet.context.ContainerActionRequest;
import com.bea.portlet.context.ContainerActionResponse;
import com.bea.portlet.context.ContainerRenderRequest;
import com.bea.portlet.context.PortletInfo;
import com.bea.portlet.context.UrlRewriter;
import com.bea.portlet.logging.PortletLoggerFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaPortlet extends Portlet {

    private static final Debug debug = Debug.getInstance(JavaPortlet.class);

    private static final INetUIxExceptionTextFormatter formatter = NetUIxExceptionTextFormatterFactory.getFormatter();

    private Page page;
    /**
     * Shared by every instance and keyed by getJavaPortletName(). getPortletInfo refills an entry
     * once its expiry time has passed, and Hashtable plus the synchronized block there serialise
     * concurrent updates.
     */
    private static final Hashtable<String, PortletInfo> infoCache = new Hashtable<String, PortletInfo>();
    private JavaPortletContent content;
    /**
     * Render parameters of this window, kept as a parsed string. They are written by saveState and
     * read by loadState, re-parsed from the query string on render and action postbacks, and
     * replaced wholesale by processUpdates after a successful action.
     */
    private PortletParameters renderParams;
    /**
     * Reused snapshot: saveInitialState clears and refills this same object rather than allocating
     * a new one, so a reference obtained from getInitialState sees later refreshes.
     */
    private ControlState initialControlState;
    /**
     * Built on the first getContainerActionRequest call and kept, so flags set on it during
     * postback, such as setUrlTypeAction, are still present when the action runs later in the
     * lifecycle.
     */
    private ContainerActionRequest containerActionRequest;
    /**
     * Built on the first getContainerRenderRequest call and kept, so setResetCachedWindow and
     * exception causes recorded during postback or action processing carry over to rendering.
     */
    private ContainerRenderRequest containerRenderRequest;
    private PageChangeEvent pageChangeEvent;
    /**
     * Static lists shared by all instances and handed by reference to every container request.
     * They are filled once in the static initialiser below.
     */
    private static List<PortletMode> supportedPortletModes = new ArrayList<PortletMode>();
    private static List<WindowState> supportedWindowStates;
    private JavaPortletPresentationContext presentationContext;
    /**
     * One rewriter per portlet instance; both container requests receive it, so URLs generated
     * during action and render are namespaced with the same instance label.
     */
    private final UrlRewriter localUrlRewriter = new LocalUrlWriter();
    /**
     * Null when the portlet cannot be found or its lookup threw. handlePostbackData and
     * raiseChangeEvents then return early, and init builds no buttons.
     */
    private PortletInfo info;
    private String title;

    /********************************************************
     * if this is set, it overrides any value specified in
     * portlet.xml
     ********************************************************/
    private String portletName = null;

    static {
        supportedPortletModes.add(PortletMode.VIEW);
        supportedPortletModes.add(PortletMode.EDIT);
        supportedPortletModes.add(PortletMode.HELP);
        supportedWindowStates = new ArrayList<WindowState>();
        supportedWindowStates.add(WindowState.NORMAL);
        supportedWindowStates.add(WindowState.MINIMIZED);
        supportedWindowStates.add(WindowState.MAXIMIZED);
        // A custom "delete" state is advertised to the portlet alongside the three standard
        // javax.portlet states.
        supportedWindowStates.add(new WindowState("delete"));
    }

    /**
     * Becomes true once a postback is addressed to this window. From then on, state and mode
     * changes also reset the cached window and force an Ajax re-render.
     */
    private boolean isAction;
    /**
     * Prevents a second processAction in one request: handlePostbackData clears it,
     * fireProcessAction sets it, and raiseChangeEvents checks it.
     */
    private boolean processActionInvoked = false;
    private static final String PORTAL_INFO;

    static {
        // String concatenation turns a missing manifest title or version into the text "null". The
        // combined value is passed to every container request as the portal info.
        Package pkg = JavaPortlet.class.getPackage();
        PORTAL_INFO = pkg.getImplementationTitle() + ", " + pkg.getImplementationVersion();
    }

    /**
     * Render parameters start empty so that saveInitialState and saveState work even before
     * loadState runs.
     */
    public JavaPortlet() {
        renderParams = new PortletParameters();
    }

    /**
     * Does nothing beyond the superclass for suspended controls. Otherwise it creates one button
     * per non-normal window state and per non-view portlet mode that the info declares for the
     * current response content type, then adds the titlebar and content children in that order,
     * and snapshots the initial state last so the snapshot covers the finished tree.
     */
    @Override
    public void init() {
        super.init();

        if (isSuspended()) {
            return;
        }

        if (debug.ON) {
            debug.out("Current title is " + title);
        }

        try {
            // A ServletException from the lookup is only logged, leaving info null. The rest of
            // init then takes the "portlet does not exist" path.
            info = getPortletInfo();
        } catch (ServletException se) {
            if (debug.ON) {
                debug.out(se);
            }
        }

        // Set JavaPortlet's title from deployment descriptor
        // only if not set at design-time
        title = getTitle();
        if (title == null && info != null) {
            setTitle(info.getTitle());
        }

        // The presentation context must exist before copyConfigToPresentationContext fills it from
        // the deployment info.
        presentationContext = new JavaPortletPresentationContext(this);

        Titlebar titleBar = new Titlebar();

        // Default is view only portlet
        if (info != null) {
            AbstractButton tb=null;
            String contentType = getResponseContentType();
            // copy config from deployment descriptor
            copyConfigToPresentationContext(contentType, info, presentationContext);
            copyConfigToTitlebar(contentType, info, titleBar);

            // States and modes are looked up per response content type, so the same portlet can
            // show different buttons for, say, text/html and another markup type.
            WindowState[] supportedStates = info.getSupportedStates(contentType);
            for (int i = 0; i < supportedStates.length; i++) {
                if (!WindowState.NORMAL.equals(supportedStates[i])) {
                    try {
                        String state = supportedStates[i].toString();
                        // "delete" and "float" get plain state buttons, because they are actions
                        // rather than on/off states. Every other non-normal state gets a toggle
                        // button.
                        if (state.equals(WindowCapabilities.DELETE.getName()) ||
                            state.equals(WindowCapabilities.FLOAT.getName())) {
                            tb = ButtonFactory.createStateButton(getHttpServletRequest().getLocales(), state);
                        } else {
                            tb = ButtonFactory.createStateToggleButton(getHttpServletRequest().getLocales(), state);
                        }
                        // The button is registered with the window before deployment-descriptor
                        // settings are copied onto it.
                        super.registerButton(tb);
                        // copy config from deployment descriptor
                        copyConfigToStateButton(contentType, state, info, tb, getHttpServletRequest().getLocales());
                    } catch (IllegalWindowStateException iwse) {
                        if (debug.ON) {
                            debug.out(iwse);
                        }
                    }
                    if (tb != null) {
                        titleBar.addChild(tb);
                    }
                } // normal state
            }
            PortletMode[] supportedModes = info.getSupportedModes(getResponseContentType());
            for (int i = 0; i < supportedModes.length; i++) {
                if (debug.ON) {
                    debug.out("Supported mode (" + getInstanceLabel() + "): " + supportedModes[i]);
                }
                // VIEW is the default mode, so it gets no button. Every other supported mode,
                // including custom ones the factory accepts, gets a toggle button.
                if (!PortletMode.VIEW.equals(supportedModes[i])) {
                    try {
                        String mode = supportedModes[i].toString();
                        tb = ButtonFactory.createModeToggleButton(getHttpServletRequest().getLocales(), mode);
                        super.registerButton(tb);
                        // copy config from deployment descriptor
                        copyConfigToModeButton(contentType, mode, info, tb, getHttpServletRequest().getLocales());
                    } catch (IllegalWindowModeException iwme) {
                        if (debug.ON) {
                            debug.out(iwme);
                        }
                    }
                    if (tb != null) {
                        titleBar.addChild(tb);
                    }
                } // view mode
            }
        }

        // The titlebar is added before the content, so it is the first child of the window.
        addChild(titleBar);

        content = new JavaPortletContent();
        
        if (info == null) {
            // When no portlet info was found, the content child shows a localized "portlet does
            // not exist" message naming the web application and the definition label, instead of
            // portlet output.
            String contextPath =  CommonWebappServicesFactory.getCommonServices().getWebAppName(getServletContext());
            
            String message = PortletLoggerFactory.getContainerFormatter().logPortletDoesNotExist(contextPath, getDefinitionLabel());
            content.setContentMessage(message);
        }

        addChild(content);

        // Async content is suspended here so it can be fetched later, except when the request asks
        // for content only, where it must render inline.
        if (isAsyncContent() && !isContentOnly()) {
            content.setSuspended(true);
        }

        saveInitialState();
    }

    /**
     * Copies the optional content presentation style and class for the given MIME type. Null
     * values leave the context's existing settings untouched; the three copyConfig methods below
     * follow the same rule.
     */
    private void copyConfigToPresentationContext(String mimeType, PortletInfo _info,
        JavaPortletPresentationContext _presentationContext) {
        String value = _info.getContentPresentationStyle(mimeType);
        if (value != null) {
            _presentationContext.setContentPresentationStyle(value);
        }
        value = _info.getContentPresentationClass(mimeType);
        if (value != null) {
            _presentationContext.setContentPresentationClass(value);
        }
    }

    /**
     * Copies six optional titlebar settings for the MIME type: presentation id, style, class,
     * skeleton URI, properties and icon URL.
     */
    private void copyConfigToTitlebar(String mimeType, PortletInfo _info, Titlebar titlebar) {
        String value = _info.getTitlebarPresentationId(mimeType);
        if (value != null) {
            titlebar.setPresentationId(value);
        }

        value = _info.getTitlebarPresentationStyle(mimeType);
        if (value != null) {
            titlebar.setPresentationStyle(value);
        }

        value = _info.getTitlebarPresentationClass(mimeType);
        if (value != null) {
            titlebar.setPresentationClass(value);
        }

        value = _info.getTitlebarSkeletonUri(mimeType);
        if (value != null) {
            titlebar.setSkeletonUri(value);
        }

        value = _info.getTitlebarProperties(mimeType);
        if (value != null) {
            titlebar.setProperties(value);
        }

        value = _info.getTitlebarIconUrl(mimeType);
        if (value != null) {
            titlebar.setIconUrl(value);
        }
    }

    /**
     * Applies deployment-descriptor settings for a portlet-mode button. The four image settings
     * and two localized alt texts apply only when the button is a ToggleButton; locales picks the
     * alt-text language.
     */
    private void copyConfigToModeButton(String mimeType, String name, PortletInfo _info, AbstractButton button,
        Enumeration locales) {
        String value = _info.getPortletModePresentationId(mimeType, name);
        if (value != null) {
            button.setPresentationId(value);
        }

        value = _info.getPortletModePresentationStyle(mimeType, name);
        if (value != null) {
            button.setPresentationStyle(value);
        }

        value = _info.getPortletModePresentationClass(mimeType, name);
        if (value != null) {
            button.setPresentationClass(value);
        }

        value = _info.getPortletModeSkeletonUri(mimeType, name);
        if (value != null) {
            button.setSkeletonUri(value);
        }

        value = _info.getPortletModeProperties(mimeType, name);
        if (value != null) {
            button.setProperties(value);
        }

        if (button instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) button;

            value = _info.getPortletModeActivateImage(mimeType, name);
            if (value != null) {
                toggleButton.setActivateImage(value);
            }

            value = _info.getPortletModeDeactivateImage(mimeType, name);
            if (value != null) {
                toggleButton.setDeactivateImage(value);
            }

            value = _info.getPortletModeActivateRolloverImage(mimeType, name);
            if (value != null) {
                toggleButton.setActivateRolloverImage(value);
            }

            value = _info.getPortletModeDeactivateRolloverImage(mimeType, name);
            if (value != null) {
                toggleButton.setDeactivateRolloverImage(value);
            }

            value = _info.getPortletModeActivateAltText(mimeType, name, locales);
            if (value != null) {
                toggleButton.setActivateAltText(value);
            }

            value = _info.getPortletModeDeactivateAltText(mimeType, name, locales);
            if (value != null) {
                toggleButton.setDeactivateAltText(value);
            }
        }
    }

    /**
     * Same as copyConfigToModeButton but reads the window-state keys. The plain delete and float
     * buttons receive only the common presentation settings, unless the factory returns a
     * ToggleButton for them.
     */
    private void copyConfigToStateButton(String mimeType, String name, PortletInfo _info, AbstractButton button,
        Enumeration locales) {
        String value = _info.getWindowStatePresentationId(mimeType, name);
        if (value != null) {
            button.setPresentationId(value);
        }

        value = _info.getWindowStatePresentationStyle(mimeType, name);
        if (value != null) {
            button.setPresentationStyle(value);
        }

        value = _info.getWindowStatePresentationClass(mimeType, name);
        if (value != null) {
            button.setPresentationClass(value);
        }

        value = _info.getWindowStateSkeletonUri(mimeType, name);
        if (value != null) {
            button.setSkeletonUri(value);
        }

        value = _info.getWindowStateProperties(mimeType, name);
        if (value != null) {
            button.setProperties(value);
        }

        if (button instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) button;

            value = _info.getWindowStateActivateImage(mimeType, name);
            if (value != null) {
                toggleButton.setActivateImage(value);
            }

            value = _info.getWindowStateDeactivateImage(mimeType, name);
            if (value != null) {
                toggleButton.setDeactivateImage(value);
            }

            value = _info.getWindowStateActivateRolloverImage(mimeType, name);
            if (value != null) {
                toggleButton.setActivateRolloverImage(value);
            }

            value = _info.getWindowStateDeactivateRolloverImage(mimeType, name);
            if (value != null) {
                toggleButton.setDeactivateRolloverImage(value);
            }

            value = _info.getWindowStateActivateAltText(mimeType, name, locales);
            if (value != null) {
                toggleButton.setActivateAltText(value);
            }

            value = _info.getWindowStateDeactivateAltText(mimeType, name, locales);
            if (value != null) {
                toggleButton.setDeactivateAltText(value);
            }
        }
    }

    /**
     * Reads the superclass fields first and then one string, the mirror of saveState's write
     * order; changing one order without the other misaligns the stream. Any failure while reading
     * resets the render parameters to empty instead of aborting the load.
     */
    @Override
    protected void loadState(ControlStateReader reader) {
        super.loadState(reader);
        try {
            renderParams.setFromString(reader.readString());
        } catch (Throwable t) {
            renderParams.setFromString("");
        }
        // Re-snapshots after loading, so the initial state reflects the restored render parameters
        // rather than the empty ones from construction.
        saveInitialState();
    }

    @Override
    public PresentationContext getPresentationContext() {
        return presentationContext;
    }

    /**
     * The render-parameter string goes in first and the superclass elements after it.
     * saveCurrentState uses the same order, so the two snapshots line up element by element.
     */
    @Override
    protected void saveInitialState() {
        if (initialControlState == null) {
            initialControlState = new ControlState.ControlStateImpl();
        } else {
            initialControlState.clear();
        }
        initialControlState.addStateElement(getRenderParameters());
        super.saveCurrentState(initialControlState);
    }

    @Override
    public ControlState getInitialState() {
        return initialControlState;
    }

    @Override
    public void saveCurrentState(ControlState controlState) {
        controlState.addStateElement(getRenderParameters());
        super.saveCurrentState(controlState);
    }

    /**
     * The render-parameter string is written after the superclass data, in the order loadState
     * reads it back.
     */
    @Override
    public void saveState(ControlStateWriter writer) {
        super.saveState(writer);
        writer.writeString(renderParams.getAsString());
    }

    /**
     * Returns true when change events should be raised for this window. Postbacks for other
     * windows, or for a portlet without info, only keep the superclass result. For this window it
     * forces a re-render, queues state and mode changes, and records whether the URL was a render
     * URL or an action URL. The action itself runs later, in raiseChangeEvents.
     */
    @Override
    protected boolean handlePostbackData(String newValue) {


        boolean raiseEvents = super.handlePostbackData(newValue);

        if (info == null) {
            return raiseEvents;
        }

        // Cleared on every postback, so a flag left over from a previous request cannot suppress
        // this request's action.
        processActionInvoked = false;
        RequestParameters requestParameters = getContext().getRequestParameters();

        // Case 0: This postback is not for me!
        if (!getInstanceLabel().equals(requestParameters.getParameter("_windowLabel"))) {

            // Another window's postback: this portlet's render parameters and cached output are
            // left as they are.
            return raiseEvents;
        }

        if (debug.ON) debug.out("Postback for portlet " + getDefinitionLabel());
        isAction = true;

        // Any postback addressed here invalidates the cached portlet output and marks the window
        // for Ajax re-rendering.
        this.getContainerRenderRequest().setResetCachedWindow(true);
        AjaxHelper.ensureRender(this);

        // Case 1 : window state may have changed
        String value = requestParameters.getParameter("_state");
        if (value != null) {
            super.setupStateChangeEvent(value);
            raiseEvents = true;
        }

        // Case 2: portlet mode may have changed
        value = requestParameters.getParameter("_mode");
        if (value != null) {
            super.setupModeChangeEvent(value);
            raiseEvents = true;
        }

        // Case 3: Render would have been called, if this content was not
        // async
        ContainerActionRequest containerRequest = getContainerActionRequest();
        // On a render URL the query string becomes the new render parameters. The exception is
        // when content is returned straight to the caller, where the stored parameters are kept.
        if (isRenderRequest()) {
            if (!isReturnContentToCaller()) {
                renderParams.setFromString(getHttpServletRequest().getQueryString());
            }
            raiseEvents = true;
        }

        // Case 4: Action would have been called
        else if (isActionRequest()) {
            // Only marks the request as an action. processAction runs in raiseChangeEvents, after
            // the state and mode events queued above.
            containerRequest.setUrlTypeAction(true);
            raiseEvents = true;
        }
        return raiseEvents;
    }

    /**
     * Reads the raw servlet parameter, so only the exact value "action" counts; a missing
     * parameter gives false.
     */
    public boolean isActionRequest() {
        String urlType = getHttpServletRequest().getParameter("_urlType");
        return ("action".equals(urlType));
    }

    public boolean isRenderRequest() {
        String urlType = getHttpServletRequest().getParameter("_urlType");
        return ("render".equals(urlType));
    }

    /**
     * Runs processAction at most once per request, and only for an action URL. Desktop, book, page
     * and this portlet are pushed into the request as Backable contexts for the duration, and the
     * finally block removes them in reverse order even if the action throws. A page change from
     * the action response is fired afterwards.
     */
    @Override
    protected void raiseChangeEvents() {
        super.raiseChangeEvents();

        if (info == null) {
            return;
        }

        if (isActionRequest() && !processActionInvoked) {
            Desktop desktop = null;
            Book book = null;
            Page _page = null;
            try {
                desktop = getDesktop();
                _page = getPage();
                if (_page != null) {
                    book = _page.getBook();
                }
                if (desktop != null) {
                    Backable.Impl.setContextInRequest(desktop);
                }
                if (book != null) {
                    Backable.Impl.setContextInRequest(book);
                }
                if (_page != null) {
                    Backable.Impl.setContextInRequest(_page);
                }
                Backable.Impl.setContextInRequest(this);
                // The action sees the URL's query parameters as render parameters. A successful
                // response then replaces them in processUpdates.
                renderParams.setFromString(getHttpServletRequest().getQueryString());
                ContainerActionResponse containerActionResponse = fireProcessAction();
                processUpdates(containerActionResponse);
            }
            finally {
                Backable.Impl.removeContextFromRequest(this);
                if (book != null) {
                    Backable.Impl.removeContextFromRequest(getPage().getBook());
                }
                if (_page != null) {
                    Backable.Impl.removeContextFromRequest(getPage());
                }
                if (desktop != null) {
                    Backable.Impl.removeContextFromRequest(getDesktop());
                }
            }
        }

        // pageChangeEvent is set by processUpdates above; it is fired once and then cleared.
        if (pageChangeEvent != null) {
            // The event is dispatched through this window's page-change manager.
            PageChangeEvent.Manager manager = PageChangeEvent.getEventManager(getWindow(), getContext());
            manager.fireEvent(pageChangeEvent);
            pageChangeEvent = null;
        }
    }

    /**
     * Applies an action response. If the response carries an exception cause, only that cause is
     * passed to the render request and every other update is skipped. Otherwise it applies, in
     * order: instance id, render parameters, pending page change, state and mode changes, headers,
     * and finally any redirect.
     */
    public void processUpdates(ContainerActionResponse containerActionResponse) {
        // save off the exception and move on...
        if (containerActionResponse.getExceptionCause() != null) {
            getContainerRenderRequest().setExceptionCause(containerActionResponse.getExceptionCause());
        }

        // process updates
        else {
            // The container assigns the instance id as an int; it is stored as a string and parsed
            // back by the request getters.
            setInstanceId(Integer.toString(containerActionResponse.getInstanceId()));
            renderParams = containerActionResponse.getRenderParameters();

            if (containerActionResponse.getActivePage() != null) {
                // Only recorded here; raiseChangeEvents fires it once the action has finished.
                pageChangeEvent = new PageChangeEvent(null, containerActionResponse.getActivePage());
            }

            if (containerActionResponse.getWindowState() != null) {
                // A state event fires only when the portlet asked for a state different from the
                // one in the action request; requesting the current state raises no event.
                if (!getContainerActionRequest().getWindowState().equals(
                    containerActionResponse.getWindowState())) {
                    super.setupStateChangeEvent(containerActionResponse.getWindowState()
                        .toString());
                    // Fired straight away, so the window's state is updated before headers and the
                    // redirect are handled.
                    super.fireEvents();
                }
            }

            if (containerActionResponse.getPortletMode() != null) {
                if (!getContainerActionRequest().getPortletMode().equals(
                    containerActionResponse.getPortletMode())) {
                    super.setupModeChangeEvent(containerActionResponse.getPortletMode().toString());
                    super.fireEvents();
                }
            }

            // propagate headers
            propagateHeaders(containerActionResponse);

            // Send redirect
            if (containerActionResponse.getRedirectUrl() != null) {
                try {
                    getHttpServletResponse().sendRedirect(containerActionResponse.getRedirectUrl());
                    // After a redirect the lifecycle is aborted, so no render output is produced.
                    // If sendRedirect throws, the IOException is stored on the action request
                    // instead.
                    getContext().setAbortLifecycle(true);
                } catch (IOException ioe) {
                    getContainerActionRequest().setExceptionCause(ioe);
                }
            }
        }
    }

    /**
     * Copies headers to the unwrapped inner response. Set-headers are dispatched by value type:
     * String to setHeader, Long to setDateHeader, Integer to setIntHeader, and null to setHeader
     * with null; other types are skipped. Add-header values additionally accept Cookie objects,
     * which are added as cookies whatever the header name.
     */
    @SuppressWarnings("unchecked")
    private void propagateHeaders(ContainerActionResponse containerActionResponse) {
        HttpServletResponse response = getHttpServletResponse();
        HttpServletResponse innerResponse = CommonWebappServicesFactory.getCommonServices().getInnerResponse(response);

        Iterator headerNamesIter = containerActionResponse.getSetHeaderNames();
        while (headerNamesIter.hasNext()) {
            String headerName = (String) headerNamesIter.next();
            Object setHeaderValue = containerActionResponse.getSetHeader(headerName);
            if (setHeaderValue instanceof String) {
                String setHeaderValueString = (String) setHeaderValue;
                innerResponse.setHeader(headerName, setHeaderValueString);
            } else if (setHeaderValue instanceof Long) {
                Long setHeaderValueLong = (Long) setHeaderValue;
                innerResponse.setDateHeader(headerName, setHeaderValueLong);
            } else if (setHeaderValue instanceof Integer) {
                Integer setHeaderValueInt = (Integer) setHeaderValue;
                innerResponse.setIntHeader(headerName, setHeaderValueInt);
            } else if (setHeaderValue == null) {
                innerResponse.setHeader(headerName, null);
            }
        }

        headerNamesIter = containerActionResponse.getAddHeaderNames();
        while (headerNamesIter.hasNext()) {
            String headerName = (String) headerNamesIter.next();
            ArrayList addHeaderValues = containerActionResponse.getAddHeader(headerName);
            if (addHeaderValues != null) {
                Iterator valuesIter = addHeaderValues.iterator();
                while (valuesIter.hasNext()) {
                    Object valuesObject = valuesIter.next();
                    if (valuesObject instanceof Cookie) {
                        Cookie addHeaderValueCookie = (Cookie) valuesObject;
                        innerResponse.addCookie(addHeaderValueCookie);
                    } else if (valuesObject instanceof String) {
                        String addHeaderValueString = (String) valuesObject;
                        innerResponse.addHeader(headerName, addHeaderValueString);
                    } else if (valuesObject instanceof Long) {
                        Long addHeaderValueLong = (Long) valuesObject;
                        innerResponse.addDateHeader(headerName, addHeaderValueLong);
                    } else if (valuesObject instanceof Integer) {
                        Integer addHeaderValueInt = (Integer) valuesObject;
                        innerResponse.addIntHeader(headerName, addHeaderValueInt);
                    } else if (valuesObject == null) {
                        innerResponse.addHeader(headerName, null);
                    }
                }
            } else {
                // A name with no value list still produces one addHeader call, with a null value.
                innerResponse.addHeader(headerName, null);
            }
        }
    }

    /**
     * After an action postback, any state change except delete invalidates the cached window and
     * forces a re-render. A deleted window is not re-rendered.
     */
    @Override
    public void handleEvent(Object source, StateChangeEvent event) {
        super.handleEvent(source, event);
        if (isAction) {
            if (debug.ON) {
                debug.out("Resetting cached window for " + windowState.getName());
            }
            if (!windowState.getName().equals(WindowCapabilities.DELETE.getName())) {
                this.getContainerRenderRequest().setResetCachedWindow(true);
                AjaxHelper.ensureRender(this);
            }
        }
    }

    /**
     * Every mode change after an action postback invalidates the cached window; unlike state
     * changes, no mode is exempt.
     */
    @Override
    public void handleEvent(Object source, ModeChangeEvent event) {
        super.handleEvent(source, event);
        if (isAction) {
            if (debug.ON) {
                debug.out("Resetting cached window for " + windowState.getName());
            }
            this.getContainerRenderRequest().setResetCachedWindow(true);
            AjaxHelper.ensureRender(this);
        }
    }

    @Override
    public void preRender() {
        super.preRender();
        try {
            // Called only to refresh an expired cache entry; the result is discarded, so the info
            // field keeps the value read in init.
            getPortletInfo();
        } catch (Throwable t) {
            if (debug.ON) {
                debug.out(t);
            }
        }

        // The buffered container feature is added first, then the replacement feature that emits
        // the title variables.
        addHookedFeature(new TitleReplacementContainerFeature(this));
        addHookedFeature(new TitleReplacementFeature(this));
    }

    /**
     * Each call refreshes the cached request with the current instance id, identity parameters,
     * portlet mode, window state, encodings, locale and title. This means changes made earlier in
     * the request are reflected. An instance id that is not a decimal integer makes parseInt throw
     * NumberFormatException.
     */
    public ContainerActionRequest getContainerActionRequest() {
        if (containerActionRequest == null) {
            containerActionRequest = new ContainerActionRequest(getHttpServletRequest(),
                FrameworkUrlConstants.getAllReservedParameters());
            containerActionRequest.setUrlRewriter(localUrlRewriter);
        }
        if (getInstanceId() != null) {
            containerActionRequest.setInstanceId(Integer.parseInt(getInstanceId()));
        }
        containerActionRequest.setPortalInfo(PORTAL_INFO);
        containerActionRequest.setSupportedPortletModes(supportedPortletModes);
        containerActionRequest.setSupportedWindowStates(supportedWindowStates);
        containerActionRequest.setPortletInstanceKey(getInstanceLabel());
        containerActionRequest.setNamespace(getInstanceLabel());
        containerActionRequest.setIdParam("PORTAL_PATH", AppContext.getAppContext(getHttpServletRequest()).getPortalPath());
        containerActionRequest.setIdParam("DESKTOP_PATH", AppContext.getAppContext(getHttpServletRequest()).getDesktopPath());
        containerActionRequest.setIdParam("WEBAPP_NAME", AppContext.getAppContext(getHttpServletRequest()).getWebAppName());
        if (getPage() != null) containerActionRequest.setPage(getPage().getInstanceId());

        // Framework mode names map onto the standard PortletMode constants. Any other name becomes
        // a custom PortletMode with the same name, for example "preview" becomes new
        // PortletMode("preview").
        com.bea.netuix.servlets.controls.window.WindowMode mode = getWindowMode();
        if (mode.getName().equals(WindowCapabilities.VIEW.getName())) {
            containerActionRequest.setPortletMode(PortletMode.VIEW);
        } else if (mode.getName().equals(WindowCapabilities.EDIT.getName())) {
            containerActionRequest.setPortletMode(PortletMode.EDIT);
        } else if (mode.getName().equals(WindowCapabilities.HELP.getName())) {
            containerActionRequest.setPortletMode(PortletMode.HELP);
        } else {
            containerActionRequest.setPortletMode(new PortletMode(mode.getName()));
        }

        com.bea.netuix.servlets.controls.window.WindowState state = getWindowState();
        if (state.getName().equals(WindowCapabilities.NORMAL.getName())) {
            containerActionRequest.setWindowState(WindowState.NORMAL);
        } else if (state.getName().equals(WindowCapabilities.MINIMIZED.getName())) {
            containerActionRequest.setWindowState(WindowState.MINIMIZED);
        } else if (state.getName().equals(WindowCapabilities.MAXIMIZED.getName())) {
            containerActionRequest.setWindowState(WindowState.MAXIMIZED);
        } else {
            // Only normal, minimized and maximized map across. Any other state, such as delete,
            // trips the assertion when assertions are enabled; otherwise the request keeps
            // whatever state it already had.
            assert false : "Illegal window state: " + state + " for portlet " + getDefinitionLabel();
        }

        containerActionRequest.setResponseContentType(getResponseContentType());
        containerActionRequest.setCharacterEncoding(getHttpServletRequest().getCharacterEncoding());
        // Exactly one response encoding is offered: the servlet response's current one.
        List<String> responseEncodings = new ArrayList<String>(1);
        responseEncodings.add(getHttpServletResponse().getCharacterEncoding());
        containerActionRequest.setResponseCharacterEncodings(responseEncodings);
        containerActionRequest.setLocale(getHttpServletResponse().getLocale());
        containerActionRequest.setTitle(title);
        return containerActionRequest;
    }

    /**
     * Same refresh as getContainerActionRequest, plus previous mode and previous state. The first
     * call reads info's cache interval, so info must be non-null by then. A zero interval creates
     * the request with flushing on; any other value, including negatives, leaves it off.
     */
    public ContainerRenderRequest getContainerRenderRequest() {
        if (containerRenderRequest == null) {
            // cacheExpirationInterval of zero means flush cache
            boolean isFlush = (info.getCacheExpirationInterval()==0);
            containerRenderRequest = new ContainerRenderRequest(getHttpServletRequest(),
                FrameworkUrlConstants.getAllReservedParameters(), isFlush);
            containerRenderRequest.setUrlRewriter(localUrlRewriter);
        }
        if (getInstanceId() != null) {
            containerRenderRequest.setInstanceId(Integer.parseInt(getInstanceId()));
        }
        containerRenderRequest.setPortalInfo(PORTAL_INFO);
        containerRenderRequest.setSupportedPortletModes(supportedPortletModes);
        containerRenderRequest.setSupportedWindowStates(supportedWindowStates);
        containerRenderRequest.setPortletInstanceKey(getInstanceLabel());
        containerRenderRequest.setNamespace(getInstanceLabel());
        containerRenderRequest.setIdParam("PORTAL_PATH", AppContext.getAppContext(getHttpServletRequest()).getPortalPath());
        containerRenderRequest.setIdParam("DESKTOP_PATH", AppContext.getAppContext(getHttpServletRequest()).getDesktopPath());
        containerRenderRequest.setIdParam("WEBAPP_NAME", AppContext.getAppContext(getHttpServletRequest()).getWebAppName());
        if (getPage() != null) containerRenderRequest.setPage(getPage().getInstanceId());

        com.bea.netuix.servlets.controls.window.WindowMode mode = getWindowMode();
        if (mode.getName().equals(WindowCapabilities.VIEW.getName())) {
            containerRenderRequest.setPortletMode(PortletMode.VIEW);
        } else if (mode.getName().equals(WindowCapabilities.EDIT.getName())) {
            containerRenderRequest.setPortletMode(PortletMode.EDIT);
        } else if (mode.getName().equals(WindowCapabilities.HELP.getName())) {
            containerRenderRequest.setPortletMode(PortletMode.HELP);
        } else {
            containerRenderRequest.setPortletMode(new PortletMode(mode.getName()));
        }

        // The previous mode is set only when the window has one; a custom previous mode name
        // becomes a new PortletMode.
        com.bea.netuix.servlets.controls.window.WindowMode previousMode = getPreviousWindowMode();
        if (previousMode != null) {
            if (previousMode.getName().equals(WindowCapabilities.VIEW.getName())) {
                containerRenderRequest.setPreviousPortletMode(PortletMode.VIEW);
            } else if (previousMode.getName().equals(WindowCapabilities.EDIT.getName())) {
                containerRenderRequest.setPreviousPortletMode(PortletMode.EDIT);
            } else if (previousMode.getName().equals(WindowCapabilities.HELP.getName())) {
                containerRenderRequest.setPreviousPortletMode(PortletMode.HELP);
            } else {
                containerRenderRequest.setPreviousPortletMode(new PortletMode(previousMode.getName()));
            }
        }

        com.bea.netuix.servlets.controls.window.WindowState state = getWindowState();
        if (state.getName().equals(WindowCapabilities.NORMAL.getName())) {
            containerRenderRequest.setWindowState(WindowState.NORMAL);
        } else if (state.getName().equals(WindowCapabilities.MINIMIZED.getName())) {
            containerRenderRequest.setWindowState(WindowState.MINIMIZED);
        } else if (state.getName().equals(WindowCapabilities.MAXIMIZED.getName())) {
            containerRenderRequest.setWindowState(WindowState.MAXIMIZED);
        } else {
            assert false : "Illegal window state: " + state + " for portlet " + getDefinitionLabel();
        }

        // Previous states other than normal, minimized and maximized are silently left unset here,
        // with no assertion.
        com.bea.netuix.servlets.controls.window.WindowState previousState = getPreviousWindowState();
        if (previousState != null) {
            if (previousState.getName().equals(WindowCapabilities.NORMAL.getName())) {
                containerRenderRequest.setPreviousWindowState(WindowState.NORMAL);
            } else if (previousState.getName().equals(WindowCapabilities.MINIMIZED.getName())) {
                containerRenderRequest.setPreviousWindowState(WindowState.MINIMIZED);
            } else if (previousState.getName().equals(WindowCapabilities.MAXIMIZED.getName())) {
                containerRenderRequest.setPreviousWindowState(WindowState.MAXIMIZED);
            }
        }

        containerRenderRequest.setResponseContentType(getResponseContentType());
        containerRenderRequest.setCharacterEncoding(getHttpServletRequest().getCharacterEncoding());
        List<String> responseEncodings = new ArrayList<String>(1);
        responseEncodings.add(getHttpServletResponse().getCharacterEncoding());
        containerRenderRequest.setResponseCharacterEncodings(responseEncodings);
        containerRenderRequest.setLocale(getHttpServletResponse().getLocale());
        containerRenderRequest.setTitle(title);
        return containerRenderRequest;
    }

    /**
     * Returns the cached info unless it has expired; an expiry of -1 means the entry never
     * expires. On a miss it first makes the container redeploy the web app if its context was
     * reloaded, then queries the container. The expiry check runs outside the lock, and the load
     * runs inside it.
     */
    private PortletInfo getPortletInfo() throws ServletException {
        PortletInfo _info = infoCache.get(getJavaPortletName());
        if (_info != null && _info.getExpires() != -1) {
            if (System.currentTimeMillis() > _info.getExpires()) {
                _info = null;
            }
        }

        synchronized (infoCache) {
            if (_info == null) {
                AppContainer container = AppContainer.getAppContainer(getServletContext());

                // Re-deploy portlet app if context has been reloaded.
                container.ensureRedeploy(AppContext.getAppContext(getHttpServletRequest()).getWebAppName());

                _info = container.getPortletInfo(getJavaPortletName());

                // cache only if portlet info returned
                if (_info != null) {
                    infoCache.put(getJavaPortletName(), _info);
                }
            }
        }

        return _info;
    }

    /**
     * Walks the parent chain once and caches the nearest Page ancestor. With no Page ancestor it
     * returns null and repeats the walk on the next call.
     */
    private Page getPage() {

        if (page == null) {

            // search up the control hierarchy to find the page
            for (UIControl parent = getParent(); parent != null; parent = parent.getParent()) {

                if (parent instanceof Page) {
                    page = (Page) parent;
                    break;
                }
            }
        }

        return page;
    }

    protected HttpServletRequest getHttpServletRequest() {
        return getContext().getServletRequest();
    }

    protected HttpServletResponse getHttpServletResponse() {
        return getContext().getServletResponse();
    }

    protected ServletContext getServletContext() {
        return getContext().getServletContext();
    }

    protected RequestDispatcher getRequestDispatcher(String url) {
        return getServletContext().getRequestDispatcher(url);
    }

    /**
     * The flag is set before delegating, so even an action that throws is not run a second time by
     * raiseChangeEvents.
     */
    private ContainerActionResponse fireProcessAction() {
        processActionInvoked = true;
        return content.fireProcessAction();
    }

    /*package private*/ class LocalUrlWriter implements UrlRewriter, Serializable {
        /**
         * Namespace for this rewriter's parameters: the enclosing window's instance label.
         */
        public String getNamespace() {
            return JavaPortlet.this.getInstanceLabel();
        }

        /**
         * With instance label "w1", key "foo" becomes "w1_foo". A null key is returned as null.
         */
        public String encodeNamespace(String key) {
            return (key == null) ? key : (getNamespace() + '_' + key);
        }

        public String decodeNamespace(String key) {
            // Reverses encodeNamespace: with label "w1", "w1_foo" gives "foo", and keys without
            // the prefix come back unchanged. A null key throws NullPointerException from
            // startsWith.
            if (key.startsWith(JavaPortlet.this.getInstanceLabel() + '_')) return key.substring(JavaPortlet.this.getInstanceLabel().length() + 1);
            return key;
        }

        /**
         * Builds a window URL marked _urlType=action, which handlePostbackData recognises as an
         * action request. It uses the "secure-action" template when isSecure is set and the
         * "action" template otherwise; with no template configured, the URL keeps its default
         * form.
         */
        public String rewriteActionUrl(boolean isSecure, Map params, WindowState windowState, PortletMode portletMode) {
            WindowURL url = WindowURL.createWindowURL(getHttpServletRequest(), getHttpServletResponse(), JavaPortlet.this.getInstanceLabel());
            url.addParameter("_urlType", "action");

            String template;
            if(!isSecure) template = AppDescriptor.getInstance().getJavaPortletUrlTemplateRef("action");
            else          template = AppDescriptor.getInstance().getJavaPortletUrlTemplateRef("secure-action");

            if (template != null) url.setTemplate(template);
            return rewriteWindowUrl(url, windowState, portletMode, params);
        }

        /**
         * Same as rewriteActionUrl but marks _urlType=render and uses the "render" or
         * "secure-render" template. handlePostbackData then copies the query string into the
         * render parameters.
         */
        public String rewriteRenderUrl(boolean isSecure, Map params, WindowState windowState, PortletMode portletMode) {
            WindowURL url = WindowURL.createWindowURL(getHttpServletRequest(), getHttpServletResponse(), JavaPortlet.this.getInstanceLabel());
            url.addParameter("_urlType", "render");

            String template;
            if(!isSecure) template = AppDescriptor.getInstance().getJavaPortletUrlTemplateRef("render");
            else          template = AppDescriptor.getInstance().getJavaPortletUrlTemplateRef("secure-render");
            
            if (template != null) url.setTemplate(template);
            return rewriteWindowUrl(url, windowState, portletMode, params);
        }

        // Also used for images & style sheets
        public String rewriteUrl(String path) {
            String lcPath = path.toLowerCase();
            if (lcPath.startsWith("http://") || lcPath.startsWith("https://")) {
                // Absolute url - leave it alone
                return path;
            }
            // A relative path without a leading slash, such as "img/a.gif", is rejected with
            // IllegalArgumentException. "/img/a.gif" becomes a resource URL built from the
            // "resource" template when one is configured.
            if (!path.startsWith("/")) {
                throw new IllegalArgumentException(formatter.relativePathMustStartWithSlash(path));
            }
            ResourceURL url = ResourceURL.createResourceURL(getHttpServletRequest(), getHttpServletResponse());
            String template = AppDescriptor.getInstance().getJavaPortletUrlTemplateRef("resource");
            if (template != null) url.setTemplate(template);
            url.setPath(path);
            return url.toString();
        }

        @SuppressWarnings("unchecked")
        private String rewriteWindowUrl(WindowURL url, WindowState windowState, PortletMode portletMode, Map params) {
            if(windowState != null) {
              url.setWindowState(windowState.toString());
            }
            if(portletMode != null) {
              url.setWindowMode(portletMode.toString());
            }
            Iterator i = params.keySet().iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                List values = (List) params.get(name);
                name = encodeNamespace(name);
                for (int doneIdx = 0; doneIdx < values.size(); doneIdx++) {
                    url.addParameter(name, (String) values.get(doneIdx));
                }
            }
            return url.toString();
        }
    }

    /**
     * For Ajax requests it uses the servlet response's content type; otherwise it uses the type
     * read from the response header by the common services. The result defaults to "text/html" and
     * drops everything from the first ';', so "text/html; charset=UTF-8" becomes "text/html". No
     * whitespace is trimmed.
     */
    public String getResponseContentType() {
        String contentType = null;
       if(getContext().isAjaxRequest()) {
           HttpServletResponse response = getHttpServletResponse();
           if(response != null) contentType = response.getContentType();
        }
        else {
            HttpServletResponse response = getHttpServletResponse();
            String internalType = CommonWebappServicesFactory.getCommonServices().getContentTypeFromHeader(response);
            if(internalType != null) contentType = internalType;
        }
        contentType = (contentType == null) ? "text/html" : contentType;
        if (contentType.indexOf(';') != -1) {
            contentType = contentType.substring(0, contentType.indexOf(';'));
        }
        return contentType;
    }

    /**
     * String form of the render parameters. It is the element both snapshots add and the value
     * saveState writes.
     */
    public String getRenderParameters() {
        return renderParams.getAsString();
    }

    /**
     * Failures are stored on the content child, which owns the exception cause shown for this
     * portlet.
     */
    @Override
    public void setFailure(Throwable th) {
        content.setExceptionCause(th);
    }

    /**
     * Applies the new state first. After an action postback, any state except delete then
     * invalidates the cached window and forces a re-render, mirroring the StateChangeEvent
     * handler.
     */
    @Override
    public void setWindowState(com.bea.netuix.servlets.controls.window.WindowState windowState) {
        super.setWindowState(windowState);
        if (isAction) {
            if (debug.ON) {
                debug.out("Resetting cached window for " + windowState.getName());
            }
            if (!windowState.getName().equals(WindowCapabilities.DELETE.getName())) {
                this.getContainerRenderRequest().setResetCachedWindow(true);
                AjaxHelper.ensureRender(this);
            }
        }
    }

    /**
     * Applies the new mode first. After an action postback, every mode change then invalidates the
     * cached window and forces a re-render.
     */
    @Override
    public void setWindowMode(com.bea.netuix.servlets.controls.window.WindowMode mode) {
        super.setWindowMode(mode);
        if (isAction) {
            if (debug.ON) {
                debug.out("Resetting cached window for " + windowState.getName());
            }
            this.getContainerRenderRequest().setResetCachedWindow(true);
            AjaxHelper.ensureRender(this);
        }
    }
    
    /**
     * Name used both as the infoCache key and for the container lookup. An explicit portletName
     * wins; otherwise the definition label is used.
     */
    public String getJavaPortletName() {
        String pName = getPortletName();
        if (pName != null) {
            return pName;
        } else {
            return getDefinitionLabel();
        }
    }

    public String getPortletName() {
        return portletName;
    }

    public void setPortletName(String v) {
        portletName = v;
    }
    
    /**
     * Turns on both title features: TitleReplacementFeature checks this flag through
     * isUsingDynamicTitle.
     */
    public void setUsingDynamicTitle(boolean isIt) {
        this.usingDynamicTitle = isIt;
    }

    private boolean isUsingDynamicTitle() {
        return usingDynamicTitle;
    }

    /**
     * Feature used for adding attributes to client template indicating JavaPortletContent's
     * title id, value and mode.
     */
    private static class TitleReplacementFeature extends HookedFeature {
        private JavaPortlet portlet;

        TitleReplacementFeature(JavaPortlet portlet) {
            super(TITLE_REPLACEMENT_FEATURE, 8);
            this.portlet = portlet;
        }

        /**
         * Publishes the content child's unique id, the escaped title and REPLACEMENT mode as
         * template variables, then lets the base feature render.
         */
        @Override
        public void render(UIControl control, int hook, FeatureRenderer renderer) throws IOException {
            if (shouldRender(hook)) {
                addVariable(TITLE_ID, portlet.content.getUniqueId());
                addVariable(TITLE_VALUE, portlet.getEscapedTitle());
                addVariable(TITLE_MODE, TitleMode.REPLACEMENT);
                super.render(control, hook, renderer);
            }
        }

        @Override
        protected boolean shouldRender(int hook) {
            // Renders only at hooks the base feature accepts, and only when the portlet has
            // dynamic titles enabled.
            return super.shouldRender(hook) && portlet.isUsingDynamicTitle();
        }
    }
    
    /**
     * Buffered variant of the title feature: it publishes the same variables in CONTAINER mode and
     * then takes the buffered output as the portlet's new title.
     */
    private static class TitleReplacementContainerFeature extends BufferedHookedFeature {
        private JavaPortlet portlet;

        public TitleReplacementContainerFeature(JavaPortlet portlet) {
            super(TITLE_REPLACEMENT_FEATURE, 1);
            this.portlet = portlet;
        }

        @Override
        public void render(UIControl control, int hook, FeatureRenderer renderer) throws IOException {
            if (shouldRender(hook)) {
                addVariable(TITLE_ID, portlet.content.getUniqueId());
                addVariable(TITLE_VALUE, portlet.getEscapedTitle());
                addVariable(TITLE_MODE, TitleMode.CONTAINER);
                super.render(control, hook, renderer);
            }
        }

        @Override
        protected void handleBuffer(String bufferedResult, int hook, Writer writer)
                throws IOException {
            // The buffered text becomes both the plain and the escaped title, with no
            // transformation between them.
            portlet.setTitle(bufferedResult);
            portlet.setEscapedTitle(bufferedResult);
        }
    }
    
    /**
     * Possible render locations for the JavaPortletContent title.
     */
    public enum TitleMode {
        CONTAINER,
        REPLACEMENT
    }
    
    /**
     * Feature name shared by both title features; the other three constants name the template
     * variables they publish.
     */
    public static final String TITLE_REPLACEMENT_FEATURE = "portlettitlereplacement";
    public static final String TITLE_ID = "titleId";
    /**
     * Off by default, so TitleReplacementFeature emits nothing until setUsingDynamicTitle(true) is
     * called.
     */
    private boolean usingDynamicTitle = false;
    public static final String TITLE_VALUE = "titleValue";
    public static final String TITLE_MODE = "titleMode";
}
