package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.nf.state.StateKey;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.ajax.Ajaxable;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.state.DefaultStateKey;
import com.bea.netuix.util.EmptyIterator;
import com.bea.netuix.util.SizeOneList;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The base class for user interface controls. A control holds child controls and child control
 * data and takes part in the control lifecycle.
 */
public class UIControl implements Serializable, IAddable, Ajaxable {
    private static final Debug debug = Debug.getInstance(UIControl.class);
    public static final String NF_POSTBACK_LIT = "_nfpb";
    public static final String NF_LOADSTATE_LIT = "_nfls";
    private static final VisitorType[] renderLifecycle =
            new VisitorType[] {VisitorType.renderVisitorType};
    public static final boolean RENDER_SKIP_CHILDREN = false;
    public static final boolean RENDER_CHILDREN = true;
    private static final String UNIQUE_NAME_SEPARATOR = "_";
    private List<UIControl> controls = null;
    private List<UIControlData> controlData = null;
    private boolean _visible;
    private boolean _suspend;
    protected boolean _forkPreRender = false;
    protected boolean _forkRender = false;
    protected boolean _forkable = false;
    protected int _forkRenderTimeout = -1;
    protected int _forkPreRenderTimeout = -1;
    Renderer renderer = null;

    protected boolean _renderCacheable = false;

    protected boolean _isCached = false;

    protected Object _cachedRenderData = null;

    protected boolean _invalidateCache = false;

    protected static final int DEFAULT_CACHE_EXPIRES = 600;
    protected int _cacheExpires = DEFAULT_CACHE_EXPIRES;

    protected String uniqueId = null;
    protected String subInstanceId = null;
    private String id = null;
    private UIControl parent = null;
    private boolean runLifecycleAsRoot = false;
    private boolean viewStateEnabled;
    private transient UIContext context = null;
    // created lazily in getStateKey, once the unique id and sub-instance id are known
    private StateKey stateKey;
    private UIControl namingContainer = null;
    protected int lifecycleState = -1;
    private boolean doCancelPostback = false;
    private Ajaxable.RunUntil runUntil = Ajaxable.RunUntil.RUN_UNTIL_PRERENDER;
    private List<HookedFeature> hookedFeatures;
    private int discHookRenderedMask;

    public UIControl() {
        _visible = true;
        _suspend = false;
        parent = null;
        viewStateEnabled = false;
    }

    /**
     * Must run before any child is added, since it asserts both lists are still unset. A count of
     * 0 leaves the list null, and the getters then create an ArrayList on demand. A subclass whose
     * canFixChildListSize returns false never gets a SizeOneList.
     */
    public void setChildSizes(int childControlSize, int childControlDataSize) {
        assert controls == null;
        assert controlData == null;

        if (childControlSize > 0) {
            if (childControlSize == 1 && this.canFixChildListSize()) {
                controls = new SizeOneList();
            } else {
                controls = new ArrayList<>(childControlSize);
            }
        }

        if (childControlDataSize > 0) {
            if (childControlDataSize == 1 && this.canFixChildListSize()) {
                controlData = new SizeOneList();
            } else {
                controlData = new ArrayList<>(childControlDataSize);
            }
        }
    }

    protected void init() {}

    protected void postInit() {}

    protected void loadState(ControlStateReader reader) {}

    protected void postLoadState() {}

    public void saveState(ControlStateWriter writer) {}

    public void saveCurrentState(ControlState controlState) {}

    public ControlState getInitialState() {
        return null;
    }

    /**
     * The key is built once, on first call, and cached. Later changes to the unique id or
     * sub-instance id do not change it. The context must be set before the first call.
     */
    public StateKey getStateKey() {
        if (stateKey == null) {
            if (subInstanceId == null) {
                stateKey = new DefaultStateKey(context.getPortalKey(), getUniqueId());
            } else {
                stateKey =
                        new DefaultStateKey(
                                context.getPortalKey(), getUniqueId(), subInstanceId);
            }
        }
        return stateKey;
    }

    protected void load() {}

    protected void preRender() {
        AjaxHelper.preRenderHelper(this);
    }

    protected void postPreRender() {}

    protected void transitionPreRenderToRender() {}

    public boolean isForkable() {
        return _forkable;
    }

    /** @return whether this control renders forked; always false if it is not forkable */
    public boolean isForkRender() {
        if (isForkable()) {
            return _forkRender;
        }
        return false;
    }

