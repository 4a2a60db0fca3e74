package com.bea.wsrp.consumer.markup;

import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;


/** 
 * This helper keeps information related to the cached portlets in the
 *  session (information such as whether this portlet was
 *  already rendered for a particular profile, and whether it has to
 *  be rerendered). The state is kept in internal session attributes.
 *  Access to the state is synchronized on the per-session map.
 */
public class UserContextSessionHelper {
	/*
	 * These two internal attributes are set on the session to hold the state
	 * of the UserContext caching algorithm
	 */
	private static final String PRODUCER_TO_ID_TO_DIRTY = "PRODUCER_TO_ID_TO_DIRTY";
	private static final String PROFILE_NAME = "PROFILE_NAME";
	
	/**
	 * Determines whether the UserContext should be sent when rendering the given
	 * portlet.
	 * @param session The session for which to check
	 * @param profile The Profile instance
	 * @param producerHandle The handle of the producer
	 * @param id The id of the portlet
	 * @return true when the UserContext should be sent for the current call
	 */
	public static boolean isUserContextSendRequired(HttpSession session,
			ProfileWrapper profile, String producerHandle,
			String id) {
		boolean sendProfile = false;
        if (session == null) {
            // null session means we have to always send the profile
            sendProfile = true;
        } else {
            ISessionInternal sessionInternal =
                ContainerServicesFactory.getContainerServices().getWebappServices().getInternalSession(session);
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Boolean>> producer2id2dirty;
            String lastProfileName;
            
            // Get-or-create under the session lock, so concurrent requests in one session share a
            // single map.
            synchronized (session) {
                producer2id2dirty =
                  (Map<String, Map<String, Boolean>>) sessionInternal.getInternalAttribute(PRODUCER_TO_ID_TO_DIRTY);
                lastProfileName = (String) sessionInternal.getInternalAttribute(PROFILE_NAME);
                
                if (producer2id2dirty == null) {
                    producer2id2dirty = new HashMap<String,Map<String, Boolean>>();
                    sessionInternal.setInternalAttribute(PRODUCER_TO_ID_TO_DIRTY, producer2id2dirty);
                }
            }
            // profile must not be null whenever a session is given.
            String profileName = profile.getUsername();
            // All reads and updates of the dirty flags and of the profile name happen under this
            // map's lock, the same lock markAllPortletsDirty takes.
            synchronized (producer2id2dirty) {
                // A request without a user name clears the remembered name. The next named request
                // then counts as a change and resets all state.
                if (profileName == null) {
                  // can't use User Context as we don't have profile info
                  sessionInternal.setInternalAttribute(PROFILE_NAME, null);
                } else if (!profileName.equals(lastProfileName)) {
                  // if profile name for this session has changed, send UserContext and invalidate all state
                  sendProfile = true;
                  sessionInternal.setInternalAttribute(PROFILE_NAME, profileName);
                  // Forget every producer's state, so each portlet sends the UserContext again
                  // under the new profile.
                  producer2id2dirty.clear();
                }
                
                // Send when the producer or the portlet has no entry yet, or when the portlet is
                // marked dirty.
                Map<String, Boolean> id2dirty = (Map<String, Boolean>) producer2id2dirty.get(producerHandle);
                // if entry for this producer was never created
                if (id2dirty == null) {
                    sendProfile = true;
                    id2dirty = new HashMap<String, Boolean>();
                    producer2id2dirty.put(producerHandle, id2dirty);
                } else if (!id2dirty.containsKey(id) ||
                            id2dirty.get(id).booleanValue() == true) {
                    sendProfile = true;
                }
                // The portlet is marked clean after every check. Its next render skips the
                // UserContext until the portlet is marked dirty again.
                id2dirty.put(id, Boolean.FALSE);
            } // sync
        }
        
        return sendProfile;
    }

    /**
	 * This method sets ALL portlets for a given producer to be "dirty", so that the
	 * UserContext is sent again on their next render.
	 * @param session The given session
	 * @param producerHandle The handle of the producer for which to invalidate
	 */
    public static void markAllPortletsDirty(HttpSession session,
			String producerHandle) {
		// With no session or no state yet, nothing is cached, so there is nothing to invalidate.
		if (session != null) {
		    ISessionInternal sessionInternal =
		        ContainerServicesFactory.getContainerServices().getWebappServices().getInternalSession(session);
		    @SuppressWarnings("unchecked")
		    Map<String, Map<String, Boolean>> producer2id2dirty =
                (Map<String, Map<String, Boolean>>) sessionInternal.getInternalAttribute(PRODUCER_TO_ID_TO_DIRTY);
		    if (producer2id2dirty != null) {
		        markAllPortletsDirty(producerHandle, producer2id2dirty);
		    }
		}
	}

    private static void markAllPortletsDirty(String producerHandle,
			Map<String, Map<String, Boolean>> producer2id2dirty) {
		synchronized (producer2id2dirty) {
			Map<String, Boolean> id2dirty = (Map<String, Boolean>)producer2id2dirty.get(producerHandle);
			// iterate over all the UserContext cache state for the given producer
			if (id2dirty != null) {
				// Only portlets already seen are flagged. Unseen ones have no entry, which already
				// forces a send.
				for (Iterator iter = id2dirty.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					entry.setValue(Boolean.TRUE);
				}
			}
		}
	}
}
