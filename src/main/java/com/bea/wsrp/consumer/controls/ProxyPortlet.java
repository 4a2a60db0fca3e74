/*
 * Stands in on the consumer side for a portlet that runs on a remote WSRP producer. It looks up
 * the producer's configuration, sends interactions and render-dependency requests through
 * MarkupServicesFacade, and applies the returned session id, mode, window state, portlet state and
 * navigational state to itself. The framework calls init, loadState, handlePostbackData,
 * raiseChangeEvents and preRender. handlePostbackData only records a BlockingActionEvent;
 * raiseChangeEvents fires it back into handleEvent, where the remote call is made. Most failures
 * are not thrown but kept in the throwable field, which later phases check. Session id,
 * navigational-state source, opaque state and public state are saved and restored in that same
 * fixed order.
 */
package com.bea.wsrp.consumer.controls;

import com.bea.netuix.application.identifier.PortletInstanceId;
import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.events.internal.PortletEventImpl;
import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.Lifecycle;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;
import com.bea.netuix.servlets.controls.application.laf.TagImpl;
import com.bea.netuix.servlets.controls.application.laf.features.BufferedHookedFeature;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.controls.content.JspContent;
import com.bea.netuix.servlets.controls.content.PageFlowContent;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.JavaPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.UIServletInternal;
import com.bea.netuix.util.FrameworkUrlConstants;
import com.bea.netuix.util.PortalExtensions;
import com.bea.netuix.util.PortletParameters;
import com.bea.p13n.cache.Cache;
import com.bea.p13n.cache.CacheFactory;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.controls.backing.ProxyPortletBackingContext;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.management.portlet.IProxyPortletStateManager;
import com.bea.wsrp.consumer.management.portlet.ProxyPortletManagerException;
import com.bea.wsrp.consumer.management.producer.ProducerManagerException;
import com.bea.wsrp.consumer.markup.BlockingInteractionRequestContext;
import com.bea.wsrp.consumer.markup.BlockingInteractionResponseContext;
import com.bea.wsrp.consumer.markup.GetMarkupRequestContext;
import com.bea.wsrp.consumer.markup.GetMarkupResponseContext;
import com.bea.wsrp.consumer.markup.GetRenderDependenciesRequestContext;
import com.bea.wsrp.consumer.markup.GetRenderDependenciesResponseContext;
import com.bea.wsrp.consumer.markup.MarkupServicesFacade;
import com.bea.wsrp.consumer.markup.RewritingReaderFactory;
import com.bea.wsrp.consumer.markup.UserContextSessionHelper;
import com.bea.wsrp.consumer.markup.WsrpRewritingReader;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.ext.holders.InteractionRequestState;
import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.faults.InvalidCookieException;
import com.bea.wsrp.faults.InvalidSessionException;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IRenderDependencyTag;
import com.bea.wsrp.model.markup.IScriptFragment;
import com.bea.wsrp.model.markup.IUrlTemplates;
import com.bea.wsrp.model.markup.PortletStateChange;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.util.DomUtils;
import com.bea.wsrp.util.WsrpConstantUtils;
import com.bea.wsrp.wsdl.ContainerAwareWsdlPool;
import com.bea.wsrp.wsdl.WsdlInfo;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProxyPortlet
  extends Portlet
  implements BlockingActionEventListener
{
  private static final Debug debug = Debug.getInstance(ProxyPortlet.class);
  private static final ConsumerExceptionTextFormatter formatter = new ConsumerExceptionTextFormatter();
  /**
   * Handle as configured on the control; getPortletHandle does not return it directly but passes
   * it to the state manager, and processNewPortletContext replaces it with the handle the producer
   * returns.
   */
  private String portletHandle;
  private String groupId;
  private String producerHandle;
  /**
   * These three flags feed shouldSendTemplates and the request contexts, and so decide whether URL
   * templates go out with each producer call.
   */
  private boolean doesUrlTemplateProcessing;
  private boolean templatesStoredInSession;
  private boolean userContextStoredInSession;
  /**
   * Stays readOnly unless init, setPortletStateChange, getPortletStateChange or a changed instance
   * id in processNewPortletContext sets it.
   */
  private PortletStateChange portletStateChange = PortletStateChange.readOnly;
  private byte[] portletState;
  /**
   * Set by handlePostbackData for blockingAction and standalone URLs; raiseChangeEvents fires it
   * once and then clears it.
   */
  private BlockingActionEvent blockingActionEvent;
  private BlockingActionEvent.Manager blockingActionEventManager;
  /**
   * Local copy of the consumer session id, which is also kept as an HTTP session attribute; see
   * getConsumerSessionId.
   */
  private String sessionId;
  private ControlState initialControlState;
  /**
   * Holds the last blocking-interaction response, which is assigned here, so that type must be a
   * GetMarkupResponseContext.
   */
  private GetMarkupResponseContext responseContext;
  /**
   * Local content added for a window mode that has its own content URI; remoteTree is the
   * ProxyPortletContent child found in init, and only one of the two runs at a time.
   */
  private UIControl altModeTree;
  private UIControl remoteTree;
  /**
   * A lifecycle made of the init visitor only, used to initialize an alt-mode tree that is built
   * after the main init pass.
   */
  private static final VisitorType[] initLifecycle = { VisitorType.initVisitorType };
  /**
   * Filled by the static block at the end of the class and passed to each
   * BlockingInteractionRequestContext.
   */
  public static final Set<String> reservedParams = new HashSet();
  /**
   * Failure recorded by any phase; preRender stops early when it is set, and getFailure exposes it
   * to the rendering side.
   */
  private Throwable throwable;
  /**
   * -1 means "not set"; the getters then fetch the producer registry's default, so a configured
   * value of -1 also falls back to the registry.
   */
  private int connectionEstablishmentTimeoutMSecs = -1;
  private int connectionTimeoutMSecs = -1;
  private transient PortletEventBatcher eventBatcher;
  private ProducerInfo producerInfo;
  /**
   * Set through setUsingDynamicTitle; only TitleReplacementFeature reads it, to decide whether it
   * renders.
   */
  private boolean usingDynamicTitle = false;
  private static final String PROXY_PORTLET_RENDER_DEPENDENCY_CACHE = "proxyPortletRendeDependenciesCache";
  private IUrlTemplates templates;
  
  /**
   * Says where getNavigationalState takes the opaque state from: modeScoped reads the window
   * mode's current content URI, while request and global return opaqueNavState.
   */
  private static enum OpaqueNavStateSource
  {
    request,  modeScoped,  global;
    
    private OpaqueNavStateSource() {}
    
    /**
     * Compares the string with each constant's toString, which for this enum is its declared name,
     * so "global" gives global. If nothing matches or the string is null, valueOf throws, and
     * loadState catches that and falls back to modeScoped.
     */
    public static OpaqueNavStateSource fromString(String string)
    {
      EnumSet<OpaqueNavStateSource> allOf = EnumSet.allOf(OpaqueNavStateSource.class);
      for (OpaqueNavStateSource source : allOf) {
        if (source.toString().equals(string)) {
          return source;
        }
      }
      return valueOf(string);
    }
  }
  
  private OpaqueNavStateSource opaqueNavStateSource = OpaqueNavStateSource.modeScoped;
  private String opaqueNavState;
  private PortletParameters publicNavState;
  private boolean invokeRenderDependencies;
  
  public PresentationContext getPresentationContext()
  {
    return new ProxyPortletPresentationContext(this);
  }
  
  public BackingContext createBackingContext(HttpServletRequest request)
  {
    return new ProxyPortletBackingContext(this);
  }
  
  /**
   * The cache key changes with window state, mode, session id and both kinds of navigational
   * state, so cached output is reused only when all of them are the same.
   */
  protected String getCacheKey()
  {
    String baseKey = getUniqueKey();
    return createUniqueKey(baseKey);
  }
  
  /**
   * Joins the parts with no separators, and a null part is appended as the text "null". Example:
   * base "k", state "normal", mode "view", no session id, nav "n1" and empty public state give
   * "knormalviewnulln1" followed by the empty PortletParameters' toString.
   */
  private String createUniqueKey(String uniqueKey)
  {
    StringBuilder builder = new StringBuilder(uniqueKey);
    builder.append(getWindowState().getName());
    builder.append(getWindowMode().getName());
    builder.append(getConsumerSessionId());
    builder.append(getNavigationalState());
    builder.append(getPublicNavigationalState().toString());
    
    return builder.toString();
  }
  
  protected void init()
  {
    // Looked up before super.init so the suspended flag below is already set when the base class
    // initializes; a disabled producer suspends the whole portlet.
    this.producerInfo = ProducerRegistry.getInstance(getServletContext()).getProducerInfo(getProducerHandle());
    if ((this.producerInfo != null) && (!this.producerInfo.isEnabled())) {
      setSuspended(true);
    }
    super.init();
    // For a disabled producer, init stops here: no stored state is read, no cookies are
    // registered, no listener is added and no initial state is saved.
    if ((this.producerInfo != null) && (!this.producerInfo.isEnabled())) {
      return;
    }
    // Stored state is fetched only when customization is on and an instance id exists.
    // Integer.valueOf throws NumberFormatException if the id is not numeric.
    if ((AppDescriptor.getInstance().isCustomizationEnabled()) && (getInstanceId() != null))
    {
      PortletInstanceId id = new PortletInstanceId(Integer.valueOf(getInstanceId()).intValue());
      IProxyPortletStateManager stateManager = IProxyPortletStateManager.Factory.getInstance();
      try
      {
        this.portletStateChange = stateManager.getPortletStateChange(getDefinitionLabel(), getInstanceLabel(), id, 
          getPortletHandle(), getHttpServletRequest(), getServletContext());
        this.portletState = stateManager.getPortletState(getDefinitionLabel(), getInstanceLabel(), id, 
          getPortletHandle(), getHttpServletRequest(), getServletContext());
      }
      catch (UnsupportedOperationException uoe)
      {
        // A state manager that does not support the lookup leaves the readOnly default and a null
        // portlet state; only this case is logged and skipped.
        debug.out(new Object[] { uoe });
      }
      catch (ProxyPortletManagerException ppme)
      {
        this.throwable = ppme;
      }
    }
    // This check comes after the state lookup, so a missing producer is reported through throwable
    // and init returns before cookie and listener setup.
    if (this.producerInfo == null)
    {
      this.throwable = new ProducerManagerException(formatter.producerDoesNotExist(getProducerHandle(), 
        ApplicationHelper.getWebAppName(getServletContext())));
      return;
    }
    MarkupServicesFacade.registerCookieContext(getHttpServletRequest(), getProducerHandle(), 
      this.producerInfo.getCookieProtocolVal(), this.groupId, getInstanceLabel());
    
    // The listener has to be registered here so that raiseChangeEvents' fireEvent reaches
    // handleEvent on this instance.
    this.blockingActionEventManager = BlockingActionEvent.getEventManager(this);
    this.blockingActionEventManager.addListener(this);
    // Takes the first ProxyPortletContent child as the remote tree. For async content the remote
    // tree is suspended unless the request asks for content only.
    Iterator<?> childIterator = getChildren();
    while ((childIterator != null) && (childIterator.hasNext()))
    {
      UIControl child = (UIControl)childIterator.next();
      if ((child instanceof ProxyPortletContent))
      {
        this.remoteTree = child;
        if ((isAsyncContent()) && (!isContentOnly())) {
          child.setSuspended(true);
        }
        break;
      }
    }
    // Templates are built now only when the look and feel is configured; otherwise
    // handlePostbackData creates them when they are first needed.
    LookAndFeel laf = LookAndFeel.getLookAndFeel(getHttpServletRequest());
    if (laf.isConfiged()) {
      this.templates = TemplatesFactory.createTemplates(getHttpServletRequest(), getHttpServletResponse(), 
        getServletContext(), getInstanceLabel());
    }
    saveInitialState();
  }
  
  /**
   * Reads back in the order saveState writes. Each group has its own try, so a short stream only
   * resets what it lacks: session id to null, source to modeScoped, and both navigational states
   * together to null if either read fails.
   */
  protected void loadState(ControlStateReader reader)
  {
    super.loadState(reader);
    try
    {
      this.sessionId = reader.readString();
    }
    catch (Throwable t)
    {
      this.sessionId = null;
    }
    try
    {
      String source = reader.readString();
      this.opaqueNavStateSource = OpaqueNavStateSource.fromString(source);
    }
    catch (Throwable t)
    {
      this.opaqueNavStateSource = OpaqueNavStateSource.modeScoped;
    }
    try
    {
      this.opaqueNavState = reader.readString();
      this.publicNavState = new PortletParameters(reader.readString());
    }
    catch (Throwable t)
    {
      this.opaqueNavState = null;
      this.publicNavState = null;
    }
    // A mode with a local content URI swaps in the local tree and initializes it right away,
    // because it was not part of the normal init pass; otherwise the local tree is suspended and
    // the remote tree resumes unless async content keeps it suspended.
    if (getWindowMode().getContentUri() != null)
    {
      if (debug.ON) {
        debug.out("Setting local mode tree for mode: " + getWindowMode());
      }
      setupLocalModeTree();
      setSuspended(this.remoteTree, true);
      Lifecycle.run(this.altModeTree, initLifecycle);
    }
    else if ((getWindowMode().getContentUri() == null) && (this.altModeTree != null))
    {
      setSuspended(this.altModeTree, true);
      if ((!isAsyncContent()) || (isContentOnly())) {
        setSuspended(this.remoteTree, false);
      }
    }
    // Restored values become the new baseline, so getInitialState reflects state as loaded.
    saveInitialState();
  }
  
  /**
   * Reuses one ControlState and clears it instead of replacing it. Elements are added in the same
   * order as saveCurrentState, so the two can be compared; getPublicNavigationalState creates
   * empty parameters if none exist.
   */
  protected void saveInitialState()
  {
    if (this.initialControlState == null) {
      this.initialControlState = new ControlState.ControlStateImpl();
    } else {
      this.initialControlState.clear();
    }
    this.initialControlState.addStateElement(this.sessionId);
    this.initialControlState.addStateElement(this.opaqueNavStateSource.toString());
    this.initialControlState.addStateElement(this.opaqueNavState);
    this.initialControlState.addStateElement(getPublicNavigationalState());
    super.saveCurrentState(this.initialControlState);
  }
  
  public ControlState getInitialState()
  {
    return this.initialControlState;
  }
  
  public void saveCurrentState(ControlState controlState)
  {
    controlState.addStateElement(this.sessionId);
    controlState.addStateElement(this.opaqueNavStateSource.toString());
    controlState.addStateElement(this.opaqueNavState);
    controlState.addStateElement(getPublicNavigationalState());
    super.saveCurrentState(controlState);
  }
  
  /**
   * Writes the same four values in the order loadState reads them. Any failure is only logged, so
   * a partial write leaves loadState to apply its defaults.
   */
  public void saveState(ControlStateWriter writer)
  {
    super.saveState(writer);
    try
    {
      writer.writeString(this.sessionId);
      writer.writeString(this.opaqueNavStateSource.toString());
      writer.writeString(this.opaqueNavState);
      writer.writeString(getPublicNavigationalState().getAsString());
    }
    catch (Throwable t)
    {
      debug.out(new Object[] { t });
    }
  }
  
  protected boolean handlePostbackData(String newValue)
  {
    // Creates templates if init skipped them because no look and feel was configured; later
    // producer calls need them.
    if (this.templates == null) {
      this.templates = TemplatesFactory.createTemplates(getHttpServletRequest(), getHttpServletResponse(), 
        getServletContext(), getInstanceLabel());
    }
    boolean raiseEvents = super.handlePostbackData(newValue);
    RequestParameters requestParameters = getContext().getRequestParameters();
    // True means this request is not a WSRP URL aimed at this window. A refresh event has already
    // been fired, so the base result is returned without touching cookies, mode or state.
    if (raiseRefreshActionEvent(requestParameters)) {
      return raiseEvents;
    }
    // A request addressed to this window makes any cached output stale.
    invalidateCache();
    try
    {
      // Cookies have to be set up with the producer before any mode, state or URL-type handling;
      // if that fails, none of it happens.
      MarkupServicesFacade.ensureInitCookies(getHttpServletRequest(), getHttpServletResponse(), 
        getServletContext(), getProducerHandle(), getGroupId(), getInstanceLabel(), 
        this.producerInfo.getCookieProtocolVal(), getConnectionEstablishmentTimeoutMSecs(), getConnectionTimeoutMSecs());
    }
    catch (InvalidSessionException ise)
    {
      // Clears the stored session id and keeps the failure for rendering. No mode, state or URL
      // type handling happens after a cookie failure.
      setConsumerSessionId(null);
      this.throwable = ise;
      return raiseEvents;
    }
    catch (Throwable t)
    {
      this.throwable = t;
      debug.out(new Object[] { t });
      return raiseEvents;
    }
    // Mode and window-state parameters turn into change events that the framework applies in
    // raiseChangeEvents.
    String value = requestParameters.getParameter("wsrp-mode");
    if (value != null)
    {
      value = WsrpConstantUtils.denamespaceName(value, "wsrp:");
      if (debug.ON) {
        debug.out("Mode change request: " + value);
      }
      super.setupModeChangeEvent(value);
      raiseEvents = true;
    }
    value = requestParameters.getParameter("wsrp-windowState");
    if (value != null)
    {
      value = WsrpConstantUtils.denamespaceName(value, "wsrp:");
      if (debug.ON) {
        debug.out("State change request: " + value);
      }
      super.setupStateChangeEvent(value);
      raiseEvents = true;
    }
    // For a render URL the opaque state comes from the raw servlet request and becomes
    // request-scoped. It is also written into the mode's current content URI, so a later switch
    // back to modeScoped sees the same value.
    String urlType = requestParameters.getParameter("wsrp-urlType");
    if ("render".equals(urlType))
    {
      String navigationalState = getHttpServletRequest().getParameter("wsrp-navigationalState");
      this.opaqueNavState = navigationalState;
      this.opaqueNavStateSource = OpaqueNavStateSource.request;
      String publicState = getHttpServletRequest().getParameter("wsrp-navigationalValues");
      if (publicState != null) {
        updatePublicNavState(publicState);
      }
      getWindowMode().setCurrentContentUri(navigationalState);
    }
    else if (("blockingAction".equals(urlType)) || 
      ("standalone".equals(urlType)))
    {
      // The remote call is not made here. The event is stored and fired by raiseChangeEvents after
      // mode and state changes are applied.
      this.blockingActionEvent = new BlockingActionEvent(this);
      raiseEvents = true;
    }
    return raiseEvents;
  }
  
  /**
   * Changes the public navigational state in place, because getPublicNavigationalState returns the
   * field itself. The updates are parsed as a UTF-8 query string. A name with a single null value
   * is stored as a null array; otherwise its values are copied in order, so "a=1&a=2" stores ["1",
   * "2"] under "a".
   */
  private void updatePublicNavState(String updates)
  {
    PortletParameters newPNS = getPublicNavigationalState();
    LinkedHashMap<String, List<String>> updateMap = PortletParameters.parseQueryString(updates, "UTF-8", null);
    for (String paramName : updateMap.keySet())
    {
      List<String> values = (List)updateMap.get(paramName);
      if ((values.size() == 1) && (values.get(0) == null))
      {
        newPNS.put(paramName, (String[])null);
      }
      else
      {
        String[] v = new String[values.size()];
        for (int i = 0; i < v.length; i++) {
          v[i] = ((String)values.get(i));
        }
        newPNS.put(paramName, v);
      }
    }
  }
  
  /**
   * Builds the child for the current mode's content URI. A portal-extension URI loads a whole
   * control tree and activates its pages, a ".jpf" URI becomes page-flow content using the mode's
   * actions, and anything else becomes JSP content. Each call adds a new child; callers suspend
   * the previous alt tree rather than remove it.
   */
  private void setupLocalModeTree()
  {
    String modeContentUri = getWindowMode().getContentUri();
    if (PortalExtensions.uriHasPortalExtension(modeContentUri))
    {
      if (debug.ON) {
        debug.out("Adding child tree for: " + modeContentUri);
      }
      UIContext uiContext = getContext();
      try
      {
        this.altModeTree = UIServletInternal.getTree(modeContentUri, uiContext, false, null);
      }
      catch (IOException ioe)
      {
        // Loading errors are logged and rethrown unchecked, so a broken mode URI stops the request
        // instead of rendering an empty mode.
        NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(modeContentUri, ioe);
        throw new RuntimeException("Unable to load control tree: " + modeContentUri, ioe);
      }
      catch (ServletException e)
      {
        NetUIxLoggerFactory.getLogger().errorTryingToGetUIControlTree(modeContentUri, e);
        throw new RuntimeException("Unable to load control tree: " + modeContentUri, e);
      }
      Iterator<?> children = this.altModeTree.getChildren();
      while (children.hasNext())
      {
        UIControl uiControl = (UIControl)children.next();
        if ((uiControl instanceof Page))
        {
          ((Page)uiControl).setActive(true);
          uiControl.setVisible(true);
        }
      }
      addChild(this.altModeTree);
    }
    else if (modeContentUri.endsWith(".jpf"))
    {
      PageFlowContent content = new PageFlowContent();
      content.setAction(getWindowMode().getAction());
      content.setRefreshAction(getWindowMode().getRefreshAction());
      this.altModeTree = content;
      addChild(this.altModeTree);
    }
    else
    {
      JspContent content = new JspContent();
      content.setContentUri(modeContentUri);
      content.setBackingFile(getWindowMode().getBackingFile());
      content.setErrorUri(getWindowMode().getErrorUri());
      this.altModeTree = content;
      addChild(this.altModeTree);
    }
  }
  
  /**
   * Runs after the base class has applied mode and state changes, so the trees are switched for
   * the new mode before the blocking action fires and the remote call sees the updated mode and
   * state.
   */
  protected void raiseChangeEvents()
  {
    super.raiseChangeEvents();
    if (getWindowMode().getContentUri() != null)
    {
      if (this.altModeTree != null) {
        setSuspended(this.altModeTree, true);
      }
      setupLocalModeTree();
      setSuspended(this.remoteTree, true);
      Lifecycle.run(this.altModeTree, initLifecycle);
    }
    else if ((getWindowMode().getContentUri() == null) && (this.altModeTree != null))
    {
      setSuspended(this.altModeTree, true);
      if ((!isAsyncContent()) || (isContentOnly())) {
        setSuspended(this.remoteTree, false);
      }
    }
    if (this.blockingActionEvent != null)
    {
      // Cleared after firing so a stored event fires only once, even if change events are raised
      // again.
      this.blockingActionEventManager.fireEvent(this.blockingActionEvent);
      this.blockingActionEvent = null;
    }
  }
  
  /**
   * Performs the blocking interaction with the producer. It skips the call while the window is in
   * the delete state. The request context is filled from this portlet, the servlet request and the
   * producer info. The response is then applied, or any failure is stored in throwable.
   */
  public void handleEvent(Object source, BlockingActionEvent event)
  {
    boolean streamUpload = false;
    if (getWindowState().getName().equals(WindowCapabilities.DELETE.getName())) {
      return;
    }
    try
    {
      // Streaming an upload needs a WSDL that accepts MIME and a multipart request. Example: a
      // MIME-capable WSDL with content type "Multipart/form-data" gives true after lowercasing; a
      // GET with no content type gives false. An enabled local proxy then forces streaming on in
      // every case.
      WsdlInfo wsdlInfo = ContainerAwareWsdlPool.Factory.getInstance(getServletContext()).getWsdlInfo(
        this.producerInfo.getWsdlUrl(), this.producerHandle);
      streamUpload = wsdlInfo.acceptsMime();
    }
    catch (Throwable t)
    {
      debug.out(new Object[] { t });
      streamUpload = false;
    }
    String contentType = getHttpServletRequest().getContentType();
    streamUpload = (contentType != null) && (streamUpload) && 
      (contentType.toLowerCase().startsWith("multipart/"));
    if (debug.ON) {
      debug.out("Sending MIME? " + streamUpload);
    }
    streamUpload = (streamUpload) || 
      (ProducerRegistry.getInstance(getServletContext()).isLocalProxyEnabled());
    
    BlockingInteractionRequestContext requestContext = new BlockingInteractionRequestContext(
      getHttpServletRequest(), getHttpServletResponse(), getServletContext(), reservedParams);
    requestContext.setReturnContentToCaller(isReturnContentToCaller());
    IPortletContext portletContext = requestContext.getPortletContext();
    portletContext.setPortletHandle(getPortletHandle());
    portletContext.setPortletState(getPortletState());
    requestContext.setPortletInstanceLabel(getInstanceLabel());
    requestContext.setPortletStateChange(getPortletStateChange());
    requestContext.setWindowState(getWindowState().getName());
    requestContext.setMode(getWindowMode().getName());
    requestContext.setSessionID(getConsumerSessionId());
    if (shouldSendTemplates()) {
      requestContext.setTemplates(this.templates);
    }
    requestContext.setUrlTemplateProcessingOn(isDoesUrlTemplateProcessing());
    requestContext.setUserContextStoredInSession(isUserContextStoredInSession());
    requestContext.setProducerInfo(getProducerInfo());
    requestContext.setConnectionTimeoutMSecs(getConnectionTimeoutMSecs());
    requestContext.setGroupId(getGroupId());
    requestContext.setStreamUploadOn(streamUpload);
    // Reading the upload and streaming it are set as opposites, so exactly one is on.
    requestContext.setReadUploadOn(!streamUpload);
    requestContext.setRequiredUserPropertiesControlData(getRequiredUserProperties());
    requestContext.setInteractionState(getHttpServletRequest().getParameter("wsrp-interactionState"));
    // A navigational state sent with this request wins over the stored one. An empty public-state
    // parameter counts as absent and the stored public state is used.
    String opaqueState = getHttpServletRequest().getParameter("wsrp-navigationalState");
    if (opaqueState == null) {
      requestContext.setNavigationalState(this.opaqueNavState);
    } else {
      requestContext.setNavigationalState(opaqueState);
    }
    String publicState = getHttpServletRequest().getParameter("wsrp-navigationalValues");
    if ((publicState == null) || (publicState.length() == 0)) {
      requestContext.setPublicNavigationalState(getPublicNavigationalState());
    } else {
      requestContext.setPublicNavigationalState(new PortletParameters(publicState));
    }
    requestContext.setInteractionRequestState(getHttpServletRequest().getAttribute(
      InteractionRequestState.KEY));
    
    requestContext.setUserAgent(getHttpServletRequest().getHeader("User-Agent"));
    requestContext.setRequestVerb(getHttpServletRequest().getMethod());
    
    requestContext.setMarkupRequestState(getHttpServletRequest().getAttribute(MarkupRequestState.KEY));
    try
    {
      BlockingInteractionResponseContext performBlockingInteractionResponse = invokePerformBlockingInteraction(requestContext);
      this.responseContext = performBlockingInteractionResponse;
      processUpdateResponse(requestContext, performBlockingInteractionResponse);
    }
    catch (Throwable t)
    {
      this.throwable = t;
      debug.out(new Object[] { t });
    }
  }
  
  /**
   * Clears the session id in both the field and the session attribute first, so the null check
   * below always passes. Templates are then sent whenever URL template processing is on and
   * templates are stored in session. All portlets of this producer in the HTTP session are marked
   * dirty.
   */
  protected void setupForHandlingInvalidCookie(GetMarkupRequestContext requestContext)
  {
    setConsumerSessionId(null);
    
    boolean sendTemplates = (this.doesUrlTemplateProcessing) && (this.templatesStoredInSession) && 
      (getConsumerSessionId() == null);
    setupRequestContext(requestContext, sendTemplates);
    UserContextSessionHelper.markAllPortletsDirty(requestContext.getHttpServletRequest().getSession(false), 
      requestContext.getProducerInfo().getProducerHandle());
  }
  
  /**
   * With forceTemplates, templates are sent whenever URL template processing is on; without it,
   * only if they are also stored in session. Every call in this class passes true.
   */
  protected void setupForHandlingInvalidSession(GetMarkupRequestContext requestContext, boolean forceTemplates)
  {
    setConsumerSessionId(null);
    boolean sendTemplates;
    if (forceTemplates) {
      sendTemplates = this.doesUrlTemplateProcessing;
    } else {
      sendTemplates = (this.doesUrlTemplateProcessing) && (this.templatesStoredInSession);
    }
    setupRequestContext(requestContext, sendTemplates);
    
    UserContextSessionHelper.markAllPortletsDirty(requestContext.getHttpServletRequest().getSession(false), 
      requestContext.getProducerInfo().getProducerHandle());
  }
  
  /**
   * Templates already on the context are kept; only an empty slot is filled.
   */
  private void setupTemplates(GetMarkupRequestContext requestContext, boolean sendTemplates)
  {
    if ((requestContext.getTemplates() == null) && (sendTemplates)) {
      requestContext.setTemplates(this.templates);
    }
  }
  
  private void setupRequestContext(GetMarkupRequestContext requestContext, boolean sendTemplates)
  {
    requestContext.setSessionID(null);
    setupTemplates(requestContext, sendTemplates);
  }
  
  /**
   * Retries once after the producer rejects the cookies. If that retry reports an invalid session,
   * control falls through to the invalid-session path with forced templates. Any other failure
   * goes back to the caller.
   */
  private BlockingInteractionResponseContext handleInvalidCookie(BlockingInteractionRequestContext requestContext)
    throws Throwable
  {
    try
    {
      setupForHandlingInvalidCookie(requestContext);
      BlockingInteractionResponseContext responseContext = MarkupServicesFacade.handleInvalidCookie(requestContext);
      
      return responseContext;
    }
    catch (InvalidSessionException ise)
    {
      debug.out(new Object[] { ise });
    }
    return handleInvalidSession(requestContext, true);
  }
  
  private GetRenderDependenciesResponseContext handleInvalidCookie(GetRenderDependenciesRequestContext requestContext)
    throws Throwable
  {
    try
    {
      setupForHandlingInvalidCookie(requestContext);
      GetRenderDependenciesResponseContext responseContext = MarkupServicesFacade.handleInvalidCookie(requestContext);
      
      return responseContext;
    }
    catch (InvalidSessionException ise)
    {
      debug.out(new Object[] { ise });
    }
    return handleInvalidSession(requestContext, true);
  }
  
  /**
   * Resets session state on the request context and lets the facade repeat the call without a
   * session.
   */
  private BlockingInteractionResponseContext handleInvalidSession(BlockingInteractionRequestContext requestContext, boolean forceTemplates)
    throws Throwable
  {
    setupForHandlingInvalidSession(requestContext, forceTemplates);
    return MarkupServicesFacade.handleInvalidSession(requestContext);
  }
  
  private GetRenderDependenciesResponseContext handleInvalidSession(GetRenderDependenciesRequestContext requestContext, boolean forceTemplates)
    throws Throwable
  {
    setupForHandlingInvalidSession(requestContext, forceTemplates);
    return MarkupServicesFacade.handleInvalidSession(requestContext);
  }
  
  /**
   * Stops when init or postback has already recorded a failure. An invalid session only clears the
   * session id and records it, and rendering preparation goes on. Any other cookie failure returns
   * before render dependencies are fetched or title features are added.
   */
  protected void preRender()
  {
    super.preRender();
    if (getFailure() != null) {
      return;
    }
    try
    {
      MarkupServicesFacade.ensureInitCookies(getHttpServletRequest(), getHttpServletResponse(), 
        getServletContext(), getProducerHandle(), getGroupId(), getInstanceLabel(), 
        this.producerInfo.getCookieProtocolVal(), getConnectionEstablishmentTimeoutMSecs(), getConnectionTimeoutMSecs());
    }
    catch (InvalidSessionException ise)
    {
      setConsumerSessionId(null);
      this.throwable = ise;
    }
    catch (Throwable t)
    {
      this.throwable = t;
      return;
    }
    // Render dependencies go into the page head, so resource requests skip them.
    if ((isInvokeRenderDependencies()) && (!getContext().isResourceRequest())) {
      try
      {
        getRenderDependencies();
      }
      catch (IOException ioe)
      {
        this.throwable = ioe;
      }
    }
    // Both title features are added for each render. The container feature captures the buffered
    // title; the replacement feature renders only when a dynamic title is in use.
    addHookedFeature(new TitleReplacementContainerFeature(this));
    addHookedFeature(new TitleReplacementFeature(this));
  }
  
  /**
   * Output from the base class at the start of rendering is written only for the remote tree, not
   * while a local mode content URI is active.
   */
  public void postBeginRender(Writer writer)
    throws IOException
  {
    if (getWindowMode().getContentUri() == null) {
      super.postBeginRender(writer);
    }
  }
  
  public void setPortletHandle(String portletHandle)
  {
    this.portletHandle = portletHandle;
  }
  
  /**
   * Asks the state manager on each call, which can map the configured handle to one stored for
   * this instance.
   */
  public String getPortletHandle()
  {
    return IProxyPortletStateManager.Factory.getInstance().getPortletHandle(getDefinitionLabel(), getInstanceLabel(), 
      this.portletHandle, getHttpServletRequest(), getServletContext());
  }
  
  public void setProducerHandle(String producerHandle)
  {
    this.producerHandle = producerHandle;
  }
  
  public String getGroupId()
  {
    return this.groupId;
  }
  
  public void setGroupId(String groupId)
  {
    this.groupId = groupId;
  }
  
  public String getProducerHandle()
  {
    return this.producerHandle;
  }
  
  public boolean isInvokeRenderDependencies()
  {
    return this.invokeRenderDependencies;
  }
  
  public void setInvokeRenderDependencies(boolean invokeRenderDependencies)
  {
    this.invokeRenderDependencies = invokeRenderDependencies;
  }
  
  public void setDoesUrlTemplateProcessing(boolean doesUrlTemplateProcessing)
  {
    this.doesUrlTemplateProcessing = doesUrlTemplateProcessing;
  }
  
  public boolean isDoesUrlTemplateProcessing()
  {
    return this.doesUrlTemplateProcessing;
  }
  
  public void setTemplatesStoredInSession(boolean templatesStoredInSession)
  {
    this.templatesStoredInSession = templatesStoredInSession;
  }
  
  public boolean isTemplatesStoredInSession()
  {
    return this.templatesStoredInSession;
  }
  
  /**
   * Fetched from the producer registry on first use and kept afterwards. The connection-timeout
   * getter below works the same way.
   */
  public int getConnectionEstablishmentTimeoutMSecs()
  {
    if (this.connectionEstablishmentTimeoutMSecs == -1) {
      this.connectionEstablishmentTimeoutMSecs = ProducerRegistry.getInstance(getServletContext())
        .getConnectionEstablishmentTimeout();
    }
    return this.connectionEstablishmentTimeoutMSecs;
  }
  
  public void setConnectionEstablishmentTimeoutMSecs(int connectionEstablishmentTimeoutMSecs)
  {
    this.connectionEstablishmentTimeoutMSecs = connectionEstablishmentTimeoutMSecs;
  }
  
  public int getConnectionTimeoutMSecs()
  {
    if (this.connectionTimeoutMSecs == -1) {
      this.connectionTimeoutMSecs = ProducerRegistry.getInstance(getServletContext()).getConnectionTimeout();
    }
    return this.connectionTimeoutMSecs;
  }
  
  public void setConnectionTimeoutMSecs(int connectionTimeoutMSecs)
  {
    this.connectionTimeoutMSecs = connectionTimeoutMSecs;
  }
  
  /**
   * Maps the integer code 1 to readWrite, 2 to cloneBeforeWrite and 3 to readOnly. Any other code
   * fails the assertion when assertions are on; otherwise it leaves the current value unchanged.
   */
  public void setPortletStateChange(int portletStateChange)
  {
    assert ((portletStateChange == 2) || (portletStateChange == 3) || 
      (portletStateChange == 1));
    if (portletStateChange == 2) {
      this.portletStateChange = PortletStateChange.cloneBeforeWrite;
    } else if (portletStateChange == 3) {
      this.portletStateChange = PortletStateChange.readOnly;
    } else if (portletStateChange == 1) {
      this.portletStateChange = PortletStateChange.readWrite;
    }
  }
  
  /**
   * Refreshes the value from the state manager on each call, even without an instance id, in which
   * case a null id is passed. If the manager does not support the lookup, the previous value is
   * returned.
   */
  public PortletStateChange getPortletStateChange()
  {
    PortletInstanceId id = getInstanceId() == null ? null : new PortletInstanceId(Integer.valueOf(getInstanceId()).intValue());
    IProxyPortletStateManager stateManager = IProxyPortletStateManager.Factory.getInstance();
    try
    {
      this.portletStateChange = stateManager.getPortletStateChange(getDefinitionLabel(), getInstanceLabel(), id, 
        getPortletHandle(), getHttpServletRequest(), getServletContext());
    }
    catch (UnsupportedOperationException uoe)
    {
      debug.out(new Object[] { uoe });
    }
    catch (ProxyPortletManagerException ppme)
    {
      this.throwable = ppme;
    }
    return this.portletStateChange;
  }
  
  public byte[] getPortletState()
  {
    return this.portletState;
  }
  
  /**
   * Falls back to the session attribute named after the instance label, for example
   * "p1_CON_SES_ID" for label "p1". getSession() creates an HTTP session if none exists. A null
   * result is not cached, so the attribute is read again on the next call.
   */
  protected String getConsumerSessionId()
  {
    if (this.sessionId == null) {
      this.sessionId = ((String)getHttpServletRequest().getSession().getAttribute(getInstanceLabel() + "_CON_SES_ID"));
    }
    return this.sessionId;
  }
  
  /**
   * Writes the attribute and the field together so both sources agree; null clears both.
   */
  protected void setConsumerSessionId(String sessionId)
  {
    getHttpServletRequest().getSession().setAttribute(getInstanceLabel() + "_CON_SES_ID", sessionId);
    this.sessionId = sessionId;
  }
  
  /**
   * In modeScoped mode the opaque state lives in the window mode's current content URI; the other
   * sources use opaqueNavState.
   */
  protected String getNavigationalState()
  {
    if (this.opaqueNavStateSource.equals(OpaqueNavStateSource.modeScoped)) {
      return getWindowMode().getCurrentContentUri();
    }
    return this.opaqueNavState;
  }
  
  protected PortletParameters getPublicNavigationalState()
  {
    if (this.publicNavState == null) {
      this.publicNavState = new PortletParameters();
    }
    return this.publicNavState;
  }
  
  /**
   * Sends the interaction. An invalid cookie goes through handleInvalidCookie, an invalid session
   * through handleInvalidSession with forced templates, and any other failure propagates to
   * handleEvent, which records it.
   */
  private BlockingInteractionResponseContext invokePerformBlockingInteraction(BlockingInteractionRequestContext requestContext)
    throws Throwable
  {
    try
    {
      BlockingInteractionResponseContext responseContext = MarkupServicesFacade.invoke(requestContext);
      
      return responseContext;
    }
    catch (InvalidCookieException ice)
    {
      debug.out(new Object[] { ice });
      return handleInvalidCookie(requestContext);
    }
    catch (InvalidSessionException ise)
    {
      debug.out(new Object[] { ise });
    }
    return handleInvalidSession(requestContext, true);
  }
  
  /**
   * A producer redirect replaces all other handling of the response; only non-redirect responses
   * update session, state and events.
   */
  private void processUpdateResponse(BlockingInteractionRequestContext requestContext, BlockingInteractionResponseContext responseContext)
    throws IOException, ProxyPortletManagerException
  {
    if (responseContext.getRedirectURL() != null) {
      processRedirectURL(responseContext);
    } else {
      handleUpdateResponse(requestContext.getPortletContext(), responseContext);
    }
  }
  
  /**
   * Copies the producer cookies meant for the redirect target into Set-Cookie headers. A malformed
   * target URL is only logged, and the redirect is still rewritten and sent. The lifecycle is then
   * aborted so nothing renders after the redirect. An IOException is stored as the failure.
   */
  private void processRedirectURL(BlockingInteractionResponseContext context)
  {
    HttpServletResponse httpResponse = getContext().getServletResponse();
    try
    {
      try
      {
        String[] cookies = MarkupServicesFacade.getSetCookies(getHttpServletRequest(), 
          getProducerHandle(), this.producerInfo.getCookieProtocolVal(), getGroupId(), getInstanceLabel(), new URL(context.getRedirectURL()));
        for (String cooky : cookies) {
          httpResponse.addHeader("Set-Cookie", cooky);
        }
      }
      catch (MalformedURLException e)
      {
        debug.out(new Object[] { e });
        ConsumerLogger.redirectUrlMalformed(
          ApplicationHelper.getWebAppName(context.getServletContext()), getInstanceLabel(), 
          context.getRedirectURL(), e);
      }
      WsrpRewritingReader rewritingReader = RewritingReaderFactory.getWsrpRewriter(context.getRedirectURL(), 
        context.getServletContext(), getHttpServletRequest(), httpResponse, 
        getWindow().getLabel());
      
      httpResponse.sendRedirect(rewritingReader.getAsString());
      getContext().setAbortLifecycle(true);
    }
    catch (IOException ioe)
    {
      debug.out(new Object[] { ioe });
      this.throwable = ioe;
    }
  }
  
  /**
   * State changes come first because they can change the instance id and handle. Events returned
   * by the producer are then fired, followed by the base class's pending events.
   */
  protected void handleUpdateResponse(IPortletContext requestPortletContext, BlockingInteractionResponseContext responseContext)
    throws IOException, ProxyPortletManagerException
  {
    if (responseContext.getSessionID() != null) {
      setConsumerSessionId(responseContext.getSessionID());
    }
    processStateChanges(requestPortletContext, responseContext);
    processEvents(responseContext.getEvents());
    super.fireEvents();
  }
  
  /**
   * Mode and window-state change events are raised only when the new value differs from the
   * current one. Example: "wsrp:maximized" is cut to "maximized"; if the window is already
   * maximized, no event is raised.
   */
  private void processStateChanges(IPortletContext requestPortletContext, BlockingInteractionResponseContext responseContext)
    throws ProxyPortletManagerException
  {
    if (responseContext.getSessionID() != null) {
      setConsumerSessionId(responseContext.getSessionID());
    }
    String newMode = responseContext.getNewMode();
    if (newMode != null)
    {
      newMode = WsrpConstantUtils.denamespaceName(newMode, "wsrp:");
      if (newMode.startsWith("wsrp:"))
      {
        newMode = newMode.substring(5);
        if (debug.ON) {
          debug.out("New mode: " + newMode);
        }
      }
      if (!newMode.equals(getWindowMode().getName())) {
        super.setupModeChangeEvent(newMode);
      }
    }
    String newWindowState = responseContext.getNewWindowState();
    if (newWindowState != null)
    {
      if (newWindowState.startsWith("wsrp:"))
      {
        newWindowState = newWindowState.substring(5);
        if (debug.ON) {
          debug.out("New window state: " + newWindowState);
        }
      }
      if (!newWindowState.equals(getWindowState().getName())) {
        super.setupStateChangeEvent(newWindowState);
      }
    }
    processNewPortletContext(requestPortletContext, responseContext.getPortletContext());
    if (debug.ON) {
      debug.out("Nav state after pbia: " + responseContext.getNavigationalState());
    }
    // A WSRP 1.0 response has opaque state only, stored in the mode's content URI as modeScoped.
    // Later versions also replace the public state and mark the opaque state global.
    if (responseContext.getNavigationalState() != null) {
      if (DomUtils.isV1(responseContext.getNamespaceUri()))
      {
        getWindowMode().setCurrentContentUri(responseContext.getNavigationalState());
        this.opaqueNavStateSource = OpaqueNavStateSource.modeScoped;
      }
      else
      {
        this.publicNavState = responseContext.getPublicNavigationalState();
        this.opaqueNavState = responseContext.getNavigationalState();
        this.opaqueNavStateSource = OpaqueNavStateSource.global;
      }
    }
  }
  
  /**
   * Hands both contexts to the state manager to persist, then adopts the returned state and
   * handle. If the manager reports an instance id different from the current one, the portlet
   * takes that id and becomes readWrite.
   */
  protected void processNewPortletContext(IPortletContext requestPortletContext, IPortletContext responsePortletContext)
    throws ProxyPortletManagerException
  {
    if (responsePortletContext != null)
    {
      PortletInstanceId currentInstanceId = getInstanceId() == null ? null : new PortletInstanceId(Integer.valueOf(getInstanceId()).intValue());
      
      PortletInstanceId newInstanceId = IProxyPortletStateManager.Factory.getInstance().updatePortletState(
        getDefinitionLabel(), getInstanceLabel(), currentInstanceId, requestPortletContext, 
        responsePortletContext, getHttpServletRequest(), getServletContext());
      
      this.portletState = responsePortletContext.getPortletState();
      this.portletHandle = responsePortletContext.getPortletHandle();
      if ((newInstanceId != null) && (!newInstanceId.equals(currentInstanceId)))
      {
        setInstanceId(String.valueOf(newInstanceId));
        this.portletStateChange = PortletStateChange.readWrite;
      }
    }
  }
  
  /**
   * Events come from the event manager stored on the request. Portlet events have their source
   * definition and instance relabelled to this portlet only when the producer already set them.
   */
  public void processEvents(List<Event> events)
  {
    EventManager eventManager = EventManager.getEventManagerFromRequest(getHttpServletRequest());
    for (Event event : events)
    {
      if ((event instanceof PortletEventImpl))
      {
        if (((PortletEventImpl)event).getSourcePortletDefinition() != null) {
          ((PortletEventImpl)event).setSourcePortletDefinition(getDefinitionLabel());
        }
        if (((PortletEventImpl)event).getSourcePortletInstance() != null) {
          ((PortletEventImpl)event).setSourcePortletInstance(getInstanceLabel());
        }
      }
      eventManager.fireEvent(event);
    }
  }
  
  /**
   * Returns false only when the request names this window and carries a blockingAction, standalone
   * or render URL type. Otherwise it fires a page-flow refresh event for this portlet and returns
   * true. Example: a postback meant for another window returns true.
   */
  private boolean raiseRefreshActionEvent(RequestParameters requestParameters)
  {
    String windowLabel = requestParameters.getParameter("_windowLabel");
    String urlType = requestParameters.getParameter("wsrp-urlType");
    boolean raiseRefreshAction = true;
    if ((getLabel().equals(windowLabel)) && (
      ("blockingAction".equals(urlType)) || 
      ("standalone".equals(urlType)) || 
      ("render".equals(urlType)))) {
      raiseRefreshAction = false;
    }
    if (raiseRefreshAction)
    {
      GenericEventImpl ev = new GenericEventImpl();
      ev.setName("wlp_pageflow_refresh");
      ev.setSourcePortletDefinition(getDefinitionLabel());
      ev.setSourcePortletInstance(getInstanceLabel());
      UIContext uiContext = getContext();
      EventManager em = uiContext.getEventManager();
      em.fireEvent(ev);
    }
    return raiseRefreshAction;
  }
  
  protected HttpServletRequest getHttpServletRequest()
  {
    return getContext().getServletRequest();
  }
  
  protected HttpServletResponse getHttpServletResponse()
  {
    return getContext().getServletResponse();
  }
  
  protected ServletContext getServletContext()
  {
    return getContext().getServletContext();
  }
  
  protected Throwable getFailure()
  {
    return this.throwable;
  }
  
  /**
   * Calls invalidateCache before recording the failure.
   */
  public void setFailure(Throwable failure)
  {
    invalidateCache();
    this.throwable = failure;
  }
  
  protected GetMarkupResponseContext getResponseContext()
  {
    return this.responseContext;
  }
  
  /**
   * Cancels postback before suspending and reinstates it before resuming, so a suspended tree does
   * not handle request data.
   */
  private void setSuspended(UIControl child, boolean value)
  {
    if (value) {
      child.cancelPostback();
    } else {
      child.reinstatePostback();
    }
    child.setSuspended(value);
  }
  
  /**
   * Created on first use; the field is transient, so it is created again after deserialization.
   */
  public PortletEventBatcher getEventBatcher()
  {
    if (this.eventBatcher == null) {
      this.eventBatcher = new PortletEventBatcher(this);
    }
    return this.eventBatcher;
  }
  
  protected ProducerInfo getProducerInfo()
  {
    return this.producerInfo;
  }
  
  /**
   * With caching on, a cache entry is used only if it holds both lists; otherwise
   * getRenderDependencies asks the producer. The call retries on an invalid cookie or session and
   * records any other failure through setFailure. Whichever lists are non-null are then published
   * to the look and feel.
   */
  private void getRenderDependencies()
    throws IOException
  {
    List<IRenderDependencyTag> dependencyTags = null;
    List<IScriptFragment> scriptFragments = null;
    if (isCacheRenderDependencies())
    {
      Object[] obj = getCachedRenderDependencies();
      if (obj != null)
      {
        dependencyTags = (List)obj[0];
        scriptFragments = (List)obj[1];
        if (debug.ON) {
          debug.out("Found dependencies and scripts");
        }
      }
    }
    if ((dependencyTags == null) || (scriptFragments == null))
    {
      GetRenderDependenciesRequestContext requestContext = new GetRenderDependenciesRequestContext(
        getHttpServletRequest(), getHttpServletResponse(), getServletContext());
      
      GetRenderDependenciesResponseContext responseContext = null;
      try
      {
        IPortletContext portletContext = requestContext.getPortletContext();
        portletContext.setPortletHandle(getPortletHandle());
        portletContext.setPortletState(getPortletState());
        requestContext.setPortletInstanceLabel(getInstanceLabel());
        
        requestContext.setWindowState(getWindowState().getName());
        requestContext.setMode(getWindowMode().getName());
        requestContext.setSessionID(getConsumerSessionId());
        requestContext.setNavigationalState(getNavigationalState());
        requestContext.setPublicNavigationalState(getPublicNavigationalState());
        requestContext.setUrlTemplateProcessingOn(isDoesUrlTemplateProcessing());
        requestContext.setUserContextStoredInSession(isUserContextStoredInSession());
        requestContext.setProducerInfo(this.producerInfo);
        requestContext.setConnectionEstablishmentTimeoutMSecs(getConnectionEstablishmentTimeoutMSecs());
        requestContext.setConnectionTimeoutMSecs(getConnectionTimeoutMSecs());
        requestContext.setGroupId(getGroupId());
        requestContext.setRequiredUserPropertiesControlData(getRequiredUserProperties());
        
        requestContext.setUserAgent(getHttpServletRequest().getHeader("User-Agent"));
        requestContext.setRequestVerb(getHttpServletRequest().getMethod());
        if (shouldSendTemplates()) {
          requestContext.setTemplates(this.templates);
        }
        try
        {
          responseContext = MarkupServicesFacade.invoke(requestContext);
          if (responseContext.getSessionID() != null) {
            setConsumerSessionId(responseContext.getSessionID());
          }
          dependencyTags = responseContext.getRenderDependencyTags();
          scriptFragments = responseContext.getScriptFragments();
        }
        catch (InvalidCookieException ice)
        {
          debug.out(new Object[] { ice });
          responseContext = handleInvalidCookie(requestContext);
          dependencyTags = responseContext.getRenderDependencyTags();
          scriptFragments = responseContext.getScriptFragments();
          if (responseContext.getSessionID() != null) {
            setConsumerSessionId(responseContext.getSessionID());
          }
        }
        catch (InvalidSessionException ise)
        {
          debug.out(new Object[] { ise });
          responseContext = handleInvalidSession(requestContext, true);
          dependencyTags = responseContext.getRenderDependencyTags();
          scriptFragments = responseContext.getScriptFragments();
          if (responseContext.getSessionID() != null) {
            setConsumerSessionId(responseContext.getSessionID());
          }
        }
      }
      catch (Throwable t)
      {
        debug.out(new Object[] { t });
        setFailure(t);
      }
      // The cache is filled only on this path; a cache hit skips the remote call and the put.
      if (isCacheRenderDependencies()) {
        cacheRenderDependencies(dependencyTags, scriptFragments);
      }
    }
    if (dependencyTags != null) {
      publishRenderDependencies(dependencyTags);
    }
    if (scriptFragments != null) {
      publishScriptFragments(scriptFragments);
    }
  }
  
  /**
   * Rebuilds each producer tag, with its text and attributes, as a look-and-feel tag so it is
   * emitted with the page's external render dependencies.
   */
  private void publishRenderDependencies(List<IRenderDependencyTag> renderDependencyTags)
    throws IOException
  {
    if (debug.ON) {
      debug.out("Publishing " + renderDependencyTags.size() + " tags");
    }
    LookAndFeel laf = LookAndFeel.getLookAndFeel(getHttpServletRequest());
    for (IRenderDependencyTag dependencyTag : renderDependencyTags)
    {
      TagImpl tag = new TagImpl(dependencyTag.getName());
      tag.setText(dependencyTag.getText());
      for (String name : dependencyTag.getAttributeNames()) {
        tag.setAttribute(name, dependencyTag.getAttribute(name));
      }
      laf.addExternalRenderDependency(tag);
    }
  }
  
  /**
   * Each fragment is registered under its event handler name, so fragments for the same handler
   * from several portlets are added one by one.
   */
  private void publishScriptFragments(List<IScriptFragment> scriptFragments)
  {
    if (debug.ON) {
      debug.out("Publishing " + scriptFragments.size() + " scripts");
    }
    LookAndFeel laf = LookAndFeel.getLookAndFeel(getHttpServletRequest());
    for (IScriptFragment scriptFragment : scriptFragments) {
      for (String eventHandlerName : scriptFragment.getEventHandlerNames()) {
        for (String fragment : scriptFragment.getScriptFragments(eventHandlerName)) {
          laf.addExternalScriptDependency(eventHandlerName, fragment);
        }
      }
    }
  }
  
  /**
   * The entry is a two-element array, tags then scripts, which getRenderDependencies reads by
   * those positions.
   */
  private void cacheRenderDependencies(List<IRenderDependencyTag> dependencyTags, List<IScriptFragment> scriptFragments)
  {
    Object[] cached = { dependencyTags, scriptFragments };
    Cache dependencyCache = CacheFactory.getCache("proxyPortletRendeDependenciesCache");
    dependencyCache.put(getRenderDependenciesCacheKey(), cached);
  }
  
  private Object[] getCachedRenderDependencies()
  {
    Cache dependencyCache = CacheFactory.getCache("proxyPortletRendeDependenciesCache");
    
    return (Object[])dependencyCache.get(getRenderDependenciesCacheKey());
  }
  
  /**
   * The desktop-unique instance key goes into the key's portlet-handle slot, so entries are
   * separate per portlet instance, producer, WSDL and application.
   */
  private RenderDependencyCacheKey getRenderDependenciesCacheKey()
  {
    String namespacePrefix = GetMarkupRequestContext.createDesktopUniquePortletInstanceKey(
      getPortletHandle(), getHttpServletRequest());
    
    return new RenderDependencyCacheKey(
      ApplicationHelper.getVersionedAppName(), 
      ApplicationHelper.getWebAppName(getHttpServletRequest()), 
      getProducerHandle(), 
      getProducerInfo().getWsdlUrl(), 
      namespacePrefix);
  }
  
  void setUsingDynamicTitle(boolean flag)
  {
    this.usingDynamicTitle = flag;
  }
  
  private boolean isUsingDynamicTitle()
  {
    return this.usingDynamicTitle;
  }
  
  /**
   * Buffers the title output at hook 1. handleBuffer writes nothing to the writer; it makes the
   * buffered result both the plain and the escaped title.
   */
  private static class TitleReplacementContainerFeature
    extends BufferedHookedFeature
  {
    private ProxyPortlet portlet;
    
    public TitleReplacementContainerFeature(ProxyPortlet portlet)
    {
      super("portlettitlereplacement", 1);
      this.portlet = portlet;
    }
    
    public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException
    {
      if (shouldRender(hook))
      {
        addVariable("titleId", this.portlet.getLabel());
        addVariable("titleValue", this.portlet.getEscapedTitle());
        addVariable("titleMode", JavaPortlet.TitleMode.CONTAINER);
        super.render(control, hook, renderer);
      }
    }
    
    protected void handleBuffer(String bufferedResult, int hook, Writer writer)
      throws IOException
    {
      this.portlet.setTitle(bufferedResult);
      this.portlet.setEscapedTitle(bufferedResult);
    }
  }
  
  /**
   * Renders the title at hook 8 in replacement mode, and only when the base hook check passes and
   * the portlet uses a dynamic title.
   */
  private static class TitleReplacementFeature
    extends HookedFeature
  {
    private ProxyPortlet portlet;
    
    TitleReplacementFeature(ProxyPortlet portlet)
    {
      super("portlettitlereplacement", 8);
      this.portlet = portlet;
    }
    
    public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException
    {
      if (shouldRender(hook))
      {
        addVariable("titleId", this.portlet.getLabel());
        addVariable("titleValue", this.portlet.getEscapedTitle());
        addVariable("titleMode", JavaPortlet.TitleMode.REPLACEMENT);
        super.render(control, hook, renderer);
      }
    }
    
    protected boolean shouldRender(int hook)
    {
      return (super.shouldRender(hook)) && (this.portlet.isUsingDynamicTitle());
    }
  }
  
  /**
   * Key for the render-dependency cache. Two keys are equal only when all five strings are equal.
   */
  public static class RenderDependencyCacheKey
    implements Serializable
  {
    private String wsdlUrl;
    private String portletHandle;
    private String producerhandle;
    private String webappName;
    private String entAppName;
    
    public RenderDependencyCacheKey(String entAppName, String webappName, String producerhandle, String wsdlUrl, String portletHandle)
    {
      this.entAppName = entAppName;
      this.portletHandle = portletHandle;
      this.producerhandle = producerhandle;
      this.webappName = webappName;
      this.wsdlUrl = wsdlUrl;
    }
    
    public String getEntAppName()
    {
      return this.entAppName;
    }
    
    public void setEntAppName(String entAppName)
    {
      this.entAppName = entAppName;
    }
    
    public String getPortletHandle()
    {
      return this.portletHandle;
    }
    
    public void setPortletHandle(String portletHandle)
    {
      this.portletHandle = portletHandle;
    }
    
    public String getProducerhandle()
    {
      return this.producerhandle;
    }
    
    public void setProducerhandle(String producerhandle)
    {
      this.producerhandle = producerhandle;
    }
    
    public String getWebappName()
    {
      return this.webappName;
    }
    
    public void setWebappName(String webappName)
    {
      this.webappName = webappName;
    }
    
    public String getWsdlUrl()
    {
      return this.wsdlUrl;
    }
    
    public void setWsdlUrl(String wsdlUrl)
    {
      this.wsdlUrl = wsdlUrl;
    }
    
    public boolean equals(Object o)
    {
      if (this == o) {
        return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
        return false;
      }
      RenderDependencyCacheKey that = (RenderDependencyCacheKey)o;
      if (!this.entAppName.equals(that.entAppName)) {
        return false;
      }
      if (!this.portletHandle.equals(that.portletHandle)) {
        return false;
      }
      if (!this.producerhandle.equals(that.producerhandle)) {
        return false;
      }
      if (!this.webappName.equals(that.webappName)) {
        return false;
      }
      return this.wsdlUrl.equals(that.wsdlUrl);
    }
    
    /**
     * Folds the five fields with multiplier 29 in the order wsdlUrl, portletHandle,
     * producerhandle, webappName, entAppName: ((((w*29+p)*29+ph)*29+wa)*29+ea), with int overflow
     * wrapping.
     */
    public int hashCode()
    {
      int result = this.wsdlUrl.hashCode();
      result = 29 * result + this.portletHandle.hashCode();
      result = 29 * result + this.producerhandle.hashCode();
      result = 29 * result + this.webappName.hashCode();
      result = 29 * result + this.entAppName.hashCode();
      return result;
    }
  }
  
  public boolean isUserContextStoredInSession()
  {
    return this.userContextStoredInSession;
  }
  
  public void setUserContextStoredInSession(boolean userContextStoredInSession)
  {
    this.userContextStoredInSession = userContextStoredInSession;
  }
  
  /**
   * With template processing off, shouldSendTemplates is always false. With it on, templates are
   * sent when they are not stored in session, or when they are stored in session and no consumer
   * session exists yet; they are not sent when stored and a session id exists.
   */
  protected boolean shouldSendTemplates()
  {
    return (isDoesUrlTemplateProcessing()) && (((isTemplatesStoredInSession()) && 
      (getConsumerSessionId() == null)) || (!isTemplatesStoredInSession()));
  }
  
  /**
   * Exposes the invalidateCache flag from the base class to classes in this package.
   */
  boolean isInvalidateCache()
  {
    return this._invalidateCache;
  }
  
  IUrlTemplates getUrlTemplates()
  {
    return this.templates;
  }
  
  /**
   * Reserved names are the framework's reserved URL parameters plus the WSRP URL tokens; the set
   * is filled once when the class loads.
   */
  static
  {
    reservedParams.addAll(FrameworkUrlConstants.getAllReservedParameters());
    reservedParams.addAll(Constants.UrlTokens.values);
  }
}
