/*
 * Models a portal window control that carries a window state (normal, minimized, maximized, float,
 * delete) and a window mode (view or a named mode) through each request. saveState writes the
 * state and mode, and loadState reads them back in the same order; for Portlet instances this is
 * preceded by a map of previously used modes keyed by name. During postback, request parameters
 * and the setup methods build pending page, mode and state events. fireEvents later applies those
 * events or dispatches them, then clears them. Each lifecycle phase is bracketed by
 * AnalyticEventDispatcher start/stop calls. The class also answers layout questions by walking
 * parent and child controls: enclosing window, page, placeholder, theme and visibility.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.attributes.AttributesHelper;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.BackableControl;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.EntitledUIControl;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.ajax.ClientRenderProperties;
import com.bea.netuix.servlets.controls.analytics.AnalyticEventDispatcher;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.controls.application.laf.features.WrappingHookedFeature;
import com.bea.netuix.servlets.controls.layout.FlowLayout;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.events.PageChangeEvent;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.events.ModeChangeEvent;
import com.bea.netuix.servlets.controls.window.events.ModeChangeListener;
import com.bea.netuix.servlets.controls.window.events.StateChangeEvent;
import com.bea.netuix.servlets.controls.window.events.StateChangeListener;
import com.bea.netuix.servlets.util.Escaper;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;
import java.security.Principal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Subclasses supply getLabel and getUniqueIdPrefix, which feed getUniqueId and getAjaxHookId. The
 * class listens to state and mode change events as a global listener, so its handleEvent methods
 * also receive events for other windows.
 */
public abstract class Window extends EntitledUIControl implements BackableControl, StateChangeListener, ModeChangeListener, ILocalizableControl, Backable {

    private static final Debug debug = Debug.getInstance(Window.class);
    private static final Debug ajaxDebug = Debug.getInstance("ajax");

    /**
     * These shared instances are stored directly by setWindowState, which is why the state
     * snapshots below clone the current state. NORMAL_STATE is also the fallback whenever a stored
     * state cannot be read.
     */
    public static final WindowState NORMAL_STATE = new WindowState(WindowCapabilities.NORMAL.getName());
    public static final WindowState MINIMIZED_STATE = new WindowState(WindowCapabilities.MINIMIZED.getName());

    private static final String DEFAULT_SKELETON_URL = "window.jsp";
    /**
     * Prepended to a matching window or page label to form the scroll anchor name; for example,
     * label "p1" gives "wlp_p1".
     */
    private static final String ANCHOR_PREFIX = "wlp_";

    private String instanceId;
    private String title;
    private String description;
    private String orientation;
    private String placementId;
    private boolean packed;
    private boolean doSaveAllModes;

    /**
     * Stays -1 until setWindowIndex is called.
     */
    private short windowIndex = -1;

    protected WindowState windowState;
    private WindowState previousWindowState;
    private WindowMode windowMode;
    /**
     * Holds the last WindowMode used for each mode name, so returning to a mode can reuse its
     * stored content URIs. It is created lazily by getWindowModeHistory, and for Portlet instances
     * it is written and read with the control state.
     */
    private HashMap<String, WindowMode> windowModeHistory;
    private WindowMode previousWindowMode;
    private ControlState initialControlState;
    /**
     * Set only by setupStateChangeEventFromParent; it makes handlePostbackData report events even
     * when the request parameters name a different window.
     */
    private boolean parentChangedState;
    /**
     * Caches the nearest enclosing Window once getWindow finds one.
     */
    private Window window;
    private Titlebar titlebar;
    private HashMap<String, AbstractButton> buttons;
    private Content content;
    private List<Meta> metas;

    /**
     * These pending events are built by the setup methods and consumed, then set to null, by
     * fireEvents.
     */
    private ModeChangeEvent modeChangeEvent;
    private StateChangeEvent stateChangeEvent;
    private PageChangeEvent pageChangeEvent;
    private PageChangeEvent.Manager pageChangeEventManager;
    private String escapedTitle;
    /**
     * Set to true by every accepted setWindowMode call and reported by modeWasUpdated.
     */
    private boolean updatedMode;
    private EnumMap<LifecycleStage, Long> lifecycleTimes;
    private ResourceBundle bundle;
    private String titleKey;
    private String descriptionKey;
    private String localizationBundle;
    private String ajaxHookId;

    /**
     * Lets postLoadState stop the analytics dispatcher only when loadState started it, keeping the
     * start/stop calls paired.
     */
    private boolean loadStateAnalyticsHookStarted;

    /**
     * Uses "window.jsp" as the skeleton.
     */
    protected Window(String tagName) {
        this(DEFAULT_SKELETON_URL, tagName);
    }

    /**
     * A new window starts in the shared normal state and in view mode with no content URI, and has
     * view state enabled.
     */
    protected Window(String skeletonUri, String tagName) {
        super(skeletonUri, tagName);
        windowState = NORMAL_STATE;
        windowMode = new WindowMode(WindowCapabilities.VIEW.getName(), null);
        setViewStateEnabled(true);
        doSaveAllModes = false;
    }

    /*** UIControl implementation ***/

