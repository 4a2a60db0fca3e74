package com.bea.wsrp.bind.markup;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The body of releaseSessions: the registration and the IDs of the producer sessions to end.
 */
public class ReleaseSessionsRequest extends AbstractRequest {
    private static final String[] ORDER = {
        "registrationContext", "sessionIDs", "userContext", "extensions"};

    public ReleaseSessionsRequest() {
        super("releaseSessions", ORDER);
    }

    public ReleaseSessionsRequest(Element body) {
        super(body, ORDER);
    }

    /**
     * The session IDs in their order; a copy.
     */
    public List<String> getSessionIDs() {
        return getChildTexts("sessionIDs");
    }

    /**
     * Replaces the session IDs; null sends none.
     */
    public void setSessionIDs(List<String> sessionIDs) {
        // The old IDs are removed first, so a call replaces the IDs rather than appending to them.
        // With null or an empty list, no sessionIDs remain.
        removeChildren("sessionIDs");
        if (sessionIDs != null) {
            // Each ID becomes its own sessionIDs element, in list order.
            for (String sessionID : sessionIDs) {
                addChildText("sessionIDs", sessionID);
            }
        }
    }
}