    public void disableForkRender() {
        _forkRender = false;
    }

    public void disableForkPreRender() {
        _forkPreRender = false;
    }

    public int getForkRenderTimeout() {
        return _forkRenderTimeout;
    }

    public int getForkPreRenderTimeout() {
        return _forkPreRenderTimeout;
    }

    protected boolean getForkPreRender() {
        return _forkPreRender;
    }

    /** @return whether this control pre-renders forked; always false if it is not forkable */
    public boolean isForkPreRender() {
        if (isForkable()) {
            return _forkPreRender;
        }
        return false;
    }

    /**
     * Returns whether or not this control could be subject to render caching.
     *
     * @return true if this control is cacheable, false otherwise.
     */
    public boolean isRenderCacheable() {
        return _renderCacheable;
    }

    /** @return the cache expiry, or -2 if this control is not render cacheable */
    public int getCacheExpires() {
        if (isRenderCacheable()) {
            return _cacheExpires;
        }
        return -2;
    }

    /**
     * Runs the render lifecycle on this control.
     *
     * @throws IOException if an underlying stream problem occurs.
     */
    public final void render() throws IOException, UIControlException {
        Lifecycle.run(this, renderLifecycle);
    }

    /**
     * The default implementation of this method returns <code>RENDER_CHILDREN</code>. Subclasses
     * that wish to suppress rendering of their children should override this method and return
     * <code>RENDER_SKIP_CHILDREN</code>.
     *
     * @return RENDER_SKIP_CHILDREN or RENDER_CHILDREN
     */
    public boolean beginRender(final Writer bufferWriter) throws IOException, UIControlException {
        return RENDER_CHILDREN;
    }
    /** The default implementation of this method does nothing. */
    public void endRender(final Writer bufferWriter) throws IOException, UIControlException {
        // nothing to do
    }

    /** Renders each child control in order. */
    protected void renderChildren() throws IOException, UIControlException {
        int len = this.getChildCount();
        for (int i = 0; i < len; ++i) {
            this.getChild(i).render();
        }
    }

    protected void dispose() {}

    protected void postDispose() {}

    protected boolean handlePostbackData(final String postDataKey) {
        return false;
    }

    protected void raiseChangeEvents() {}

    /**
     * Sets the renderer for this control.
     *
     * @param renderer the renderer to be associated with this control.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Returns the renderer for this control. */
    public Renderer getRenderer() {
        return this.renderer;
    }

    public boolean isViewStateEnabled() {
        return viewStateEnabled;
    }

    public void setViewStateEnabled(boolean viewStateEnabled) {
        this.viewStateEnabled = viewStateEnabled;
    }

    /**
     * Returns the visibility of this control.
     *
     * @return whether or not this control is visible.
     */
    public final boolean isVisible() {
        return _visible;
    }

    /**
     * Sets the visibility of this control.
     *
     * @param visible whether or not this control will be visible.
     */
    public final void setVisible(boolean visible) {
        _visible = visible;
    }

    /** @return whether or not this control is suspended */
    public final boolean isSuspended() {
        return _suspend;
    }

    /**
     * This sets the suspended state of this control. When a control goes from suspended to
     * enabled, the control will get caught up with its parent's lifecycle state.
     *
     * @param suspend whether or not to suspend this control.
     */
    public final void setSuspended(boolean suspend) {
        // Catch-up runs only on a suspended-to-active change, and only when there is a parent. The
        // control is brought to the parent's current lifecycle state.
        if (_suspend && !suspend) {
            this._suspend = suspend;
            UIControl c = this.getParent();
            if (c != null) {
                context.lifecycleCatchup(this, c.getLifecycleState());
            }
        } else {
            this._suspend = suspend;
        }
    }

    public UIControl getNamingScope() {
        return namingContainer;
    }

    /**
     * Returns the id of this control. A control may not have an id, in which case this value will
     * be null.
     *
     * @return the id of this control, or <code>null</code> if it has no id.
     */
    public String getId() {
        return id;
    }

    /**
     * Allowed only before the lifecycle starts, while lifecycleState is still -1; otherwise this
     * throws IllegalStateException.
     */
    public void setId(String id) {
        if (lifecycleState != -1) {
            throw new IllegalStateException(
                    NetUIxExceptionTextFormatterFactory.getFormatter()
                            .lifeCycleAlreadyStartedException(lifecycleState, "setId"));
        }

        this.id = id;
    }