    protected void init() {
        // Analytics starts before localization and attribute setup; postInit stops it once the
        // rest of initialization is done.
        AnalyticEventDispatcher.getInstance().start(this);
        LocalizationControlHelper.localize(this);
        AttributesHelper.initialize(this);
        super.init();

        if (debug.ON)
            debug.out("window [" + getLabel() + "]");

        // Registration is global, so events raised on sibling windows also reach this window's
        // handleEvent methods.
        StateChangeEvent.addGlobalListener(getContext(), this);
        ModeChangeEvent.addGlobalListener(getContext(), this);
    }

    protected void postInit() {
        super.postInit();
        AnalyticEventDispatcher.getInstance().stop(this);
    }


    /**
     * When first needed, the history is seeded with the current mode so it can be matched later.
     * If the mode is null, it is first reset to view with no content URI.
     */
    private Map<String, WindowMode> getWindowModeHistory() {
        if (windowModeHistory == null) {
            windowModeHistory = new HashMap<String, WindowMode>();
            if (windowMode == null)
                windowMode = new WindowMode(WindowCapabilities.VIEW.getName(), null);
            windowModeHistory.put(windowMode.getName(), windowMode);
        }
        return windowModeHistory;
    }

    private Map<String, AbstractButton> getButtons() {
        if (buttons == null) {
            buttons = new HashMap<String, AbstractButton>();
        }
        return buttons;
    }

    /**
     * An existing snapshot object is cleared and reused instead of being replaced. Mode and state
     * are cloned so that later changes to the live objects do not alter the snapshot.
     */
    protected void saveInitialState() {
        // Save the initial state
        if (initialControlState == null) {
            initialControlState = new ControlState.ControlStateImpl();
        } else {
            initialControlState.clear();
        }

        initialControlState.addStateElement(windowMode.clone());
        initialControlState.addStateElement(windowState.clone());
    }


    /**
     * Appends mode then state, the same order saveInitialState uses, so the two snapshots can be
     * compared element by element.
     */
    public void saveCurrentState(ControlState controlState) {
        assert controlState != null;

        // Save the current state
        controlState.addStateElement(windowMode.clone());
        controlState.addStateElement(windowState.clone());
    }

    public ControlState getInitialState() {
        return initialControlState;
    }

    /**
     * The reads must mirror saveState: the mode history first, then the current mode name and
     * state.
     */
    protected void loadState(ControlStateReader reader) {
        AnalyticEventDispatcher.getInstance().start(this);
        loadStateAnalyticsHookStarted = true;
        loadWindowModeHistory(reader);
        loadCurrentWindowModeState(reader);
    }

    /**
     * Format: a decimal count as a string, followed by that many serialized modes. Any exception
     * is logged and stops the loop, but the modes read so far stay in the history. Non-Portlet
     * windows read nothing here, matching saveWindowModeHistory.
     */
    private void loadWindowModeHistory(ControlStateReader reader) {
        if (this instanceof Portlet) {
            int size;
            WindowMode _windowMode;
            try {
                size = Integer.parseInt(reader.readString());
                if (debug.ON)
                    debug.out("Loading " + size + " modes");
                for (int i = 0; i < size; i++) {
                    _windowMode = new WindowMode(reader);
                    getWindowModeHistory().put(_windowMode.getName(), _windowMode);
                    if (debug.ON)
                        debug.out("Loading window mode: " + _windowMode + " + for window " + getLabel());
                }
            } catch (Exception e) {
                NetUIxLoggerFactory.getLogger().windowControlThrowable(e.toString());
            }
        }
    }

    /**
     * Runs only for Portlet or Book, the same types saveWindowModeState writes for, so the reader
     * stays aligned.
     */
    private void loadCurrentWindowModeState(ControlStateReader reader) {
        if ((this instanceof Portlet) || (this instanceof Book)) {
            try { // for cases where we have trash state, default to view
                // The stored name is looked up in the history and assigned directly. This bypasses
                // setWindowMode, so neither the capability check nor updatedMode applies. A name
                // not in the history gives a fresh view mode.
                windowMode = (WindowMode) getWindowModeHistory().get(reader.readString());
                if (windowMode == null)
                    windowMode = new WindowMode(WindowCapabilities.VIEW.getName(), null);
                if (debug.ON)
                    debug.out("Setting current window mode: " + windowMode);

                // A restored non-view mode is handed to the content only when content has already
                // been set or found; view needs no load mode.
                if (windowMode != null && !windowMode.getName().equals(WindowCapabilities.VIEW.getName()) && content != null) {
                    content.setLoadMode(windowMode);
                }
            } catch (Exception e) {
                // A read or parse failure falls back to view through setWindowMode, which does
                // apply the capability check.
                setWindowMode(new WindowMode(WindowCapabilities.VIEW.getName(), null));
                if (debug.ON) {
                    debug.out(e);
                    debug.out("Window: " + getLabel() + " Mode: " + getWindowMode());
                }
            }
            try { // for cases where we have trash state, default to normal
                // The state goes through setWindowState, so a stored state this window is not
                // capable of is logged and the current state is kept.
                setWindowState(new WindowState(reader));
                if (debug.ON) {
                    debug.out("Window: " + getLabel() + " State: " + getWindowState());
                }
            } catch (Exception e) {
                // Unreadable state data falls back to normal.
                setWindowState(NORMAL_STATE);
                if (debug.ON) {
                    debug.out(e);
                    debug.out("Window: " + getLabel() + " State: " + getWindowState());
                }
            }
        }
    }

