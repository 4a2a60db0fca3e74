/*
 * Static helpers that read and write a session's internal attributes through the container's
 * web-app services, reached via ContainerServicesFactory. The request overloads resolve the
 * session with getSession() and use the session overloads, and getSessionInternal casts that
 * session to the container's SessionInternal type.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.netuix.servlets.services.ContainerServicesFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.servlet.internal.session.SessionInternal;

/**
 * Accesses internal attributes of sessions through the container's web app services.
 **/
class SessionManaged
{
    /**
     * Only static helpers are offered.
     */
    private SessionManaged()
    {
        //prevents instantiation
    }

    static Object getInternalAttribute(HttpSession httpSession, String attrName)
    {
        // The container's web app services know where its sessions keep internal attributes.
        return ContainerServicesFactory.getContainerServices().getWebappServices()
            .getInternalAttribute(httpSession, attrName);
    }

    static Object getInternalAttribute(HttpServletRequest httpRequest, String attrName)
    {
        // getSession() on the request creates a new session when none exists, so reading an
        // attribute can start a session.
        return getInternalAttribute(httpRequest.getSession(), attrName);
    }

    static void setInternalAttribute(HttpSession httpSession, String attrName, Object attrValue)
    {
        ContainerServicesFactory.getContainerServices().getWebappServices()
            .setInternalAttribute(httpSession, attrName, attrValue);
    }

    static void setInternalAttribute(HttpServletRequest httpRequest, String attrName, Object attrValue)
    {
        // Like the getter, this creates a session if the request has none yet.
        setInternalAttribute(httpRequest.getSession(), attrName, attrValue);
    }

    static SessionInternal getSessionInternal(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        // The assert runs only when assertions are enabled; without it, a session of another type
        // fails with a ClassCastException at the cast below.
        assert (session instanceof SessionInternal);
        return (SessionInternal) session;
    }
}