    public void setSubInstanceId(String subInstanceId) {
        this.subInstanceId = subInstanceId;
    }

    /** Returns the unique id, falling back to the id if none has been created. */
    public String getUniqueId() {
        // Falls back to the id and caches it. A later setId does not change an already cached
        // unique id; only createUniqueId replaces it.
        if (uniqueId == null) {
            uniqueId = getId();
        }
        return uniqueId;
    }

    /**
     * Throws ClassCastException if the top of the tree is not a ControlTreeRoot. If the root
     * returns 7, the unique id becomes "7_".
     */
    public String createUniqueId() {
        final ControlTreeRoot root = (ControlTreeRoot) getRootControl();
        assert root != null;

        uniqueId = root.getNextUniqueId() + UNIQUE_NAME_SEPARATOR;
        return uniqueId;
    }

    /**
     * Returns the unique key for this control. The unique key is composed of the request URI path
     * appended to the HTTP request port, followed by a slash (/), and then the unique ID string.
     *
     * @return the unique key for this control
     */
    public String getUniqueKey() {
        // Example: with port 7001, URI "/app/page" and unique id "7_", the key is
        // "7001/app/page/7_".
        final HttpServletRequest request = getContext().getServletRequest();
        final String uri = request.getRequestURI();
        final int port = request.getServerPort();
        return port + uri + '/' + getUniqueId();
    }

    public final UIControl getParent() {
        return parent;
    }

    private void setParent(UIControl parent) {
        this.parent = parent;
    }

    /**
     * Returns the UIContext stored in this control.
     *
     * @return context
     */
    public final UIContext getContext() {
        return context;
    }

    /**
     * Like setId, this is rejected once the lifecycle has started. As a result, adding a child
     * whose lifecycle already ran throws from initializeControl.
     */
    public void setContext(UIContext context) {
        if (lifecycleState != -1) {
            throw new IllegalStateException(
                    NetUIxExceptionTextFormatterFactory.getFormatter()
                            .lifeCycleAlreadyStartedException(lifecycleState, "setContext"));
        }

        this.context = context;
    }

    public final void initializeRoot(final UIContext _context) {
        if (debug.ON) debug.out("Initializing Root");
        if (lifecycleState != -1) {
            throw new IllegalStateException(
                    NetUIxExceptionTextFormatterFactory.getFormatter()
                            .lifeCycleAlreadyStartedException(
                                    lifecycleState, "initializeRoot"));
        }
        rootChildren(_context);
    }

    /** Sets the context on this control and, recursively, on all its children. */
    protected void rootChildren(final UIContext _context) {
        this.context = _context;
        if (this.controls != null) {
            Iterator iterator = this.controls.iterator();
            while (iterator.hasNext()) {
                UIControl c = (UIControl) iterator.next();
                c.rootChildren(_context);
            }
        }
    }

    List<UIControl> getControls() {
        if (controls == null) {
            controls = new ArrayList<>();
        }
        return controls;
    }

    /**
     * Returns the number of child controls
     *
     * @return count
     */
    public int getChildCount() {
        if (controls == null) {
            return 0;
        }
        return controls.size();
    }

    /**
     * Returns the UIControl stored at the index
     *
     * @param index the index of the child
     * @return UIControl, or null if this control has no children
     */
    public UIControl getChild(int index) {
        // With no list the result is null for any index. With a list, an out-of-range index throws
        // as List.get does.
        if (controls != null) {
            return controls.get(index);
        }
        return null;
    }