    protected void postLoadState() {
        super.postLoadState();
        if (loadStateAnalyticsHookStarted) {
            AnalyticEventDispatcher.getInstance().stop(this);
            loadStateAnalyticsHookStarted = false;
        }
    }

    /**
     * The ajax hook feature is added before super.preRender runs. A visible window renders only
     * with the VIEW capability, plus the capability tied to its mode when that mode is not view.
     * For example, a mode whose capability is not granted leaves the window hidden and suspended,
     * and the early return skips AjaxHelper.setInvisible. A custom mode with no capability needs
     * only VIEW.
     */
    protected void preRender() {
        AnalyticEventDispatcher.getInstance().start(this);
        if (isAjaxSupported())
            addHookedFeature(new AjaxHookFeature());
        super.preRender();
        if (debug.ON)
            debug.out("window [" + getLabel() + "]");
        if (isVisible()) {
            // Don't render if not viewable
            boolean canRender = isCapable(WindowCapabilities.VIEW);
            if (canRender && !getWindowMode().getName().equals(WindowCapabilities.VIEW.getName())) {
                // not strictly a view mode
                Capability windowModeCapability = WindowCapabilities.getModeCapability(getWindowMode().getName());
                if (windowModeCapability != null) {
                    canRender = isCapable(windowModeCapability);
                } // else, custom mode w/o an associated capability
            }
            // A window in the delete state is hidden but still gets anchor setup; it then reaches
            // setInvisible below.
            if (canRender) {
                // if in delete state, should not render
                if (getWindowState().getName().equals(WindowCapabilities.DELETE.getName())) {
                    if (debug.ON)
                        debug.out("WINDOW: " + getLabel() + " is in delete mode");
                    setVisible(false);
                }
                preRenderFeatureSetup();
            } else {
                setVisible(false);
                setSuspended(true);
                return;
            }
        }

        if (!isVisible())
            AjaxHelper.setInvisible(this);
    }

    /**
     * The anchor target comes from _windowLabel, or from _pageLabel when that is absent, and must
     * equal this window's label. Two features are then added on hooks 1 and 8 with scroll modes
     * ANCHOR and SCROLL. For example, _windowLabel=portlet_1 on a window labelled portlet_1 gives
     * anchor "wlp_portlet_1".
     */
    private void preRenderFeatureSetup() {
        //feature setup for scrollToWindow
        if (shouldRenderNamedAnchor()) {
            String anchorName = getContext().getServletRequest().getParameter("_windowLabel");
            if (anchorName == null) {
                anchorName = getContext().getServletRequest().getParameter("_pageLabel");
            }
            // did we get anything and is this our window
            if (anchorName != null && anchorName.equals(getLabel())) {
                anchorName = ANCHOR_PREFIX + anchorName;
                HookedFeature namedAnchorFeature = new HookedFeature("scrolltowindow", 1);
                namedAnchorFeature.addVariable("scrollMode", "ANCHOR");
                namedAnchorFeature.addVariable("wlp_named_anchor", anchorName);
                addHookedFeature(namedAnchorFeature);

                HookedFeature namedAnchorScrollFeature = new HookedFeature("scrolltowindow", 8);
                namedAnchorScrollFeature.addVariable("scrollMode", "SCROLL");
                namedAnchorScrollFeature.addVariable("wlp_named_anchor", anchorName);
                addHookedFeature(namedAnchorScrollFeature);
            }
        }
    }


    protected void postPreRender() {
        super.postPreRender();
        AnalyticEventDispatcher.getInstance().stop(this);
    }


    /**
     * Writes the history first, then the current mode name and state; loadState reads them in this
     * order.
     */
    public void saveState(ControlStateWriter writer) {
        if (debug.ON)
            debug.out("window [" + getLabel() + "]");
        saveWindowModeHistory(writer);
        saveWindowModeState(writer);
    }

    /**
     * The count is written as a decimal string ahead of the modes. Their order follows HashMap
     * iteration, which loadWindowModeHistory tolerates because it keys each mode by its own name.
     */
    private void saveWindowModeHistory(ControlStateWriter writer) {
        if (this instanceof Portlet) {
            WindowMode _windowMode;
            writer.writeString(Integer.valueOf(getWindowModeHistory().size()).toString());
            Iterator<String> iterator = getWindowModeHistory().keySet().iterator();
            while (iterator.hasNext()) {
                _windowMode = (WindowMode) getWindowModeHistory().get(iterator.next());
                _windowMode.write(writer);
                if (debug.ON)
                    debug.out("Saving mode: " + _windowMode + " + for window " + getLabel());
            }
        }
    }

    /**
     * Only the mode name is written. On load, the full mode is recovered from the history, so for
     * a Book, which writes no history, the name resolves only against the seeded history.
     */
    private void saveWindowModeState(ControlStateWriter writer) {
        if ((this instanceof Portlet) || (this instanceof Book)) {
            writer.writeString(getWindowMode().getName());
            getWindowState().write(writer);
        }
    }


