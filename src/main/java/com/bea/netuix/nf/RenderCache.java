/*
 * Keeps rendered control content in the HTTP session through a weblogic.cache system whose one
 * scope is backed by session attributes, and puts a version number in each key so a change of user
 * invalidates older entries. setup must run first for each request: it stores the request objects,
 * loads the version and user flag kept in the session, and compares the session's last known user
 * with the request's principal. Every cache access first points the cache system at the current
 * session and does nothing when no session exists.
 */
package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;

import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import weblogic.cache.CacheException;
import weblogic.cache.CacheSystem;
import weblogic.cache.CacheValue;
import weblogic.cache.webapp.ServletSessionAttributeScope;

public class RenderCache implements IRenderCache {
    private static final Debug debug = Debug.getInstance(RenderCache.class);

    /**
     * Inner class that loads up the cache system.
     */
    private NetuixWebAppCacheSystem cacheSystem;

    /**
     * The only scope name registered; every get, set, lock release and flush uses it.
     */
    private static final String CACHE_SESSION_SCOPE = "session";
    /**
     * These three bookkeeping keys live in the same session scope as control entries.
     */
    private static final String LAST_KNOWN_USER = "LAST_KNOWN_USER";
    private static final String CURRENT_CACHE_VERSION = "CURRENT_CACHE_VERSION";
    private static final String CACHE_HAS_USER_ASSOCIATED = "CACHE_HAS_USER_ASSOCIATED";

    /**
     * Set only to true, by checkNewUser on a user change; from then on getCachedContent(UIControl)
     * removes the previous version's entry and returns null.
     */
    private boolean clearExistingEntries = false;
    private boolean hasUserAssociated = false;

    /**
     * Mirrors the CURRENT_CACHE_VERSION session entry, or 0 when none is stored.
     */
    private int currentVersion = 0;
    private String lastKnownUser = null;
    /**
     * Name of the request's principal, or null when there is none.
     */
    private String requestUserName = null;

    private HttpServletRequest _request;
    private HttpServletResponse _response;
    private ServletContext _context;

    public RenderCache() {
        cacheSystem = new NetuixWebAppCacheSystem();
    }

    /**
     * Set request and response objects into the cache
     *
     * @param request
     * @param response
     * @param context
     */
    public void setup(HttpServletRequest request, HttpServletResponse response, ServletContext context) {
        _request = request;
        _response = response;
        _context = context;
        checkCacheEnabled();
        // Version and user flag are loaded before checkNewUser, which reads hasUserAssociated and
        // may increment currentVersion.
        loadVersionFromCache();
        loadUserAssociatedFromCache();
        checkNewUser();
    }

    /**
     * The scope holds one session at a time, so each cache operation first points it at this
     * request's session; the response and context setters do nothing.
     */
    private void claimCache() {
        cacheSystem.setRequest(_request);
        cacheSystem.setResponse(_response);
        cacheSystem.setContext(_context);
    }

    /**
     * Enabled only when the request already has a session: getSession(false) never creates one, so
     * a sessionless request reads and writes nothing.
     */
    private boolean checkCacheEnabled() {
        boolean cacheEnabled = false;
        if (_request != null) {
            cacheEnabled = (_request.getSession(false) != null);
        }

        return cacheEnabled;
    }

    private void loadUserAssociatedFromCache() {
        Boolean curHasUser = (Boolean) getCachedContent(CACHE_HAS_USER_ASSOCIATED);
        if (curHasUser != null) {
            hasUserAssociated = curHasUser;
        } else {
            // A missing flag is written back as false, so the session then holds an explicit
            // value.
            this.setHasUserAssociated(false);
        }

        if (debug.ON) {
            debug.out("loadUserAssociatedFromCache.  hasUserAssociated:  " + hasUserAssociated);
        }
    }

    private void loadVersionFromCache() {
        Integer curVer = (Integer) getCachedContent(CURRENT_CACHE_VERSION);
        if (curVer != null) {
            currentVersion = curVer;
        } else {
            // A missing version is written back as 0.
            this.setCurrentVersion(0);
        }
        if (debug.ON) {
            debug.out("loadVersionFromCache.  Version:  " + currentVersion);
        }
    }

