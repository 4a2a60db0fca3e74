/*
 * Keeps only entitlement checking and identity from a full control. isCapable(Capability,
 * HttpServletRequest) either answers true at once when entitlements are off application-wide or
 * asks the container's NetUIx services, passing this control and the request. Nearly all
 * lifecycle, rendering, state, fork, Ajax and child-tree members throw
 * UnsupportedOperationException, so an instance cannot be driven through a normal control
 * lifecycle or linked into a tree. The working exceptions are the capability check, a fixed getId,
 * getUniqueKey from the superclass, and a setRenderer that does nothing.
 */
package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.ControlVisitor;
import com.bea.netuix.nf.IAddable;
import com.bea.netuix.nf.Renderer;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.nf.state.StateKey;
import com.bea.netuix.servlets.controls.ajax.Ajaxable;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses supply only the tag name; the request needed for entitlement checks must come from
 * the caller, because this class cannot return one itself.
 */
public abstract class PrunedEntitledUIControl extends EntitledUIControl {

    public PrunedEntitledUIControl(String tagName) {
        // The skeleton passed up is the fixed relative value "window.jsp" with no leading '/', and
        // the caller's tagName is forwarded unchanged.
        super("window.jsp", tagName);
    }

    /**
     * Gets its answer in two steps. If AppDescriptor reports entitlements disabled, it returns
     * true for every capability without touching container services. Otherwise the decision is
     * delegated with this control as the subject and the given request, so the result depends
     * entirely on that service.
     */
    public boolean isCapable(Capability capability, HttpServletRequest request) {
        if(!AppDescriptor.getInstance().isEntitlementsEnabled()) {
            return true;
        }
        return ContainerServicesFactory.getContainerServices().getNetUIxServices().isCapable(capability, this,
                request);
    }

    @Override
    public boolean isCapable(Capability capability) {
        // The single-argument form has no request to pass along and always throws, so callers must
        // use the request-taking overload above.
        throw new UnsupportedOperationException();
    }


    @Override
    protected void init() {
        // Every lifecycle hook from init through postDispose throws, so a lifecycle visitor that
        // reaches this control fails at its first hook.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void postInit() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean handlePostbackData(String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void postLoadState() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void preRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void postPreRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void transitionPreRenderToRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void dispose() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void postDispose() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HttpServletRequest getRequest() {
        // Request and response are not available from this control; both accessors throw, which is
        // why isCapable takes the request as a parameter.
        throw new UnsupportedOperationException();
    }

    @Override
    public HttpServletResponse getResponse() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean defaultBeginRender(Writer w) throws IOException, UIControlException {
        // Default, hook and full render methods all throw, so this control cannot produce output
        // itself.
        throw new UnsupportedOperationException();
    }

    @Override
    public void defaultEndRender(Writer w) throws IOException, UIControlException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Locale getResolvedLocale() {
        // Locale resolution is not supported, so locale-dependent rendering code must not query
        // this control.
        throw new UnsupportedOperationException();
    }

    @Override
    public void preBeginRender(Writer w) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void postBeginRender(Writer w) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void preEndRender(Writer w) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void postEndRender(Writer w) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Ajaxable.RunUntil getRunUntil() {
        // All run-until getters and setters for Ajax processing throw, including the parent and
        // children variants.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRunUntil(Ajaxable.RunUntil runUntil) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRunParentUntil(Ajaxable.RunUntil runUntil) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRunChildrenUntil(Ajaxable.RunUntil runUntil) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void loadState(ControlStateReader reader) {
        // Loading, saving and exposing control state are all unsupported, so state readers and
        // writers must skip this control.
        throw new UnsupportedOperationException();
    }

    public void setControlState(Map newState) {
        throw new UnsupportedOperationException();
    }

