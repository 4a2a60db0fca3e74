/*
 * Stand-in for an application server's cache system, which no registry serves: the cache scope
 * that keeps entries as attributes of an HTTP session.
 */
package weblogic.cache.webapp;

import javax.servlet.http.HttpSession;

import weblogic.cache.CacheException;
import weblogic.cache.CacheScope;

/**
 * Keeps cache entries as attributes of the session last given to {@link #setSession}. Without a
 * session every operation fails with a CacheException.
 */
public class ServletSessionAttributeScope implements CacheScope {

    private volatile HttpSession session;

    public ServletSessionAttributeScope() {
    }

    /**
     * Points the scope at a session; null leaves it without storage.
     */
    public void setSession(HttpSession session) {
        this.session = session;
    }

    public String getId() throws CacheException {
        return "session:" + session().getId();
    }

    public Object getAttribute(String name) throws CacheException {
        return session().getAttribute(name);
    }

    public void setAttribute(String name, Object value) throws CacheException {
        session().setAttribute(name, value);
    }

    public void removeAttribute(String name) throws CacheException {
        session().removeAttribute(name);
    }

    private HttpSession session() throws CacheException {
        HttpSession current = session;
        if (current == null) {
            throw new CacheException("No session is set on the session scope");
        }
        return current;
    }
}
