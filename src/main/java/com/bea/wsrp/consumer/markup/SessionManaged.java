package com.bea.wsrp.consumer.markup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.servlet.internal.session.SessionInternal;

/**
 * Accesses internal attributes of WebLogic sessions.
 **/
class SessionManaged
{
    private SessionManaged()
    {
        //prevents instantiation
    }

    static Object getInternalAttribute(HttpSession httpSession, String attrName)
    {
        // This only works with WebLogic sessions; any other HttpSession fails the cast with
        // ClassCastException.
        SessionInternal sessionInternal = (SessionInternal) httpSession;
        return sessionInternal.getInternalAttribute(attrName);
    }

    static Object getInternalAttribute(HttpServletRequest httpRequest, String attrName)
    {
        SessionInternal sessionInternal = getSessionInternal(httpRequest);
        return sessionInternal.getInternalAttribute(attrName);
    }

    static void setInternalAttribute(HttpSession httpSession, String attrName, Object attrValue)
    {
        SessionInternal sessionInternal = (SessionInternal) httpSession;
        sessionInternal.setInternalAttribute(attrName, attrValue);
    }

    static void setInternalAttribute(HttpServletRequest httpRequest, String attrName, Object attrValue)
    {
        SessionInternal sessionInternal = getSessionInternal(httpRequest);
        sessionInternal.setInternalAttribute(attrName, attrValue);
    }

    static SessionInternal getSessionInternal(HttpServletRequest request)
    {
        // getSession() creates a session when the request has none. The assert is checked only
        // with assertions enabled; otherwise a foreign session fails at the cast.
        HttpSession session = request.getSession();
        assert (session instanceof SessionInternal);
        return (SessionInternal) session;
    }
}
