package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.util.ServerAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

/**
 * This class manages the imported Producer sessions and invokes <code>releaseSessions
 * </code> on all the producers with which a consumer session has an associated session.
 * 
 * There is a single <code>SessionManager</code> instance which callers get by calling <code>
 * SessionManager.getInstance()
 * </code>.
 * 
 * The session IDs imported by the consumer application are kept per producer handle in a
 * <code>SessionContext</code> stored as the internal session attribute
 * <tt>SESSION_MANAGER_KEY_PREFIX</tt>.
 * 
 * <tt>registerSessionID()
 * </tt> and <tt>
 * deregisterSessionID()
 * </tt> help in maintaining this map.
 * 
 * <tt>releaseSessions()
 * </tt> iterates over all the producers and sends a releaseSessions message to each
 * producer with all the Session IDs registered for it.
 */
public class SessionManager extends AbstractMarkupService {
  private static final Debug DEBUG = Debug.getInstance(SessionManager.class);

  private static final String SESSION_MANAGER_KEY_PREFIX = "SESSION_MANAGER_KEY_PREFIX";

  /**
   * Created when the class loads; getInstance always returns this one instance.
   */
  private static final SessionManager sessionManager = new SessionManager();

  private SessionManager() {
    // as this is a singleton, the main constructor is made private.
    // callers should use SessionManager.getInstance() to get the singleton instance.
  }

  public static SessionManager getInstance() {
    return sessionManager;
  }

  /**
   * Records a session ID imported from the given producer.
   */
  public void registerSessionID(HttpServletRequest httpRequest, String producerHandle, String sessionID) {
    if (DEBUG.ON)
      DEBUG.out("Adding session ID " + sessionID + " for producer " + producerHandle);

    // getSessionStore already stores a new context when none exists. The context is still set
    // again after the change, so the attribute is rewritten on every update.
    SessionContext sessionStore = getSessionStore(httpRequest);
    sessionStore.registerSessionID(producerHandle, sessionID);
    setSessionStore(httpRequest, sessionStore);
  }

  /**
   * Removes a session ID imported from the given producer.
   */
  public void deregisterSessionID(HttpServletRequest httpRequest, String producerHandle, String sessionID) {
    if (DEBUG.ON)
      DEBUG.out("Removing session ID " + sessionID + " for producer " + producerHandle);

    // Same pattern as registerSessionID: get or create the store, change it, then write it back.
    SessionContext sessionStore = getSessionStore(httpRequest);
    sessionStore.removeSessionID(producerHandle, sessionID);
    setSessionStore(httpRequest, sessionStore);
  }

  /**
   * This method should be invoked by the consumer application when it wants to release all the imported
   * sessions.
   */
  public void releaseSessions(HttpSession httpSession) {
    // Reads the store through the session rather than a request. If none existed, an empty one is
    // created and no message is sent.
    SessionContext sessionStore = getSessionStore(httpSession);
    ProducerRegistry producerRegistry = ProducerRegistry.getInstance(httpSession.getServletContext());
    Map<String, List<String>> sessionIDMap = sessionStore.getSessionIDMap();
    Set<String> keys = sessionIDMap.keySet();
    
    // One releaseSessions message per producer handle, carrying every ID registered for that
    // producer.
    for (String producerHandle : keys) {
      List<String> sessionIDs = sessionIDMap.get(producerHandle);

      if (DEBUG.ON) {
        DEBUG.out("Invoking releaseSessions for producer " + producerHandle);
        DEBUG.out("Releasing session IDs ...");
        for (String sessionID : sessionIDs) {
          DEBUG.out("\t" + sessionID);
        }
      }

      try {
        // A fresh request context per producer, so settings from one producer never carry into the
        // next.
        ReleaseSessionsRequestContext requestContext = new ReleaseSessionsRequestContext(httpSession.getServletContext());
        requestContext.setSessionIDs(sessionIDs);

        ProducerInfo producerInfo = producerRegistry.getProducerInfo(producerHandle);
        // Handles the registry no longer knows are skipped without a message or a log entry.
        if (producerInfo == null)
          continue;
        
        requestContext.setProducerInfo(producerInfo);
        producerRegistry.getConnectionEstablishmentTimeout();
        requestContext.setConnectionEstablishmentTimeoutMSecs(producerRegistry.getConnectionEstablishmentTimeout());
        requestContext.setConnectionTimeoutMSecs(producerRegistry.getConnectionTimeout());
        super.invoke(requestContext);
      } catch (Throwable t) {
        ConsumerLogger.unableToReleaseSessions(ServerAdapter.getWebAppName(httpSession.getServletContext()),
            producerHandle, t.getMessage() == null ? "Unknown" : t.getMessage());
      }
    }
  }

  /**
   * Get-or-create: a missing store is created and stored at once, so callers never receive null.
   */
  private SessionContext getSessionStore(HttpSession httpSession) {
    SessionContext sessionStore = (SessionContext) SessionManaged.getInternalAttribute(httpSession,
        SESSION_MANAGER_KEY_PREFIX);

    if (sessionStore == null) {
      sessionStore = new SessionContext();
      SessionManaged.setInternalAttribute(httpSession, SESSION_MANAGER_KEY_PREFIX, sessionStore);
    }
    return sessionStore;
  }

  /**
   * Get-or-create on the request, with the same rule as the session variant.
   */
  private SessionContext getSessionStore(HttpServletRequest httpRequest) {
    SessionContext sessionStore = (SessionContext) SessionManaged.getInternalAttribute(httpRequest,
        SESSION_MANAGER_KEY_PREFIX);

    if (sessionStore == null) {
      sessionStore = new SessionContext();
      SessionManaged.setInternalAttribute(httpRequest, SESSION_MANAGER_KEY_PREFIX, sessionStore);
    }
    return sessionStore;
  }

  private void setSessionStore(HttpServletRequest httpRequest, SessionContext sessionStore) {
    SessionManaged.setInternalAttribute(httpRequest, SESSION_MANAGER_KEY_PREFIX, sessionStore);
  }

  protected javax.xml.namespace.QName getBodyType() {
    // The SOAP body element this service sends: releaseSessions in the WSRP v1 types namespace.
    return new QName("urn:oasis:names:tc:wsrp:v1:types", "releaseSessions");
  }

  protected BaseResponseContext invoke(com.bea.wsrp.proxy.MarkupService proxy, BaseRequestContext requestContext) throws MessageException,
      java.io.IOException {
    // Only the request context goes into the response; nothing is read from the producer's reply
    // here.
    proxy.releaseSession(requestContext.getSoapMessage());
    return new ReleaseSessionsResponseContext(requestContext);
  }

  protected BaseResponseContext createResponseContext(BaseRequestContext requestContext,
      HttpServletResponse httpServletResponse) {
    return null;
  }

  protected com.bea.wsrp.proxy.MarkupService preProcess0(BaseRequestContext requestContext) throws MessageException,
      java.io.IOException {
    return createMarkupServiceProxy(requestContext);
  }
}