    /**
     * The _state and _mode parameters are acted on only when _windowLabel equals this window's
     * label. Each one that is present queues an event.
     */
    protected boolean handlePostbackData(String newValue) {
        if (debug.ON)
            debug.out("window [" + getLabel() + "]");
        // Find out what this postback is for
        RequestParameters requestParameters = getContext().getRequestParameters();
        boolean raiseEvents = false;

        String value = null;
        String windowLabel = requestParameters.getParameter("_windowLabel");
        if (windowLabel != null && windowLabel.equals(getLabel())) {
            if (debug.ON)
                debug.out("postback is for us:  window [" + getLabel() + "]");

            value = requestParameters.getParameter("_state");
            if (value != null) {
                setupStateChangeEvent(value);
                raiseEvents = true;
            }
            value = requestParameters.getParameter("_mode");
            if (value != null) {
                setupModeChangeEvent(value);
                raiseEvents = true;
            }
        }

        boolean _raiseEvents;
        _raiseEvents = super.handlePostbackData(newValue);
        // The net effect is raiseEvents || _raiseEvents. For example, with no matching parameters
        // and super returning true, the result is true.
        raiseEvents = !raiseEvents && _raiseEvents ? _raiseEvents : raiseEvents;

        // if parent page changed our state via a cascade, raise events
        if (parentChangedState) {
            raiseEvents = true;
        }

        if (debug.ON) {
            debug.out("Raise change events: window " + getLabel() + ":" + raiseEvents);
        }

        return raiseEvents;
    }

    /**
     * For this window's own event, the old state is recorded before setWindowState runs, so the
     * ajax scope update sees the old and new states. When another window in the same parent page
     * becomes maximized while this one is maximized, this one drops back to normal. That path does
     * not update previousWindowState.
     */
    public void handleEvent(Object source, StateChangeEvent event) {
        if (debug.ON)
            debug.out("window [" + getLabel() + "]");
        // is it us?
        if (this == event.getWindow()) {
            if (debug.ON) {
                debug.out("HANDLE STATE CHANGE EVENT: Me: " + getLabel() + " Event: " + event);
            }
            previousWindowState = windowState;
            setWindowState(event.getWindowState());
            invalidateCache();
        } else {
            // is it maximizing a portlet in _our_ page while we are maximized? then we go back to normal
            if (WindowCapabilities.MAXIMIZED.getName().equals(event.getWindowState().getName())) {
                if (WindowCapabilities.MAXIMIZED.getName().equals(windowState.getName())) {
                    if (event.getWindow().getParentPage() == getParentPage()) {
                        setWindowState(NORMAL_STATE);
                    }
                }
            }
        }
    }

    /**
     * Only events targeting this window change anything. The previous mode is recorded first, and
     * the new mode then goes through setWindowMode's capability and history handling.
     */
    public void handleEvent(Object source, ModeChangeEvent event) {
        if (debug.ON)
            debug.out("window [" + getLabel() + "]");
        // is it us?
        if (this == event.getWindow()) {
            if (debug.ON) {
                debug.out("HANDLE MODE CHANGE EVENT: Me: " + getLabel() + " Event: " + event);
            }
            previousWindowMode = windowMode;
            setWindowMode(event.getWindowMode());
            invalidateCache();
        }
    }

    /*** Property accessors ***/

    public String getTitle() {
        return title;
    }