    protected void loadStateRecursive(ControlStateReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveState(ControlStateWriter stateWriter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveCurrentState(ControlState state) {
        throw new UnsupportedOperationException();
    }


    @Override
    public ControlState getInitialState() {
        throw new UnsupportedOperationException();
    }

    public Map getControlState() {
        throw new UnsupportedOperationException();
    }

    protected void saveStateRecursive(ControlStateWriter stateWriter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StateKey getStateKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void load() {
        // Fork settings and timeouts cannot be queried; they throw rather than returning defaults
        // such as false or zero.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isForkable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isForkRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void disableForkRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void disableForkPreRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getForkRenderTimeout() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getForkPreRenderTimeout() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean getForkPreRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isForkPreRender() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRenderCacheable() {
        // Render caching queries throw as well, so cache logic cannot assume a default of not
        // cacheable.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCacheExpires() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean beginRender(Writer w) throws IOException, UIControlException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endRender(Writer w) throws IOException, UIControlException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void renderChildren() throws IOException, UIControlException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void raiseChangeEvents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRenderer(Renderer renderer) {
    }

    @Override
    public Renderer getRenderer() {
        // Reading the renderer back still throws, so an ignored assignment can never be observed
        // through getRenderer.
        throw new UnsupportedOperationException();
    }

    public boolean isViewStateEnabled() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setViewStateEnabled(boolean vse) {
        throw new UnsupportedOperationException();
    }

    public UIControl getNamingScope() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getId() {
        // Every instance reports the same id "c", so ids cannot tell two of these controls apart;
        // setId throws, so the value cannot change.
        return "c";
    }

    @Override
    public void setId(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSubInstanceId(String instanceId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String createUniqueId() {
        // Unique ids cannot be created, while getUniqueKey below still works by deferring to the
        // superclass.
        throw new UnsupportedOperationException();

    }

    public String getUniqueKey() {
        // Overridden only to return the superclass result, keeping the unique key usable when
        // nearly everything else throws.
        return super.getUniqueKey();
    }

    public void setContext(UIContext context) {
        // Context assignment throws, so this control never holds a UIContext of its own.
        throw new UnsupportedOperationException();
    }

    public int getChildCount() {
        // Child lookup by index, by id or by iterator all throw rather than reporting an empty
        // child list.
        throw new UnsupportedOperationException();
    }

    public UIControl getChild(int nIndex) {
        throw new UnsupportedOperationException();
    }

    public UIControl getChild(String id) {
        throw new UnsupportedOperationException();
    }

    public Iterator getChildren() {
        throw new UnsupportedOperationException();
    }

    public UIControl getRootControl() {
        throw new UnsupportedOperationException();
    }

    public void addChild(UIControl child) {
        // Every addChild overload throws, so nothing can be attached beneath this control.
        throw new UnsupportedOperationException();
    }


    public void addChild(int nIndex, UIControl child) {
        throw new UnsupportedOperationException();
    }

    public void addChild(UIControl child, String appendChildrenTarget) {
        throw new UnsupportedOperationException();
    }

    public void setChild(int nIndex, UIControl c) {
        // Replacing or removing children throws too, keeping the child set unreachable in both
        // directions.
        throw new UnsupportedOperationException();
    }

    public void setChildren(UIControl[] nc) {
        throw new UnsupportedOperationException();
    }

    public UIControl removeChild(int nIndex) {
        throw new UnsupportedOperationException();
    }

    public UIControl removeChild(String id) {
        throw new UnsupportedOperationException();
    }

    public void removeChildren() {
        throw new UnsupportedOperationException();
    }

    public boolean hasControls() {
        throw new UnsupportedOperationException();
    }

    public ControlVisitor getVisitorForLifecycle(VisitorType currentVisitorType) {
        // No visitor is provided for any visitor type, so visitor-based traversal cannot descend
        // through this control.
        throw new UnsupportedOperationException();
    }

    public ControlVisitor getVisitor(VisitorType visitorType) {
        throw new UnsupportedOperationException();
    }

    public boolean isPostback() {
        // Postback status cannot be read, cancelled or reinstated.
        throw new UnsupportedOperationException();
    }

    public void cancelPostback() {
        throw new UnsupportedOperationException();
    }

    public void reinstatePostback() {
        throw new UnsupportedOperationException();
    }


    public void setNewContext(UIContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateCache() {
        throw new UnsupportedOperationException();
    }

    public boolean setRunLifecycleAsRoot(boolean root) {
        // Running the lifecycle as root is unsupported in both setter and getter.
        throw new UnsupportedOperationException();
    }

    public boolean getRunLifecycleAsRoot() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addChild(UIControlData child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addChild(IAddable child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addToParent(UIControl parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addToParent(UIControlData parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public UIControlData getControlDataChild(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getControlDataChildrenCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<UIControlData> getControlDataChildrenIterator() {
        throw new UnsupportedOperationException();
    }
}