    /**
     * A null id is rejected here because internalGetChild calls equals on it.
     */
    public UIControl getChild(String _id) {
        if (_id == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullId(_id));
        }
        return internalGetChild(_id, false);
    }

    public Iterator getChildren() {
        if (controls == null) {
            return EmptyIterator.INSTANCE;
        }
        return controls.iterator();
    }

    public UIControl getRootControl() {
        UIControl root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * initializeControl runs before the list is changed. If setContext throws for an
     * already-started child, the list is left untouched.
     */
    public void addChild(UIControl control) {
        if (control == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullControl(this));
        }
        if (control == this) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().selfAddingControlError());
        }

        // Properly set the parent of the new control
        initializeControl(control);
        getControls().add(control);
        // A cancelled postback is propagated to each newly attached child and its subtree.
        if (doCancelPostback) {
            control.cancelPostback();
        }
        // A child added after this control has run at least two visits is caught up to one state
        // behind it. For example, a parent at 3 brings the child to 2. With no context, no
        // catch-up happens.
        if (getLifecycleState() > 0 && context != null) {
            if (debug.ON) {
                debug.out(
                        "*** Executing control lifecycle from initial state ("
                                + control.getLifecycleState()
                                + ") to end state ("
                                + (getLifecycleState() - 1)
                                + ").");
            }
            context.lifecycleCatchup(control, getLifecycleState() - 1);
        }
    }

    /**
     * Same rules as addChild(UIControl), except that the child is inserted at the index.
     */
    public void addChild(int index, UIControl control) {
        if (control == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullControl(this));
        }
        if (control == this) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().selfAddingControlError());
        }

        // Properly set the parent of the new control
        initializeControl(control);
        getControls().add(index, control);
        if (doCancelPostback) {
            control.cancelPostback();
        }
        if (getLifecycleState() > 0 && context != null) {
            if (debug.ON) {
                debug.out(
                        "*** Executing control lifecycle from initial state ("
                                + control.getLifecycleState()
                                + ") to end state ("
                                + (getLifecycleState() - 1)
                                + ").");
            }
            context.lifecycleCatchup(control, getLifecycleState() - 1);
        }
    }

    /**
     * Replaces the child at the index. The replaced control keeps its parent and context fields.
     */
    public void setChild(int index, UIControl control) {
        if (control == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullControl(this));
        }
        if (control == this) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().selfAddingControlError());
        }

        // Properly set the parent of the new control
        initializeControl(control);
        getControls().set(index, control);
        if (doCancelPostback) {
            control.cancelPostback();
        }
        if (getLifecycleState() > 0 && context != null) {
            if (debug.ON) {
                debug.out(
                        "*** Executing control lifecycle from initial state ("
                                + control.getLifecycleState()
                                + ") to end state ("
                                + (getLifecycleState() - 1)
                                + ").");
            }
            context.lifecycleCatchup(control, getLifecycleState() - 1);
        }
    }

    /**
     * Removes a UIControl instance from the collection of child controls
     *
     * @param index the index of the child
     * @return the removed UIControl, or null if this control has no children
     */
    public UIControl removeChild(int index) {
        // With no list the result is null for any index. With a list, an out-of-range index throws
        // as List.remove does.
        if (controls != null) {
            return controls.remove(index);
        }
        return null;
    }

    /**
     * Removes a UIControl instance from the collection of child controls
     *
     * @param _id the id of the child
     * @return the removed UIControl, or null if none matched
     */
    public UIControl removeChild(String _id) {
        // A null id matches nothing, so the result is null. Only the first child with an equal id
        // is removed.
        return internalRemoveChild(_id, false);
    }

    /** Removes all UIControls instances from the collection of child controls */
    public void removeChildren() {
        if (controls != null) {
            controls.clear();
        }
    }

    public boolean hasControls() {
        return controls != null && !controls.isEmpty();
    }

    private UIControl internalRemoveChild(String _id, boolean useUniqueId) {
        if (controls != null) {
            Iterator i = controls.iterator();
            while (i.hasNext()) {
                UIControl control = (UIControl) i.next();
                String ctrlId = useUniqueId ? control.getUniqueId() : control.getId();
                if (ctrlId != null && ctrlId.equals(_id)) {
                    i.remove();
                    return control;
                }
            }
        }
        return null;
    }

    private UIControl internalGetChild(String _id, boolean useUniqueId) {
        if (controls != null) {
            Iterator i = controls.iterator();
            while (i.hasNext()) {
                UIControl control = (UIControl) i.next();
                String ctrlId = useUniqueId ? control.getUniqueId() : control.getId();
                if (_id.equals(ctrlId)) {
                    return control;
                }
            }
        }
        return null;
    }

    /**
     * Each descendant gets this control's context and run-until value, and the child becomes
     * parent of its own children again. Every control in the subtree must therefore still be at
     * lifecycle state -1.
     */
    private void initializeControl(UIControl control) {
        // Properly set the parent of the new control
        control.setParent(this);
        control.setContext(getContext());
        control.setRunUntil(getRunUntil());
        if (control.hasControls()) {
            Iterator iterator = control.getControls().iterator();
            while (iterator.hasNext()) {
                UIControl temp = (UIControl) iterator.next();
                control.initializeControl(temp);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("control  : (").append(this.getClass().getName()).append(")\n");
        buf.append("identity : (").append(System.identityHashCode(this)).append(")\n");
        buf.append("id       : (").append(this.getId()).append(")\n");
        buf.append("unique id: (").append(this.getUniqueId()).append(")\n");
        return buf.toString();
    }

    /** Describes this control and all its descendants. */
    public String deepToString() {
        return deepToString(0);
    }

    private String deepToString(int indent) {
        final String INDENT = "    ";
        StringBuilder indentBuf = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            indentBuf.append(INDENT);
        }

        StringBuilder buf = new StringBuilder(500);
        buf.append(indentBuf).append("control  : (").append(this.getClass().getName()).append(")\n");
        buf.append(indentBuf).append("identity : (").append(System.identityHashCode(this)).append(")\n");
        buf.append(indentBuf).append("id       : (").append(this.getId()).append(")\n");
        buf.append(indentBuf).append("unique id: (").append(this.getUniqueId()).append(")\n");

        if (this.controls != null) {
            Iterator itor = this.controls.iterator();

            while (itor.hasNext()) {
                UIControl child = (UIControl) itor.next();
                buf.append(indentBuf).append(child.deepToString(indent + 1));
            }
        }
        return buf.toString();
    }

    final int getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Gets the ControlVisitor for the provided VisitorType. A suspended control gets the suspend
     * visitor except for state and resource visits; otherwise the lifecycle state advances.
     *
     * @param vt visitor type
     * @return controlVisitor, or null for postback phases when the postback was cancelled
     */
    public ControlVisitor getVisitorForLifecycle(VisitorType vt) {
        // A suspended control receives the suspend visitor and its lifecycle state does not
        // advance. State saving, state loading and resource visits still reach it and still count.
        if (_suspend
                && vt != VisitorType.saveStateVisitorType
                && vt != VisitorType.loadStateVisitorType
                && vt != VisitorType.resourceVisitorType) {
            return ControlTreeWalker.SUSPEND_VISITOR;
        } else {
            // The state advances before the postback check below, so a visit that returns null
            // still counts.
            lifecycleState++;
        }

        // With a cancelled postback, the load-state and raise-events phases are skipped for this
        // control by returning no visitor.
        if (doCancelPostback
                && (vt == VisitorType.loadStateVisitorType
                        || vt == VisitorType.raiseEventsVisitorType)) {
            return null;
        }
        return getVisitor(vt);
    }

    /**
     * Gets the ControlVisitor for the provided VisitorType
     *
     * @param vt visitor type
     * @return controlVisitor
     */
    public ControlVisitor getVisitor(VisitorType vt) {
        return vt.getControlVisitor();
    }

    /**
     * Returns whether this request is a postback for this control.
     *
     * @return true if this is a postback request, and this control has not called cancelPostback on
     *     itself.
     */
    public boolean isPostback() {
        return getContext().isPostback() && !doCancelPostback;
    }

    /**
     * Cancels the postback if one exists, or prevents future postbacks from being handled by this
     * control and its children.
     */
    public void cancelPostback() {
        // Applies to the whole current subtree. Children added later inherit it through addChild
        // and setChild.
        doCancelPostback = true;
        if (controls != null) {
            Iterator i = controls.iterator();
            while (i.hasNext()) {
                ((UIControl) i.next()).cancelPostback();
            }
        }
    }

    /** Undoes cancelPostback on this control and its children. */
    public void reinstatePostback() {
        doCancelPostback = false;
        if (controls != null) {
            Iterator i = controls.iterator();
            while (i.hasNext()) {
                ((UIControl) i.next()).reinstatePostback();
            }
        }
    }

    /**
     * Like rootChildren, this bypasses the lifecycle-state check. The context field is transient,
     * so after deserialization it is null until reset here or by rootChildren.
     */
    public void setNewContext(final UIContext _context) {
        this.context = _context;
        if (this.controls != null) {
            Iterator iterator = this.controls.iterator();
            while (iterator.hasNext()) {
                UIControl c = (UIControl) iterator.next();
                c.setNewContext(_context);
            }
        }
    }

    /** Invalidates this controls rendering cache. */
    public void invalidateCache() {
        // Drops the cached output and marks the cache invalid in one step, so the old data is not
        // reused.
        this._invalidateCache = true;
        this._isCached = false;
        this._cachedRenderData = null;
    }

    /** @return the previous value */
    public boolean setRunLifecycleAsRoot(boolean _runLifecycleAsRoot) {
        boolean old = runLifecycleAsRoot;
        runLifecycleAsRoot = _runLifecycleAsRoot;
        return old;
    }

    public boolean getRunLifecycleAsRoot() {
        return runLifecycleAsRoot;
    }

    /**
     * Rejects null. Unlike adding a control, no lifecycle catch-up is done for data children.
     */
    public void addChild(UIControlData data) {
        if (data == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullControlData(this));
        }
        getControlDataChildren().add(data);
    }

    /**
     * Double dispatch: a UIControl child goes to addChild(UIControl) with lifecycle catch-up, and
     * a UIControlData child goes to the data list.
     */
    public void addChild(IAddable child) {
        child.addToParent(this);
    }

    public void addToParent(final UIControl _parent) {
        _parent.addChild(this);
    }

    /** UIControl can not be a child of UIControlData. */
    public void addToParent(final UIControlData _parent) {
        // Always throws; a control cannot sit under a data node.
        final String msg = NetUIxExceptionTextFormatterFactory.getFormatter().addControlToControlData();
        throw new UnsupportedOperationException(msg);
    }

    List<UIControlData> getControlDataChildren() {
        if (controlData == null) {
            controlData = new ArrayList<>();
        }
        return controlData;
    }

    public UIControlData getControlDataChild(int index) {
        if (controlData != null) {
            return controlData.get(index);
        }
        return null;
    }

    public int getControlDataChildrenCount() {
        if (controlData == null) {
            return 0;
        }
        return controlData.size();
    }

    public Iterator<UIControlData> getControlDataChildrenIterator() {
        if (controlData == null) {
            return UIControlData.EMPTY_ITERATOR;
        }
        return controlData.iterator();
    }

    public Ajaxable.RunUntil getRunUntil() {
        return runUntil;
    }

    public void setRunUntil(final Ajaxable.RunUntil runUntil) {
        this.runUntil = runUntil;
    }

    /** Sets the run-until value on all ancestors of this control. */
    public void setRunParentUntil(final Ajaxable.RunUntil runUntil) {
        // Only ancestors are changed; this control's own value stays as it is.
        UIControl parent = this.getParent();
        while (parent != null) {
            parent.setRunUntil(runUntil);
            parent = parent.getParent();
        }
    }

    /** Sets the run-until value on all descendants of this control. */
    public void setRunChildrenUntil(final Ajaxable.RunUntil runUntil) {
        // Recurses, so every descendant is changed, not just direct children. This control itself
        // is not changed.
        final int len = getChildCount();
        for (int i = 0; i < len; ++i) {
            UIControl child = getChild(i);
            child.setRunUntil(runUntil);
            child.setRunChildrenUntil(runUntil);
        }
    }

    /** Subclasses should override this method and return false to prevent any optimizations. */
    protected boolean canFixChildListSize() {
        // Returning true allows setChildSizes to use a SizeOneList when exactly one child is
        // expected.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // FEATURE RELATED METHODS
    ////////////////////////////////////////////////////////////////////////////

    protected void addHookedFeature(final HookedFeature feature) {
        // A null feature is ignored and the list is created on the first real add.
        if (feature != null) {
            if (hookedFeatures == null) {
                hookedFeatures = new ArrayList<>();
            }
            hookedFeatures.add(feature);
        }
    }

    /** @return an unmodifiable view of the hooked features, empty if there are none */
    public List<HookedFeature> getHookedFeatures() {
        // The unmodifiable view still reflects features added later.
        final List<HookedFeature> features;
        if (hookedFeatures == null) {
            features = Collections.emptyList();
        } else {
            features = Collections.unmodifiableList(hookedFeatures);
        }
        return features;
    }

    /**
     * Returns whether any of the given discrete hook bits has been set through {@code
     * setDiscHookRendered}.
     *
     * @param hookMask the hook bits of interest.
     */
    public boolean isDiscHookRendered(final int hookMask) {
        // True if any requested bit is set. For example, after setting 0b0100, asking for 0b0110
        // gives true and asking for 0b0010 gives false.
        return (discHookRenderedMask & hookMask) != 0;
    }

    /**
     * Marks the given discrete hook bits as rendered. The bits are OR'ed into the mask already
     * set.
     *
     * @param hookMask the hook bits to set.
     */
    public void setDiscHookRendered(final int hookMask) {
        // Bits are only ever added; this class never clears the mask.
        discHookRenderedMask |= hookMask;
    }
}
