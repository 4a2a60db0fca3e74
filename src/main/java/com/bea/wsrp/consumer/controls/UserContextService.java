package com.bea.wsrp.consumer.controls;

import com.bea.p13n.descriptor.module.ConfigModuleFactory;
import com.bea.p13n.property.EntityPropertyCache;
import com.bea.p13n.property.PropertyDefinition;
import com.bea.p13n.property.PropertyMapKey;
import com.bea.p13n.property.PropertySet;
import com.bea.p13n.property.PropertySetManager;
import com.bea.p13n.property.PropertySetManagerHome;
import com.bea.p13n.usermgmt.SessionHelper;
import com.bea.p13n.usermgmt.profile.ProfileFactory;
import com.bea.p13n.usermgmt.profile.ProfileNotFoundException;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;
import com.bea.p13n.usermgmt.profile.internal.PropertyMapKeyImpl;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.bind.markup.UserContextImpl;
import com.bea.wsrp.config.consumer.web.userprop.WsrpUserPropertyMapBean;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.markup.UserContextSessionHelper;
import com.bea.wsrp.consumer.userproperty.RequiredUserProperties;
import com.bea.wsrp.consumer.userproperty.UserProperty;
import com.bea.wsrp.consumer.userproperty.UserPropertyMapper;
import com.bea.wsrp.model.markup.IUserContext;
import com.bea.wsrp.model.markup.IUserProfile;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class handles the user context logic.
 * WSRP requires to send user context info to only a particular Producer when
 * it makes WSRP call. The information is a user profile imported from the local cache or
 * constructed using the user profile imported from a variety of external data sources
 * which are appropriatly administered for the particular producer.
 * The properties to be sent to the producer are selected by setting the required
 * user properties for the producer.
 */
public class UserContextService
{
    /**
     * This is the property set type whose sets supply the administered defaults in
     * addUserProperties.
     */
    private static final String USER_PROPERTY_SET_TYPE = "USER";
    /**
     * This JNDI name is looked up, and a new PropertySetManager is created, on every
     * addUserProperties call.
     */
    private static final String PROPERTY_SET_MANAGER = "java:comp/env/ejb/PropertySetManager";
    protected static final Debug DEBUG = Debug.getInstance(UserContextService.class);

    /** The http request **/
    private HttpServletRequest request;

    /** The http response **/
    private HttpServletResponse response;

    /** true, if the user context is stored as a session attribute, false otherwise **/
    private boolean isUserCtxStoredInsession;

    /** The properties required by the producer endpoint **/
    private RequiredUserProperties requiredUserProperties;

    /** The handle of ProxyPortlet in context **/
    private String portletHandle;

    /** The portlet window label of ProxyPortlet instance in context **/
    private String portletInstanceKey;

    /** The handle of consumer side representation of Producer **/
    private String producerHandle;

    /** The name of webapp that contains this ProxyPortlet **/
    private String webAppName;

    /** The ServletContext of webapp that contains this ProxyPortlet **/
    private ServletContext servletContext;
    

    /**
     * Constructor
     */
    public UserContextService()
    {
        super();
    }

    /**
     * Constructor
     * @param request - the http request
     */
    public UserContextService(final HttpServletRequest request)
    {
        this();
        this.setRequest(request);
    }

