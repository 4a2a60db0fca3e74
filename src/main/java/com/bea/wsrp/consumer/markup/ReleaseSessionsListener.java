package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.registry.ProducerRegistry;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * HttpSessionListener to release sessions explicitly for WSRP sessions tied to the consumer session
 * being terminated when the feature is turned on. See
 * {@link ProducerRegistry#isExplicitlyReleaseSessions()}.
 */
public class ReleaseSessionsListener implements HttpSessionListener
{
    private static final Debug DEBUG = Debug.getInstance(ReleaseSessionsListener.class);

    public void sessionCreated(HttpSessionEvent httpSessionEvent)
    {
        // nothing to do
    }

    /**
     * This runs for every destroyed consumer session. WSRP sessions are released only when the
     * producer registry has explicit release switched on; otherwise nothing happens.
     */
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent)
    {
        ProducerRegistry producerRegistry =
                ProducerRegistry.getInstance(httpSessionEvent.getSession().getServletContext());
        if (producerRegistry.isExplicitlyReleaseSessions())
        {
            if (DEBUG.ON)
            {
                DEBUG.out("Release sessions for consumer session with ID + "
                        + httpSessionEvent.getSession().getId());
            }
            // Releases go through the shared SessionManager, keyed by the HTTP session being
            // destroyed.
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.releaseSessions(httpSessionEvent.getSession());
        }
    }
}