    /**
     * Only the first title is encoded as a canonical string; later titles are encoded with that
     * flag off. The escaped form is recomputed on every call, replacing any value from
     * setEscapedTitle.
     */
    public void setTitle(String title) {
        assert title != null;
        boolean canonicalString = false;
        if (this.title == null) {
            // first title set: encode as a canonical string
            canonicalString = true;
        }
        escapedTitle = Escaper.encode(title, canonicalString);
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * An incapable state leaves the current state unchanged, and the refusal is logged with the
     * principal's name. The name is empty when there is no principal or when reading it throws.
     */
    public void setWindowState(WindowState windowState) {
        assert windowState != null;

        if (isCapable(windowState)) {
            if (debug.ON) {
                debug.out("Setting window state [" + getLabel() + "]: " + windowState);
            }
            AjaxHelper.updateAjaxScope(this, previousWindowState, windowState);
            this.windowState = windowState;
        } else {
            if (debug.ON) {
                debug.out("Not Entitled to set [" + windowState.getName() + "] state on window [" + getLabel() + "]");
            }
            String username = "";
            try {
                Principal principal = getContext().getServletRequest().getUserPrincipal();
                if (principal != null)
                    username = principal.getName();
            } catch (Exception e) {
                if (debug.ON) {
                    debug.out(e);
                }
            }
            NetUIxLoggerFactory.getLogger().notEntitledToSetCapabilityOnWindow(username, windowState.getName(), getDefinitionLabel(), getLabel());
        }
    }

    public WindowState getPreviousWindowState() {
        return previousWindowState;
    }

    public WindowState getWindowState() {
        return windowState;
    }

    public WindowMode getPreviousWindowMode() {
        return previousWindowMode;
    }

    public WindowMode getWindowMode() {
        return windowMode;
    }

    /**
     * An accepted mode either reuses the history entry of the same name or replaces it. Refused
     * modes are logged with getRemoteUser and do not change the mode.
     */
    public void setWindowMode(WindowMode windowMode) {
        assert windowMode != null;

        if (isCapable(windowMode)) {
            if (debug.ON) {
                debug.out("Setting window mode [" + getLabel() + "]: " + windowMode);
            }
            if (getWindowModeHistory().containsKey(windowMode.getName())) {
                WindowMode historyMode = (WindowMode) getWindowModeHistory().get(windowMode.getName());
                if (debug.ON) {
                    debug.out("Found history mode " + historyMode);
                }
                // Reuse requires equal names, content URIs that are both null or equal, and a
                // non-null stored current content URI that either equals the incoming one or faces
                // a null incoming one. For example, stored edit with current URI "/a.jsp" and
                // incoming edit with the same content URI and a null current URI keeps the stored
                // instance.
                if (historyMode.getName().equals(windowMode.getName()) &&
                        (historyMode.getContentUri() == null && windowMode.getContentUri() == null ||
                                historyMode.getContentUri() != null && historyMode.getContentUri().equals(windowMode.getContentUri())) &&
                        (historyMode.getCurrentContentUri() != null && windowMode.getCurrentContentUri() == null ||
                                historyMode.getCurrentContentUri() != null && historyMode.getCurrentContentUri().equals(windowMode.getCurrentContentUri()))) {
                    this.windowMode = historyMode;
                    if (debug.ON) {
                        debug.out("Using a history mode: " + getWindowMode());
                    }

                } else {
                    // Otherwise the incoming mode becomes current and replaces the history entry
                    // of that name.
                    this.windowMode = windowMode;
                    getWindowModeHistory().put(windowMode.getName(), windowMode);
                    if (debug.ON) {
                        debug.out("Not using a history mode: " + getWindowMode());
                    }
                }
            }
            // else we are completely new
            else {
                this.windowMode = windowMode;
                getWindowModeHistory().put(windowMode.getName(), windowMode);
                if (debug.ON) {
                    debug.out("Not using a history mode: " + getWindowMode());
                }
            }
            updatedMode = true;

        } else {
            if (debug.ON) {
                debug.out("Not Entitled to set [" + windowMode.getName() + "] mode on window [" + getLabel() + "]");
            }
            String username = "";
            try {
                username = getContext().getServletRequest().getRemoteUser();
            } catch (Exception e) {
                if (debug.ON) {
                    debug.out(e);
                }
            }
            NetUIxLoggerFactory.getLogger().notEntitledToSetCapabilityOnWindow(username, windowMode.getName(), getDefinitionLabel(), getLabel());
        }
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * Intentionally does nothing.
     */
    public void setOfferRemote(boolean b) {
    }

    /**
     * Returns the child at index 0.
     */
    protected UIControl getFirstChildControl() {
        return getChild(0);
    }

    /**
     * When no enclosing Window exists, nothing is cached and the ancestor walk repeats on each
     * call.
     */
    public Window getWindow() {
        if (window == null) {
            for (UIControl parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof Window) {
                    window = (Window) parent;
                    break;
                }
            }
        }
        return window;
    }

    /**
     * Only direct children are searched; the first Titlebar found is cached.
     */
    public Titlebar getTitlebar() {
        if (titlebar == null) {
            for (Iterator children = getChildren(); children.hasNext(); ) {
                UIControl uiControl = (UIControl) children.next();
                if (uiControl instanceof Titlebar) {
                    titlebar = (Titlebar) uiControl;
                    break;
                }
            }
        }
        return titlebar;
    }

    /**
     * Returns the nearest Placeholder ancestor, skipping any whose parent is an implicit
     * FlowLayout; the search then continues upward. Returns null when none qualifies.
     */
    public Placeholder getPlaceholder() {
        for (UIControl parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Placeholder) {
                Placeholder place = (Placeholder) parent;

                // just ensure that this placeholders parent is a concrete
                // FlowControl
                if (place.getParent() instanceof FlowLayout) {
                    FlowLayout f = (FlowLayout) place.getParent();
                    // if this is a concrete flowcontrol (not implicit)
                    if (!f.isImplicitFlow()) {
                        return place;
                    }
                } else {
                    return place;
                }
            }
        }
        return null;
    }

    /**
     * Registers a button under its name.
     */
    protected void registerButton(AbstractButton button) {
        // A later button with the same name replaces the earlier one. These names are what
        // setupModeChangeEvent and fireEvents look up for mode and state values.
        getButtons().put(button.getName(), button);
    }


    public abstract String getLabel();

    public abstract String getUniqueIdPrefix();

    /**
     * Whatever super sets is kept. Otherwise the id becomes prefix plus label, for example prefix
     * "x_" and label "p1" give "x_p1", and it is cached in uniqueId.
     */
    public String getUniqueId() {
        super.getUniqueId();
        if (this.uniqueId == null) {
            this.uniqueId = getUniqueIdPrefix() + getLabel();
        }
        return this.uniqueId;
    }


    @Deprecated
    public void setupStateChangeEventFromParent(String stateValue) {
        parentChangedState = true;
        setupStateChangeEvent(stateValue);
    }

    public void setupStateChangeEvent(WindowState state) {
        setupStateChangeEvent(state.getName());
    }