    /**
     * Sets up markup interface user context consisting of user profiles/ properties. Only the user
     * context keys of the existing user profiles will be exchanged with producer if producer has 
     * already received the user profile/properties in the current session.
     * @param userContext - markup user context
     */
    public void setupUserContext(final IUserContext userContext)
    {
        // The key stays null when there is no request, so null reaches setUserContextKey below.
        String userConextKey = null;
        
        // Determine the user context key
        if (request != null)
        {
            userConextKey = getUserConextKey(request);
        }

        // Now check if user context needs to be sent to the producer;
        // if userprops are NONE for the producer, don't send them
        if (request != null && requiredUserProperties != null && !requiredUserProperties.isNone())
        {
            // A profile is looked up only when there is a request and the producer requires some
            // properties. Otherwise only the key is sent.
            Object profile = SessionHelper.getProfile(request, false);
            try
            {
                if (profile == null)
                {

                    // userConextKey is non-null here because request is non-null. A principal
                    // literally named "anonymous" also takes this branch.
                    if (userConextKey.equals("anonymous"))
                    {
                        // generate a fake (tmp) profile
                        profile = ProfileFactory.createAnonymousProfile(request, response);
                    } else
                    {
                        profile = ProfileFactory.getProfile(userConextKey, null);
                    }
                }

                if (profile != null)
                {
                    // If the user context is not kept in the session, the properties are sent on
                    // every call.
                    boolean needToSendProfile = !(isUserCtxStoredInsession);
                    if( !needToSendProfile)
                    {
                        final HttpSession session = request.getSession(false);
                        // The portlet handle stands in as the session key when no instance key was
                        // set. The fallback is stored on the field, so it sticks for later calls
                        // on this object.
                        if( (this.portletInstanceKey == null) && (this.portletHandle != null) )
                        {
                            this.portletInstanceKey = this.portletHandle;
                        }
                        
                        // The cast assumes any profile returned is a ProfileWrapper. A
                        // ClassCastException here is swallowed by the Throwable catch below, and
                        // nothing is sent.
                        needToSendProfile = UserContextSessionHelper.isUserContextSendRequired(session, 
                                                                                      (ProfileWrapper) profile, 
                                                                                      producerHandle, 
                                                                                      this.portletInstanceKey);
                    }
                    if (needToSendProfile)
                    {
                        // user context key must be sent for the existing profile
                        addUserProperties((ProfileWrapper) profile, userContext);
                    } else
                    {
                        // only the key is sent: the producer has the properties already
                    }
                }
            } catch (Throwable e)
            {
                //can't send profile
                ConsumerLogger.unableToSendProfile(e);
            }
        }
        // This always runs, even after a caught failure. In that case the key is still the
        // principal name or "anonymous", while the properties may be missing or partial.
        userContext.setUserContextKey(userConextKey);
    }

    /**
     * Fills in the default values of the user properties defined by the administrator
     * that are missing from the profile, then adds all the user properties required
     * by the WSRP producer to the user context.
     */
    private boolean addUserProperties(ProfileWrapper profile, final IUserContext userContext)
            throws NamingException, RemoteException, CreateException, ProfileNotFoundException
    {
        // This is a remote EJB lookup. Naming, remote and create failures propagate to
        // setupUserContext, which logs them.
        PropertySetManagerHome home = (PropertySetManagerHome) PortableRemoteObject
                .narrow(new InitialContext().lookup(PROPERTY_SET_MANAGER), PropertySetManagerHome.class);
        PropertySetManager psm = home.create();

        // The map holds property set name to PropertySet, for sets of type USER only.
        Map profSets = psm.getPropertySets(USER_PROPERTY_SET_TYPE);
        boolean hasChanged = false;
        EntityPropertyCache props = profile.getProperties();

        if (profSets != null)
        {
            Iterator setIt = profSets.entrySet().iterator();
            while (setIt.hasNext())
            {
                Map.Entry setEntry = (Map.Entry) setIt.next();
                String psName = (String) setEntry.getKey();
                PropertySet ps = (PropertySet) setEntry.getValue();
                Map defns = ps.getPropertyDefinitions();
                if (defns != null)
                {
                    Iterator defnIt = defns.entrySet().iterator();
                    while (defnIt.hasNext())
                    {
                        Map.Entry defnEntry = (Map.Entry) defnIt.next();
                        String propName = (String) defnEntry.getKey();
                        PropertyDefinition pd = (PropertyDefinition) defnEntry.getValue();
                        PropertyMapKey key = new PropertyMapKeyImpl(psName, propName);
                        // Only keys absent from the profile are filled, and a null default is
                        // skipped. Existing values are never overwritten.
                        if (props.get(key) == null)
                        {
                            Object val = pd.getDefaultValue();
                            if (val != null)
                            {
                                props.put(key, val);
                            }
                        }
                    }
                }
            }
        }
        // Debug output dumps the whole property cache, defaults included.
        if (DEBUG.ON)
        DEBUG.out("profile: ", props.getContentsAsString());

        //1. Add WSRP user Properties

        // see if the webapp has a registered WsrpUserPropertyMapBean
        WsrpUserPropertyMapBean propMap = null;
        if (servletContext != null)
        {
            // propMap stays null without a servlet context, and then step 2 adds nothing.
            propMap = (WsrpUserPropertyMapBean) ConfigModuleFactory.getDescriptorBean(servletContext,
                    WsrpUserPropertyMapBean.class);
        }

        // The profile is created on first need. That path requires userContext to be a
        // UserContextImpl.
        Object up = (userContext.getUserProfile() == null)? ((UserContextImpl)userContext).addUserProfile()
        									: userContext.getUserProfile();										
        Iterator itr = props.getEntries();
        if (itr != null)
        {
        	while (itr.hasNext())
            {
                Map.Entry up_entry = (Map.Entry) itr.next();
                PropertyMapKey key = (PropertyMapKey) up_entry.getKey();
                String upPropertySet = key.getPropertySetName();
                String upProperty = key.getPropertyName();
                
                // Only required properties are copied. The name joins set and property with a
                // slash, e.g. set "Demographics" and property "email" give "Demographics/email".
                if (requiredUserProperties.isPropertyRequired(upPropertySet,upProperty))
                {
               	    // The raw value from the profile is sent unchanged. Only the mapped properties
               	    // in step 2 go through a mapper.
               	    Object pValue = up_entry.getValue();
               	    ((IUserProfile) up).addUserProperty(upPropertySet + '/' + upProperty, pValue);
                }
            }
         }
        //2. Add the mapped user properties configured for the producer
        Collection props_list = null;
        if (propMap != null)
        {
            // Mappings are looked up per producer handle, so each producer can map properties
            // differently.
            Map properties_map = propMap.getUserPropertyMap(producerHandle );
            if (DEBUG.ON)
            {
                DEBUG.out("WebApp: " + webAppName + ", Producer: " + producerHandle);
                DEBUG.out(properties_map);
            }
            // With no mapping, or an empty one, no mapper is built and step 2 adds nothing.
            if ((properties_map != null) && !(properties_map.isEmpty()))
            {
                //If value mapping is defined, need to use the UserPropertyMapper class
                UserPropertyMapper propMapper = propMap.getPropertyMapper(producerHandle,
                        Thread.currentThread().getContextClassLoader());
                // The mapper receives the cache after default filling, so mapped values can draw
                // on administered defaults.
                props_list = propMapper.mapProperties(requiredUserProperties, properties_map, props);
            }
        }
        if (props_list != null)
        {
            Iterator propit = props_list.iterator();
            // This returns the profile from step 1 if one was made. Mapped properties go into the
            // same profile, after the direct ones and under the same set/property naming.
            Object up2  = (userContext.getUserProfile() == null) ? ((UserContextImpl)userContext).addUserProfile()
            									:userContext.getUserProfile();
            while (propit.hasNext())
            {
            	UserProperty prop = (UserProperty) propit.next();
                String psName = prop.getPropertySetName();
                ((IUserProfile)up2).addUserProperty(psName + '/' + prop.getPropertyName(), prop.getPropertyValue());
            }
        }
        return hasChanged;
    }

