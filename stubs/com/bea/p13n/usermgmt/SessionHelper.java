/*
 * Stand-in for the personalization layer's session helper, which no registry serves.
 * The logged-in user is the request's principal (a Tomcat realm login or any other login that
 * sets the principal); the user's profile is the in-memory ProfileWrapper of that user name.
 * getProfile(request, ...) remembers the profile in the session, where getProfile(session)
 * finds it.
 */
package com.bea.p13n.usermgmt;

import com.bea.p13n.usermgmt.profile.ProfileWrapper;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionHelper {

    /** Session attribute holding the logged-in user's profile. */
    private static final String PROFILE_ATTRIBUTE = SessionHelper.class.getName() + ".profile";

    private SessionHelper() {
    }

    /**
     * Returns the profile of the request's user, or null for a request without a principal.
     * The profile is remembered in the session; a session is created for it only when
     * createSession is true. A request without a principal forgets a remembered profile.
     */
    public static ProfileWrapper getProfile(HttpServletRequest request, boolean createSession) {
        Principal principal = request.getUserPrincipal();
        if (principal == null) {
            HttpSession session = request.getSession(false);
            if (session != null && session.getAttribute(PROFILE_ATTRIBUTE) != null) {
                session.removeAttribute(PROFILE_ATTRIBUTE);
            }
            return null;
        }
        ProfileWrapper profile = ProfileWrapper.getProfile(principal.getName());
        HttpSession session = request.getSession(createSession);
        if (session != null && session.getAttribute(PROFILE_ATTRIBUTE) != profile) {
            session.setAttribute(PROFILE_ATTRIBUTE, profile);
        }
        return profile;
    }

    /**
     * Returns the profile remembered in the session by getProfile(request, ...), or null when
     * there is none (or the session is null).
     */
    public static ProfileWrapper getProfile(HttpSession session) {
        if (session == null) {
            return null;
        }
        return (ProfileWrapper) session.getAttribute(PROFILE_ATTRIBUTE);
    }
}