    /**
     * Normal is accepted for any window. Minimized, maximized, float and delete are accepted only
     * for Portlet or Book, and any other value builds no event. The control is queued in the
     * context's changed controls whenever a state event is pending.
     */
    public void setupStateChangeEvent(String stateValue) {
        if (stateValue == null) {
            return;
        }
        if (debug.ON) {
            debug.out("Window: " + getLabel() + " new State: " + stateValue);
        }
        if (stateValue.equals(WindowCapabilities.NORMAL.getName())) {
            stateChangeEvent = new StateChangeEvent(this, NORMAL_STATE);
        } else if ((this instanceof Portlet || this instanceof Book) &&
                (stateValue.equals(WindowCapabilities.MINIMIZED.getName()) ||
                        stateValue.equals(WindowCapabilities.MAXIMIZED.getName()) ||
                        stateValue.equals(WindowCapabilities.FLOAT.getName()) ||
                        stateValue.equals(WindowCapabilities.DELETE.getName()))) {
            stateChangeEvent = new StateChangeEvent(this, new WindowState(stateValue));
        } //else invalid state
        if (stateChangeEvent != null) {
            getContext().getChangedControls().addControl(this);
        }
    }

    /**
     * View is taken from the history so its stored content URIs survive. Any other name must match
     * a registered button, which is cast to IModeButton. An unknown name builds no event.
     */
    public void setupModeChangeEvent(String modeValue) {
        if (debug.ON) {
            debug.out("Setting up mode change event: " + modeValue);
        }
        if (modeValue == null) {
            return;
        }
        if (modeValue.equals(WindowCapabilities.VIEW.getName())) {
            // lookup the view mode in the mode history
            WindowMode newMode = getHistoryMode(WindowCapabilities.VIEW.getName());
            if (newMode == null) {
                newMode = new WindowMode(WindowCapabilities.VIEW.getName(), null);
            }
            modeChangeEvent = new ModeChangeEvent(this, newMode);
        } else {
            IModeButton tb = (IModeButton) getButtons().get(modeValue);
            if (tb != null) {
                modeChangeEvent = new ModeChangeEvent(this, tb.getWindowMode());
            } //else custom mode button doesn't belong to this window
        }

        if (modeChangeEvent != null) {
            getContext().getChangedControls().addControl(this);
        }
    }

    /**
     * Unlike the string version, a mode with no registered button is used as given. A registered
     * button under that name is cast to ModeToggleButton and supplies the mode.
     */
    public void setupModeChangeEvent(WindowMode mode) {
        if (mode == null) {
            return;
        }
        if (mode.equals(WindowCapabilities.VIEW)) {
            modeChangeEvent = new ModeChangeEvent(this, new WindowMode(WindowCapabilities.VIEW.getName(), null));
        } else {
            ModeToggleButton tb = (ModeToggleButton) getButtons().get(mode.getName());
            if (tb != null) {
                modeChangeEvent = new ModeChangeEvent(this, tb.getWindowMode());
            } else {
                modeChangeEvent = new ModeChangeEvent(this, mode);
            }
        }

        if (modeChangeEvent != null) {
            getContext().getChangedControls().addControl(this);
        }
    }

    /**
     * A portlet-source client request cannot change pages, so it is logged and dropped. Otherwise
     * the page event is queued with the manager obtained for this window.
     */
    public void setupPageChangeEvent(String pageLabel) {
        if (pageLabel != null) {

            ClientRenderProperties clientRenderProperties = ClientRenderProperties.getClientRenderProperties(getRequest());
            if (clientRenderProperties.isPortletSourceRequest()) {
                NetUIxLoggerFactory.getLogger().pageChangeNotSupported();
                return;
            }

            pageChangeEventManager = PageChangeEvent.getEventManager(this);
            pageChangeEvent = new PageChangeEvent(null, pageLabel);
            getContext().getChangedControls().addControl(this);
        }
    }

    /**
     * Event firing is bracketed by analytics and runs after the superclass has raised its own
     * events.
     */
    protected void raiseChangeEvents() {
        AnalyticEventDispatcher.getInstance().start(this);
        super.raiseChangeEvents();

        if (debug.ON) {
            debug.out("Raise events: " + getLabel());
        }
        fireEvents();
        AnalyticEventDispatcher.getInstance().stop(this);
    }

    /**
     * Events are handled in order: page, then mode, then state. The page event is cleared only
     * when a manager exists.
     */
    public void fireEvents() {
        if (pageChangeEvent != null) {
            if (pageChangeEventManager != null) {
                pageChangeEventManager.fireEvent(pageChangeEvent);
                pageChangeEvent = null;
            }
        }

        if (modeChangeEvent != null) {
            // A non-view mode with no registered button is applied directly through setWindowMode.
            // Otherwise the event goes through the ModeChangeEvent manager.
            IModeButton tb = (IModeButton) getButton(modeChangeEvent.getWindowMode().getName());
            if ((tb == null) && !WindowCapabilities.VIEW.getName().equals(modeChangeEvent.getWindowMode().getName()))   // custom mode button missing
            {
                setWindowMode(modeChangeEvent.getWindowMode());
            } else {
                ModeChangeEvent.Manager manager = ModeChangeEvent.getEventManager(this, getContext());
                manager.fireEvent(modeChangeEvent);
            }
            modeChangeEvent = null;
        }

        if (stateChangeEvent != null) {

            // The parent page is notified of activation changes before the state itself changes.
            Page page = stateChangeEvent.getWindow().getParentPage();
            if (page != null) {
                page.fireActivationDeactivationEventsFromStateChange(stateChangeEvent.getWindow(), stateChangeEvent.getWindowState());
            }

            // Same rule as for modes: a non-normal state with no registered button is applied
            // directly, and normal or button-backed states go through the manager.
            IStateButton tb = (IStateButton) getButton(stateChangeEvent.getWindowState().getName());
            if ((tb == null) && !WindowCapabilities.NORMAL.getName().equals(stateChangeEvent.getWindowState().getName()))  // custom state button missing
            {
                setWindowState(stateChangeEvent.getWindowState());
            } else {
                StateChangeEvent.Manager manager = StateChangeEvent.getEventManager(this, getContext());
                manager.fireEvent(stateChangeEvent);
            }
            stateChangeEvent = null;
        }
    }