    /**
     * Gets the userName of the logged-in p13n user. It is used to
     * send the user context information to the producer.
     * @param request -the httpservletrequest
     * @return String the unique/compatible userName of the logged user
     */
    private static String getUserConextKey(final HttpServletRequest request)
    {
        final Principal userPrincipal = request.getUserPrincipal();
        // A request without a principal is treated as anonymous. A non-null principal yields its
        // name as the key.
        final String userConextKey = (userPrincipal == null) ? "anonymous" 
        		: userPrincipal.getName();
        return userConextKey;
    }

    /**
     * Sets true, if the user context is stored as a session attribute, false otherwise
     * @param isUserCtxStoredInsession The isUserCtxStoredInsession to set.
     */
    public void setUserCtxStoredInsession(final boolean isUserCtxStoredInsession)
    {
        this.isUserCtxStoredInsession = isUserCtxStoredInsession;
    }

    /**
     * Sets the ProxyPortlet instance handle
     * @param portletHandle The the ProxyPortlet instance handle to set.
     */
    public void setPortletHandle(final String portletHandle)
    {
        this.portletHandle = portletHandle;
    }

    /**
     * Sets the ProxyPortlet instance key
     * @param portletInstanceKey The the ProxyPortlet instance key to set.
     */
    public void setPortletInstanceKey(final String portletInstanceKey)
    {
        this.portletInstanceKey = portletInstanceKey;
    }

    /**
     * Sets the producer handle
     * @param producerHandle The producerHandle to set.
     */
    public void setProducerHandle(final String producerHandle)
    {
        this.producerHandle = producerHandle;
    }

    /**
     * Sets the request object
     * @param request The request to set.
     */
    public void setRequest(final HttpServletRequest request)
    {
        this.request = request;
    }

    /**
     * Sets the RequiredUserProperties {@link RequiredUserProperties}
     * @param requiredUserProperties The requiredUserProperties to set.
     */
    public void setRequiredUserProperties(final RequiredUserProperties requiredUserProperties)
    {
        this.requiredUserProperties = requiredUserProperties;
    }

    /**
     * Sets the response object
     * @param response The response to set.
     */
    public void setResponse(final HttpServletResponse response)
    {
        this.response = response;
    }

    /**
     * Sets the servletContext
     * @param servletContext The servletContext to set.
     */
    public void setServletContext(final ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    /**
     * Sets the webApp name
     * @param webAppName The webAppName to set.
     */
    public void setWebAppName(final String webAppName)
    {
        this.webAppName = webAppName;
    }

}