    private void setCurrentVersion(int version) {
        if (debug.ON) {
            debug.out("setCurrentVersion:  " + version);
        }
        currentVersion = version;
        // Timeout -1 is stored unchanged rather than converted to milliseconds; time is the
        // current time in seconds.
        setCachedContent(CURRENT_CACHE_VERSION, new Integer(version), -1, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Checks whether the user has undergone any new logins/logouts.
     * If the user has logged in/out a new version is stamped so that the cached portlet content may be flushed.
     */
    public void checkNewUser() {

        if (!this.checkCacheEnabled()) {
            if (debug.ON) debug.out("cache disabled - not checking new user");
            return;
        }

        lastKnownUser = (String) getCachedContent(LAST_KNOWN_USER);
        Principal userPrincipal = _request.getUserPrincipal();
        if (userPrincipal != null)
            requestUserName = userPrincipal.getName();
        if (debug.ON) {
            debug.out("last|request:  " + lastKnownUser + "|" + requestUserName);
        }

        // With L the last known user and R the request's principal name: L and R differ, so R
        // becomes L and the flag is true; L without R, so L is removed and the flag is false; no L
        // with R and flag false, so R becomes L and the flag is true; no L with R and flag true,
        // so the flag becomes false. Each of these raises the version; equal L and R, or neither,
        // keep it.
        if (lastKnownUser != null) {
            if (requestUserName != null) {
                if (!lastKnownUser.equals(requestUserName)) {
                    //if the current user is a different user then the last known one and the prev
                    //user did not log out (which would set requestUserName to null).
                    clearExistingEntries = true;
                    if (debug.ON)
                        debug.out("New user with existing user.  Setting last known user to:  " + requestUserName);
                    setCachedContent(LAST_KNOWN_USER, requestUserName, -1, (int) (System.currentTimeMillis() / 1000));
                    setHasUserAssociated(true);
                }
            }
            //logged out user without session invalidation?
            else {
                if (debug.ON)
                    debug.out("Logout without session invalidation.  Flushing last known user");
                clearExistingEntries = true;
                flush(LAST_KNOWN_USER); // no last known user
                setHasUserAssociated(false); // no user associated
            }
        } else {
            if (requestUserName != null) {
                if (!hasUserAssociated) {
                    clearExistingEntries = true;
                    if (debug.ON)
                        debug.out("Initial user login.  Setting last known user to:  " + requestUserName);
                    setCachedContent(LAST_KNOWN_USER, requestUserName, -1, (int) (System.currentTimeMillis() / 1000));
                    setHasUserAssociated(true);
                }
                else {
                    clearExistingEntries = true;
                    if (debug.ON) {
                        debug.out("New session, but there is a stale UserPrincipal in the request.  " + "Version is now " + currentVersion);
                    }
                    setHasUserAssociated(false);
                }
            }
        }

        if (clearExistingEntries) {
            if (debug.ON) {
                debug.out("RenderCache will clear existing entries and has new version:  " + (currentVersion + 1));
            }
            //update the current version in the cache
            loadVersionFromCache();
            setCurrentVersion(++currentVersion);
        }
    }

    public void flush(UIControl control) {
        if (debug.ON) {
            debug.out("flushing cached content for control with key:" + getControlKey(control, currentVersion));
        }
        // Removes only the entry under the current version's key.
        flush(getControlKey(control, currentVersion));
    }

    /**
     * Call this when you're done using the cache
     */
    public void release() {
        if (checkCacheEnabled()) {
            claimCache();
            try {
                // Failures to release locks are ignored.
                cacheSystem.releaseAllLocks();
            } catch (CacheException ignore) {
            }
        }   // end if
    }

    public Object getCachedContent(UIControl control) {

        // After a user change the lookup removes this control's previous-version entry and returns
        // null. Example: version 4 flushes the key ending in 3.
        if (clearExistingEntries) {
            if (currentVersion > 0) {
                if (debug.ON) {
                    debug.out("RenderCache flushing old version:  " + getControlKey(control, currentVersion - 1));
                }
                flush(getControlKey(control, currentVersion - 1));
                return null;
            } else {
                // Version 0 with a pending clear is only logged, and the normal lookup below still
                // runs.
                NetUIxLoggerFactory.getLogger().inconsistentRenderCache(currentVersion + "");
            }
        }
        return getCachedContent(getControlKey(control, currentVersion));

    }

    private void setHasUserAssociated(boolean hasUserAssociated) {
        this.hasUserAssociated = hasUserAssociated;
        setCachedContent(CACHE_HAS_USER_ASSOCIATED, new Boolean(this.hasUserAssociated), -1, (int) (System.currentTimeMillis() / 1000));
    }

    public void setCachedContent(UIControl control, Object content, int timeout, int time) {
        setCachedContent(getControlKey(control, currentVersion), content, timeout, time);
    }

    private String getControlKey(UIControl control, int version) {
        // The version is appended as text. Example: unique key abc with version 2 gives abc2.
        String key = control.getUniqueKey() + version;
        return key;
    }

    /**
     * Given a key, will retrieve the cached content.
     *
     * @param key a control key.
     * @return Object The cached object.
     */
    private Object getCachedContent(String key) {
        CacheValue value = null;

        if (!this.checkCacheEnabled()) {
            return null;
        }   // end if

        claimCache();

        // A CacheException counts as a miss; an IllegalStateException from the read or from the
        // lock release in finally also yields null.
        try {
            value = cacheSystem.getCache(CACHE_SESSION_SCOPE, key);

            if (debug.ON) {
                debug.out("Value: " + value);
                if (value != null) {
                    debug.out("Content: " + value.getContent());
                }
            }   // end if
        } catch (CacheException ignore) {
        } catch (java.lang.IllegalStateException isex) {
            checkCacheEnabled();
            value = null;
        } finally {
            try {
                // The key's lock is released even when the read failed.
                cacheSystem.releaseLock(CACHE_SESSION_SCOPE, key);
            } catch (CacheException ignore) {
            } catch (java.lang.IllegalStateException isex) {
                value = null;
            }
        }   // end try/finally

        if (value == null) {
            return null;
        } else {
            return value.getContent();
        }   // end if/else
    }

    private void setCachedContent(String key, Object content, int timeout, int time) {
        CacheValue value = null;

        if (!this.checkCacheEnabled()) {
            return;
        }   // end if

        claimCache();
        try {
            try {
                value = cacheSystem.getCache(CACHE_SESSION_SCOPE, key);
            } catch (CacheException ignore) {
            }

            // Timeout -2 only updates an existing entry and never creates one. Other timeouts
            // create a missing entry: -1 passes through unchanged and any other value is seconds
            // turned into milliseconds. Example: 30 becomes 30000.
            if (value == null && timeout != -2) {
                value = new CacheValue();
                if (timeout != -1)
                    value.setTimeout(timeout * 1000);
                else
                    value.setTimeout(timeout);
            }   // end if

            if (value != null) {
                value.setContent(content);
                try {
                    // A CacheException here drops the write without notice.
                    cacheSystem.setCache(CACHE_SESSION_SCOPE, key, value, time);
                } catch (CacheException ignore) {
                }
            }   // end if
        } finally {
            try {
                cacheSystem.releaseLock(CACHE_SESSION_SCOPE, key);
            } catch (CacheException ignore) {
            }
        }   // end try/finally
    }

    /**
     * @see IRenderCache#flush(java.lang.String)
     */
    public void flush(String key) {
        if (this.checkCacheEnabled()) {
            claimCache();
            try {
                // Flush errors go only to debug output.
                cacheSystem.flushCache(CACHE_SESSION_SCOPE, key);
            } catch (CacheException ce) {
                if (debug.ON) debug.out(ce);
            }   // end try/catch
        }   // end if
    }

    /**
     * Inner class that sets up the cache to give it the session information.
     */
    private static class NetuixWebAppCacheSystem extends CacheSystem {
        private ServletSessionAttributeScope ssas;

        public NetuixWebAppCacheSystem() {
            super();

            // The session-attribute scope is registered under the name the outer class uses and
            // kept in ssas so setSession can point it at each request's session.
            this.registerScope(CACHE_SESSION_SCOPE, ssas = new ServletSessionAttributeScope());
        }

        public void setRequest(HttpServletRequest request) {
            // getSession(false) can return null, but each path into claimCache first checks that a
            // session exists.
            this.setSession(request.getSession(false));
        }

        public void setResponse(HttpServletResponse response) {
            //no-op
        }

        public void setSession(HttpSession session) {
            ssas.setSession(session);
        }

        public void setContext(ServletContext servletContext) {
            //no-op
        }

    } // end class
} // end RenderCache class