    /**
     * Computed once as prefix plus label plus "_ajax", and used as the id variable of
     * AjaxHookFeature.
     */
    public String getAjaxHookId() {
        if (ajaxHookId == null) {
            ajaxHookId = getUniqueIdPrefix() + getLabel() + "_ajax";
        }
        return ajaxHookId;
    }

    public void preBeginRender(Writer writer) throws IOException {
        AnalyticEventDispatcher.getInstance().start(this);
        super.preBeginRender(writer);
    }

    public void postEndRender(Writer writer) throws IOException {
        super.postEndRender(writer);
        AnalyticEventDispatcher.getInstance().stop(this);
    }

    /**
     * Requires a desktop with DISC enabled; without a desktop the answer is false.
     */
    protected boolean isAjaxSupported() {
        Desktop desktop = getDesktop();
        return desktop != null && desktop.isDiscEnabled();
    }

    /**
     * Requires a desktop with scroll-to-window enabled.
     */
    private boolean shouldRenderNamedAnchor() {
        Desktop desktop = getDesktop();
        return desktop != null && desktop.isScrollToWindow();
    }

    /**
     * Analytics starts here and stops in postDispose.
     */
    protected void dispose() {
        AnalyticEventDispatcher.getInstance().start(this);
        super.dispose();
    }

    protected void postDispose() {
        super.postDispose();
        AnalyticEventDispatcher.getInstance().stop(this);
    }

    /**
     * Returns null without creating the map when no button has been registered.
     */
    public AbstractButton getButton(String name) {
        if (buttons == null)
            return null;

        return getButtons().get(name);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    protected void saveAllModes(boolean doSaveAllModes) {
        this.doSaveAllModes = doSaveAllModes;
    }

    protected boolean saveAllModes() {
        return doSaveAllModes;
    }

    /**
     * Returns null when no mode of that name has been used or loaded.
     */
    protected WindowMode getHistoryMode(String modeName) {
        return (WindowMode) getWindowModeHistory().get(modeName);
    }

    /**
     * Package-private, so content set here can receive the load mode during
     * loadCurrentWindowModeState.
     */
    void setContent(Content content) {
        this.content = content;
    }

    /**
     * Not cached; walks ancestors each call and returns null when no Page encloses this window.
     */
    public Page getParentPage() {
        for (UIControl parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Page) {
                return (Page) parent;
            }
        }
        return null;
    }

    /**
     * The last child is tried first. A ClassCastException falls back to scanning all children for
     * the first Content. The result is cached only when non-null.
     */
    public Content getContent() {
        if (content == null) {
            try {
                // try the obvious: content might be the last child
                content = (Content) getChild(getChildCount() - 1);
            }
            // otherwise search the children for the content
            catch (ClassCastException e) {
                for (Iterator children = getChildren(); children.hasNext(); ) {
                    Object child = children.next();
                    if (child instanceof Content) {
                        content = (Content) child;
                        break;
                    }
                }
            }
        }
        return content;
    }

    /**
     * Collects Meta entries in control-data order. The list is sized from the child count minus
     * one, or from the control-data count when that is zero or less. Returns null, and rescans on
     * later calls, when no Meta exists.
     */
    public List<Meta> getMetas() {
        if (metas == null) {
            Iterator<UIControlData> iterator = getControlDataChildrenIterator();
            while (iterator.hasNext()) {
                UIControlData uiControl = iterator.next();
                if (uiControl instanceof Meta) {
                    if (metas == null) {
                        int childCount = getChildCount() - 1;
                        if (childCount <= 0) {
                            childCount = getControlDataChildrenCount();
                        }
                        metas = new ArrayList<Meta>(childCount);
                    }
                    metas.add((Meta) uiControl);
                }
            }
        }
        return metas;
    }

    /**
     * This class returns null here.
     */
    protected WindowList getWindowList() {
        return null;
    }

    /**
     * Returns the nearest Theme ancestor, or null.
     */
    public Theme getTheme() {
        UIControl uiControl = getParent();
        Theme theme = null;
        for (; uiControl != null; uiControl = uiControl.getParent()) {
            if (uiControl instanceof Theme) {
                theme = (Theme) uiControl;
                break;
            }
        }
        return theme;
    }

