package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.faults.InvalidRegistrationException;
import com.bea.wsrp.faults.OperationFailedException;
import com.bea.wsrp.faults.TransportException;
import com.bea.wsrp.model.IServiceDescription;
import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

/**
 * The CookieManager does a lazy initcookie call for cookies associated with the context of a producer/portlet instance/client/request tuple.
 * If any cookies are associated with that tuple after the call, it will add them to the `CookieContext' instance for that tuple.
 * Therefore, even calls that are not aware of cookies should ensure that initcookie has been called with this class by invoking one
 * of the methods of the ensure* methods.
 */
public class CookieManager extends AbstractMarkupService<InitCookieRequestContext,
                                                         InitCookieResponseContext> implements Serializable
{
	private static final Debug debug = Debug.getInstance(CookieManager.class);

	private static final String COOKIE_CONTEXTS_KEY_PREFIX = "_wsrp_cookie_contexts";
	private static final String INSTANCE_IDS_KEY_PREFIX = "_wsrp_instance_map";
	private static final String [] EMPTY_COOKIE_ARR = new String[0];
	private static final String [] EMPTY_ARR = new String[0];
    private static CookieManager instance = new CookieManager();

    // hiding ctor to force singleton use
    private CookieManager() {}

    /**
     * Must be called before the other methods in a request. It creates the session and installs
     * both session stores, which the other methods read without a null check.
     */
    public static CookieManager getInstance( HttpServletRequest request)
    {
        SessionStore<CookieContext> cookieContexts = (SessionStore<CookieContext>)
            SessionManaged.getInternalAttribute( request, COOKIE_CONTEXTS_KEY_PREFIX);
        if( cookieContexts == null)
        {
            HttpSession session = request.getSession( true);
            cookieContexts = new SessionStore<CookieContext>( COOKIE_CONTEXTS_KEY_PREFIX, session);
            SessionManaged.setInternalAttribute( request, COOKIE_CONTEXTS_KEY_PREFIX, cookieContexts);

            SessionStore<String> instanceIds = new SessionStore<String>( INSTANCE_IDS_KEY_PREFIX, session);
            SessionManaged.setInternalAttribute( request, INSTANCE_IDS_KEY_PREFIX, instanceIds);
        }
        return instance;
    }

    /**
	 * Add cookies received from a producer to the cookie context of the given tuple.
	 * @see com.bea.wsrp.consumer.markup.CookieContext#addCookies(String[] cookies, URL guestURL)
	 *
	 * @param producerHandle the producer handle
	 * @param cookieProtocol the cookie scope
	 * @param groupId the group ID
	 * @param portletInstanceKey the portlet instance ID
	 * @param cookies the cookies to add
     * @param url the URL the cookies are associated with
     * @param request the request (for access to the session, where all cookies are kept)
	 */
	public void addCookies(String producerHandle, IServiceDescription.CookieProtocol cookieProtocol, String groupId, String portletInstanceKey, String[] cookies, URL url, HttpServletRequest request)
	{
		SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
        register( producerHandle, cookieProtocol, groupId, portletInstanceKey, request);

        String tuple = createCookieIdentifier(producerHandle, groupId, portletInstanceKey, cookieProtocol);
        CookieContext cookieContext = cookieContexts.get( tuple);
        if( cookieContext != null && cookieContext.addCookies( cookies, url))
        {
            cookieContexts.put( tuple, cookieContext);
            // Each context is kept under both its tuple key and the portlet instance label. The
            // changed context is put back under both after new cookies are parsed.
            cookieContexts.put(portletInstanceKey, cookieContext);
        }
    }

    /**
     * Get the Set-Cookie values from a given producer, for the client associated with this request.
     *
     * @param producerHandle the producer handle
     * @param cookieProtocol the cookie scope
     * @param groupId the group ID
     * @param portletInstanceLabel the portlet instance ID
     * @param url the URL the cookies are associated with
     * @param request the request (for access to the session)
     * @return the matching Set-Cookie values, or an empty array
     */
    public String[] getSetCookies(String producerHandle, IServiceDescription.CookieProtocol cookieProtocol, String groupId,
                                  String portletInstanceLabel, URL url, HttpServletRequest request) {
        SessionStore<CookieContext> cookieContexts = (SessionStore<CookieContext>)
            SessionManaged.getInternalAttribute( request, COOKIE_CONTEXTS_KEY_PREFIX);

        register(producerHandle, cookieProtocol, groupId, portletInstanceLabel, request);
        String tuple = createCookieIdentifier(producerHandle, groupId, portletInstanceLabel, cookieProtocol);
        CookieContext cookieContext = cookieContexts.get( tuple);
        if (cookieContext != null) {
          return cookieContext.getSetCookies(url);
        }
        return EMPTY_COOKIE_ARR;
    }

    private SessionStore<String> getInstanceIds( HttpServletRequest request)
    {
        SessionStore<String> instanceIds = (SessionStore<String>)
            SessionManaged.getInternalAttribute( request, INSTANCE_IDS_KEY_PREFIX);
        // Same lazy binding as getCookieContexts, for the label-to-tuple map.
        if( !instanceIds.isInitialized())
            instanceIds.initialize(request.getSession( true));
        return instanceIds;
    }

    /**
     * Determine whether the given portlet instance is already registered for
     * processing by this manager, and add the portlet instance if it is not yet
     * registered. The server initCookie operation is not called until
     * {@link #ensureInitCookies} is called.
     *
     * @param producerHandle the producer instance ID
     * @param cookieScope the cookie scope
     * @param groupId the group ID
     * @param portletInstanceLabel the portlet instance ID
     * @param request the parent request handler
     *
     */
    public void register( String producerHandle,
                          IServiceDescription.CookieProtocol cookieScope,
                          String groupId,
                          String portletInstanceLabel,
                          HttpServletRequest request)
    {
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
        String tuple = createCookieIdentifier(producerHandle, groupId, portletInstanceLabel, cookieScope);

        SessionStore<String> instanceIds = getInstanceIds( request);
        // Always records the label's current tuple, even when the context already exists. A
        // changed scope or group therefore redirects later label lookups.
        instanceIds.put( portletInstanceLabel, tuple);

        // Only the first registration of a tuple creates a context. Instances that share a tuple
        // under perGroup or other scopes reuse it.
        if( !cookieContexts.containsKey( tuple))
        {
            CookieContext cookieContext = new CookieContext( producerHandle, groupId, portletInstanceLabel, cookieScope);
            cookieContexts.put( tuple, cookieContext);
            // Stored under the label only when the context is created. Later instances sharing
            // this tuple rely on the instanceIds mapping instead.
            cookieContexts.put( portletInstanceLabel, cookieContext);

            if ( debug.ON)
                debug.out("Producer " + producerHandle + " registered with group ID ["
                          + groupId + "] for cookie protocol " + cookieScope);
        }
    }

    /**
     * For the given producer/portlet instance, add any cookies for the cookie context to the Message to be sent to the producer.
     *
	 * @param message the Message to transmit with the client - should be the SOAP request Message
     * @param request the request (for access to the session)
	 * @param producerHandle the producer handle
     * @param groupId the group ID
	 * @param portletInstanceKey the portlet instance ID
	 * @param cookieScope the cookie scope for this portlet
	 * @param url portlet URL
     * @throws com.bea.wsrp.transport.soap.MessageException on error
	 */
	public void addCookies(Message message, HttpServletRequest request, String producerHandle, String groupId,
                           String portletInstanceKey, IServiceDescription.CookieProtocol cookieScope, URL url) throws MessageException
	{
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
		// All cookie contexts are based on things like [producerId, portletInstanceId]
		// When any portlet among those that match is invoked, all the same headers should be sent
        // First call Register, to ensure that the Cookie context is created
        register( producerHandle, cookieScope, groupId, portletInstanceKey, request);
        String tuple = createCookieIdentifier(producerHandle, groupId, portletInstanceKey, cookieScope);
        CookieContext cookieContext = cookieContexts.get( tuple);
		if( cookieContext != null)
		{
			String[] cookies = cookieContext.getCookies( url);

			if (cookies != null)
			{
				// Each cookie string becomes its own Cookie MIME header on the outgoing message.
				for (String cookie : cookies) {
					if( debug.ON )
						debug.out("Adding cookies to proxy: " + cookie);
                    message.addMimeHeader("Cookie", cookie);
				}
			}
		}
	}

	/**
	 * This ensures that initCookie is called if it hasn't yet been called for a message.
	 * 
	 * @param request The request handler
	 * @param response The servlet response
	 * @param servletContext The servlet context
	 * @param producerHandle the producer handle
	 * @param groupId the group ID
	 * @param portletInstanceLabel the portlet instance ID
	 * @param cookieScope the cookie scope for this portlet
	 * @param connectionEstablishmentTimeout connection establishment timeout millis
	 * @param connectionTimeout connection timeout millis
     *
     * @throws com.bea.wsrp.faults.OperationFailedException to indicate an initCookie failure
     * @throws com.bea.wsrp.faults.TransportException to indicate a transport problem
     * @throws java.io.IOException to indicate some other error
     * @throws com.bea.wsrp.transport.soap.MessageException on message processing error
	 */
	public void ensureInitCookies(HttpServletRequest request,
								   HttpServletResponse response,
								   ServletContext servletContext,
                                   String producerHandle,
                                   String groupId,
								   String portletInstanceLabel,
								   IServiceDescription.CookieProtocol cookieScope,
								   int connectionEstablishmentTimeout,
								   int connectionTimeout)
			throws OperationFailedException, TransportException, IOException, MessageException
    {
        // just return as there is nothing to be done
        if( cookieScope == IServiceDescription.CookieProtocol.none)
            return;

        String tuple =
            createCookieIdentifier(producerHandle, groupId, portletInstanceLabel, cookieScope);
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
        CookieContext cookieContext = cookieContexts.get( tuple);
        if( cookieContext == null)
		{
			// register creates the context, so the second lookup finds it for any scope other than
			// none, which returned early.
			register( producerHandle, cookieScope, groupId, portletInstanceLabel, request);
            cookieContext = cookieContexts.get( tuple);
		}
            
        // initCookie is sent only for a context not yet marked initialized. retry clears the flag
        // to force another call.
        if (cookieContext != null && !cookieContext.isInitialized())
		{
			ProducerRegistry registry = ProducerRegistry.getInstance( servletContext);
            ProducerInfo producerInfo = registry.getProducerInfo( producerHandle);
			if( debug.ON)
			{
                debug.out( "------------------------->>>");
				debug.out("Calling initCookie for " +
						  tuple + " for producer " + producerInfo.getProducerHandle());
			}

            // create context and configure it
            InitCookieRequestContext requestContext =
			    new InitCookieRequestContext( cookieContext, tuple, request, response, servletContext);
            requestContext.setProducerInfo( producerInfo);
            requestContext.setConnectionEstablishmentTimeoutMSecs( connectionEstablishmentTimeout);
            requestContext.setConnectionTimeoutMSecs( connectionTimeout);
                requestContext.setPortletInstanceLabel( portletInstanceLabel);

			// exceptions at this stage are simply propagated to the caller
			super.invoke( requestContext);
		}
	}

    /**
     * Re-initialize the cookies of the given tuple by calling initCookie again.
     *
     * @param request the parent request
     * @param response the response that will be sent to the client
     * @param servletContext the servlet context, used to access the consumer
     * registry
     * @param producerHandle the producer handle
     * @param groupId the group ID
     * @param portletInstanceLabel the portlet instance ID
     * @param cookieScope the cookie scope for this portlet
     * @param connectionEstablishmentTimeout the connection establishment timeout (milliseconds)
     * @param connectionTimeout the connection timeout (milliseconds)
     *
     * @throws com.bea.wsrp.faults.InvalidRegistrationException if the registration is invalid
     * @throws com.bea.wsrp.faults.OperationFailedException to indicate an initCookie failure
     * @throws com.bea.wsrp.faults.TransportException to indicate a transport problem
     * @throws java.io.IOException to indicate some other error
     * @throws com.bea.wsrp.transport.soap.MessageException on message processing error
     */
    public void retry(HttpServletRequest request,
                      HttpServletResponse response,
                      ServletContext servletContext,
                      String producerHandle,
                      String groupId,
                      String portletInstanceLabel,
                      IServiceDescription.CookieProtocol cookieScope,
                      int connectionEstablishmentTimeout,
                      int connectionTimeout)
        throws InvalidRegistrationException, OperationFailedException,
            TransportException, IOException, MessageException
    {
        // just return as there is nothing to be done
        if( cookieScope == IServiceDescription.CookieProtocol.none)
            return;

        register( producerHandle, cookieScope, groupId, portletInstanceLabel, request);
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
        String tuple = createCookieIdentifier(producerHandle, groupId, portletInstanceLabel, cookieScope);
        CookieContext cookieContext = cookieContexts.get( tuple);
        if( cookieContext != null)
        {
            // force a reinitialization
            cookieContext.setInitialized(false);
            ensureInitCookies( request, response, servletContext, producerHandle, groupId, portletInstanceLabel,
                                cookieScope, connectionEstablishmentTimeout, connectionTimeout);
        }
    }

	/**
	 * Retrieves the cookies for a portlet instance
	 *
     * @param portletInstanceLabel the portlet instance ID
     * @param url the URL associated with this call
     * @param request The request handler
	 *
	 * @return the request cookies for this portlet instance
	 */
	public String[] getCookies( String portletInstanceLabel, URL url, HttpServletRequest request)
	{
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
		String[] all = EMPTY_ARR;
        SessionStore<String> instanceIds = getInstanceIds( request);
        // The label-to-tuple map is checked first. If the label has no entry, the label itself is
        // tried as a key, since register also stores each context under its label.
        String tuple = instanceIds.get( portletInstanceLabel);
        if( tuple == null)
            tuple = portletInstanceLabel;
		CookieContext cookieContext = cookieContexts.get( tuple);
		if( cookieContext != null)
			all = cookieContext.getCookies( url);
        return all;
    }

    /**
	 * Retrieves the cookies for a portlet instance
	 *
     * @param portletInstanceLabel the portlet instance ID
     * @param url the URL associated with this call
     * @param request The request handler
	 *
	 * @return the response cookies for this portlet instance
	 */
	public String[] getSetCookies( String portletInstanceLabel, URL url, HttpServletRequest request)
	{
        SessionStore<CookieContext> cookieContexts = getCookieContexts( request);
		String[] all = EMPTY_ARR;
        SessionStore<String> instanceIds = getInstanceIds( request);
        String tuple = instanceIds.get( portletInstanceLabel);
        if( tuple == null)
            tuple = portletInstanceLabel;
		CookieContext cookieContext = cookieContexts.get( tuple);
		if( cookieContext != null)
			all = cookieContext.getSetCookies( url);
		return all;
	}

    protected InitCookieResponseContext createResponseContext(BaseRequestContext requestContext, HttpServletResponse httpServletResponse) {
        return new InitCookieResponseContext(requestContext);
    }

    /**
     * Records whether the producer is local before the initCookie call is made.
     */
    protected MarkupService preProcess0(InitCookieRequestContext requestContext) throws MessageException {
        MarkupService proxy = createMarkupServiceProxy(requestContext);
        requestContext.setLocal(proxy.isLocal());
        return proxy;
    }

    protected InitCookieResponseContext invoke( MarkupService proxy,
                                                BaseRequestContext requestContext) throws MessageException, IOException
    {
        Message responseMessage = proxy.initCookie( requestContext.getSoapMessage());
        List<String> responseCookies = responseMessage.getResponseCookies();
        InitCookieResponseContext responseContext = new InitCookieResponseContext( responseMessage, requestContext);
        String[] cookies = responseCookies != null ? responseCookies.toArray(new String[responseCookies.size()]) : null;
                
        if (debug.ON && cookies != null)
		{
			debug.out( "Got transient headers: " + cookies.length);
			for (String cookie : cookies) debug.out(cookie);
		}
        // Update the cookies for this session
        SessionStore<CookieContext> cookieContexts = getCookieContexts( requestContext.getHttpServletRequest());

        // The context is marked initialized only when the producer returns at least one cookie.
        // Otherwise a later ensureInitCookies calls initCookie again.
        if ((cookies != null) && (cookies.length > 0))
		{
            CookieContext cookieContext = ((InitCookieRequestContext) requestContext).getCookieContext();
            cookieContext.setInitialized(true);
            // set then register it
            if( cookieContext.addCookies( cookies, new URL( proxy.getEndpointAddress( getBodyType( proxy)))))
            {   
                cookieContexts.put( ((InitCookieRequestContext) requestContext).getTuple(), cookieContext);
                cookieContexts.put( requestContext.getPortletInstanceLabel(), cookieContext);
            }
            // copy response cookies in response context
            responseContext.setResponseCookies( responseCookies);
		}
		return responseContext;
    }

    public QName getBodyType() {
        return new QName("urn:oasis:names:tc:wsrp:v1:types", "initCookie");
    }

	/**
	 * Builds the session key that decides which portlets share cookies. With handle "p1", group
	 * "g" and instance "i": perUser gives "p1_g_i", perGroup gives "p1_g", and any other scope
	 * gives "p1". A null groupId is appended as "null". A null producerHandle makes the
	 * StringBuilder constructor throw.
	 */
	private static String createCookieIdentifier(String producerHandle, String groupId, String portletInstanceId,
												 IServiceDescription.CookieProtocol cookieScope)
	{
		StringBuilder builder = new StringBuilder(producerHandle);

		if (cookieScope == IServiceDescription.CookieProtocol.perUser)
		{
            builder.append("_");
            builder.append(groupId);
			builder.append("_");
			builder.append(portletInstanceId);
		}
		else if (cookieScope == IServiceDescription.CookieProtocol.perGroup)
		{
            builder.append("_");
			builder.append(groupId);
		}

		return builder.toString();
	}

    private SessionStore<CookieContext> getCookieContexts( HttpServletRequest httpRequest)
    {
        SessionStore<CookieContext> cookieContexts = (SessionStore<CookieContext>)
            SessionManaged.getInternalAttribute( httpRequest, COOKIE_CONTEXTS_KEY_PREFIX);
        // Binds the store to the session on first use in a request, creating the session if
        // needed.
        if( !cookieContexts.isInitialized())
            cookieContexts.initialize( httpRequest.getSession( true));
        return cookieContexts;
    }
}
