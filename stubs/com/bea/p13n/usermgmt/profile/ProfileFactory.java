/*
 * Stand-in for the personalization layer's profile factory, which no registry serves. Profiles
 * are the in-memory ProfileWrapper objects, one per user name.
 */
package com.bea.p13n.usermgmt.profile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Hands out user profiles.
 */
public final class ProfileFactory {
    /**
     * The user name of the profile shared by users who have not logged in.
     */
    public static final String ANONYMOUS = "anonymous";

    private static final String SESSION_ATTRIBUTE = ProfileFactory.class.getName() + ".anonymous";

    private ProfileFactory() {
    }

    /**
     * The profile of a user who has not logged in: the profile of the user name
     * {@value #ANONYMOUS}. It is remembered in the request's session when there is one.
     */
    public static ProfileWrapper createAnonymousProfile(HttpServletRequest request,
                                                        HttpServletResponse response) {
        HttpSession session = request == null ? null : request.getSession(false);
        ProfileWrapper profile = session == null ? null
            : (ProfileWrapper) session.getAttribute(SESSION_ATTRIBUTE);
        if (profile == null) {
            profile = ProfileWrapper.getProfile(ANONYMOUS);
            if (session != null) {
                session.setAttribute(SESSION_ATTRIBUTE, profile);
            }
        }
        return profile;
    }

    /**
     * The profile of the named user, created empty on first use.
     *
     * @param profileType the profile type; all types share the user's one profile here
     * @throws ProfileNotFoundException when no user is named
     */
    public static ProfileWrapper getProfile(String userName, String profileType)
        throws ProfileNotFoundException {
        if (userName == null || userName.trim().length() == 0) {
            throw new ProfileNotFoundException("no user name");
        }
        return ProfileWrapper.getProfile(userName);
    }
}