    /**
     * False when this window is hidden, suspended or minimized, or when it is not maximized and
     * another window in its parent page is maximized. Otherwise the answer comes from the nearest
     * enclosing Window, and is true when there is none. For example, a normal portlet beside a
     * maximized sibling returns false.
     */
    public boolean isDisplayedFull() {
        if (!isVisible() || isSuspended()) {
            return false;
        }
        if (getWindowState() != null && WindowCapabilities.MINIMIZED.getName().equals(getWindowState().getName())) {
            return false;
        }
        Page parentPage = getParentPage();
        if (parentPage != null && !WindowCapabilities.MAXIMIZED.getName().equals(getWindowState().getName())) {
            IWindow[] windows = parentPage.getWindowList().getWindows();
            Window window;
            for (int i = 0; i < parentPage.getWindowList().size(); i++) {
                window = (Window) windows[i];
                if (window != this && WindowCapabilities.MAXIMIZED.getName().equals(window.getWindowState().getName())) {
                    return false;
                }
            }
        }

        UIControl uiControl = getParent();
        for (; uiControl != null; uiControl = uiControl.getParent()) {
            if (uiControl instanceof Window) {
                return ((Window) uiControl).isDisplayedFull();
            }
        }
        return true;
    }

    /**
     * True when this window or any window in the chain of enclosing windows is minimized.
     */
    public boolean isAnyParentMinimized() {
        if (getWindowState() != null && WindowCapabilities.MINIMIZED.getName().equals(getWindowState().getName())) {
            return true;
        }

        UIControl uiControl = getParent();
        for (; uiControl != null; uiControl = uiControl.getParent()) {
            if (uiControl instanceof Window) {
                return ((Window) uiControl).isAnyParentMinimized();
            }
        }
        return false;
    }

    /**
     * Wraps the window's output at the OUTER placement with its ajax hook id. Rendering is checked
     * again at render time against the desktop's DISC setting.
     */
    private class AjaxHookFeature extends WrappingHookedFeature {
        AjaxHookFeature() {
            super("ajaxwindowhook", WrappingHookedFeature.Placement.OUTER);
            addVariable("id", Window.this.getAjaxHookId());
        }

        protected boolean shouldRender(int hook) {
            Desktop desktop = Window.this.getDesktop();
            return super.shouldRender(hook) && desktop != null && desktop.isDiscEnabled();
        }

        protected void handleBuffer(String bufferedResult, int hook, Writer writer) throws IOException {
            if (ajaxDebug.ON) {
                ajaxDebug.out("Hook Feature for [" + Window.this.getLabel() + "[" + bufferedResult + "] writer [" + System.identityHashCode(writer) + "]");
            }
            super.handleBuffer(bufferedResult, hook, writer);
        }
    }

    /**
     * The value set here is replaced by the next setTitle call.
     */
    public void setEscapedTitle(String anEscapedTitle) {
        escapedTitle = anEscapedTitle;
    }

    /**
     * Built lazily with non-canonical encoding; a null title yields "".
     */
    public String getEscapedTitle() {
        if (escapedTitle == null) {
            if (title != null) {
                escapedTitle = Escaper.encode(title, false);
            } else {
                escapedTitle = "";
            }
        }
        return escapedTitle;
    }

    /**
     * Reports whether setWindowMode has ever accepted a mode on this instance.
     */
    public boolean modeWasUpdated() {
        return updatedMode;
    }

    public EnumMap<LifecycleStage, Long> getLifecycleTimes() {
        return lifecycleTimes;
    }

    public void setLifecycleTimes(EnumMap<LifecycleStage, Long> lifecycleTimes) {
        this.lifecycleTimes = lifecycleTimes;
    }


    /**
     * Builds a multi-line description using CRLF separators, including ids, class name, state,
     * mode and orientation.
     */
    public String toString() {
        String str = "\r\n" +
                "  Window Control: title [" + getTitle() + "] label: [" + getDefinitionLabel() +
                "] label : [" + getLabel() + "] definitionId: [" + getDefinitionId() +
                "] instanceId: [" + getInstanceId() +
                "] uniqueId: [" + getUniqueId() + "] \r\n" +
                "  class: [" + this.getClass().getName() + "] \r\n";
        str += "  Window State: " + windowState;
        str += "\r\n";
        str += "  Window Mode: " + windowMode;
        str += "\r\n  Orientation: " + orientation;

        return str;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public String getLocalizationBundle() {
        return localizationBundle;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public void setLocalizationBundle(String localizationBundle) {
        this.localizationBundle = localizationBundle;
    }

    /**
     * Casts the cached presentation context to WindowPresentationContext. Mode and state names are
     * always added; the two presentation properties are added only when non-null.
     */
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        WindowPresentationContext presContext = (WindowPresentationContext) getCachedPresentationContext();
        discContext.addProperty("definitionLabel", presContext.getDefinitionLabel());
        discContext.addProperty("title", presContext.getTitle());
        discContext.addProperty("windowMode", presContext.getWindowMode().getName());
        discContext.addProperty("windowState", presContext.getWindowState().getName());
        discContext.addNonNullProperty("contentPresentationClass", presContext.getContentPresentationClass());
        discContext.addNonNullProperty("contentPresentationStyle", presContext.getContentPresentationStyle());
        return discContext;
    }

    /**
     * Returns -1 when getPlaceholder finds no qualifying placeholder.
     */
    public short getPlaceholderIndex() {
        Placeholder placeholder = getPlaceholder();
        if (placeholder != null) {
            return placeholder.getPlaceholderIndex();
        }
        return -1;
    }

    /**
     * Returns -1 until setWindowIndex is called.
     */
    public short getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(short windowIndex) {
        this.windowIndex = windowIndex;
    }


}
