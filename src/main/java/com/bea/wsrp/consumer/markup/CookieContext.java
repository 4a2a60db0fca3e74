package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.consumer.markup.cookie.HttpCookie;
import com.bea.wsrp.consumer.markup.cookie.HttpCookieBag;
import com.bea.wsrp.model.IServiceDescription;

import java.io.Serializable;
import java.net.URL;

public class CookieContext implements Serializable {
    private String producerHandle;
    private String groupId;
    private String portletInstanceLabel;
	private IServiceDescription.CookieProtocol cookieScope;
    private boolean initialized = false;

    /**
     * A bag of HTTP cookies associated to this context.
     */
	private HttpCookieBag httpCookieBag = new HttpCookieBag();

    public CookieContext() {
    }

    /**
     * Keeps the identifying fields alongside the cookies so equals and hashCode can tell contexts
     * with the same cookies apart.
     */
    CookieContext(String producerHandle, String groupId, String portletInstanceLabel, IServiceDescription.CookieProtocol cookieScope) {
        this();
        this.producerHandle = producerHandle;
        this.groupId = groupId;
        this.portletInstanceLabel = portletInstanceLabel;
        this.cookieScope = cookieScope;
    }

	/**
	 * Get the list of active cookies for a domain/path.
	 *
	 * @param guestURL the URL to get active cookies
	 * @return the list of active cookies which match the URL
	 */
	String[] getCookies(URL guestURL) {
		return httpCookieBag.getCookieRequestHeaderForms(guestURL);
	}

    /**
     * Get the list of authoritative cookies for a domain/path.
     * Authoritative cookies are used populating the Set-Cookie HTTP header
     * 
     * @param guestURL the domain/path affected by the cookie
     * @return the list of authoritative cookies which match the URL
     */
    String[] getSetCookies(URL guestURL) {
        return httpCookieBag.getSetCookies(guestURL);
    }

	/**
	 * Add an array of cookie strings, which will be parsed into the cookie bag.
	 *
	 * @param cookies the cookies to add
	 * @param guestURL the URL this cookie is associated with
	 *
     * @return true if the cookie bag was updated
	 */
	final boolean addCookies(String[] cookies, URL guestURL)
	{
        HttpCookie.parse(httpCookieBag,
                            guestURL,
                            cookies);
		// Returns the bag's updated flag after parsing. CookieManager writes the context back into
		// the session store only when this is true.
		return httpCookieBag.isUpdated();
	}

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Compares every field, including the initialized flag and the cookie bag, so equality and
     * hashCode change as cookies arrive or the context is initialized. Don't use an instance as a
     * hash key while it can still change.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CookieContext)) return false;

        final CookieContext cookieContext = (CookieContext) o;

        if (initialized != cookieContext.initialized) return false;
        if (!httpCookieBag.equals(cookieContext.httpCookieBag)) return false;

        if (cookieScope != null ? !cookieScope.equals(cookieContext.cookieScope) : cookieContext.cookieScope != null)
            return false;
        if (groupId != null ? !groupId.equals(cookieContext.groupId) : cookieContext.groupId != null) return false;
        if (portletInstanceLabel != null ? !portletInstanceLabel.equals(cookieContext.portletInstanceLabel) : cookieContext.portletInstanceLabel != null)
            return false;
        if (producerHandle != null ? !producerHandle.equals(cookieContext.producerHandle) : cookieContext.producerHandle != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (producerHandle != null ? producerHandle.hashCode() : 0);
        result = 29 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 29 * result + (portletInstanceLabel != null ? portletInstanceLabel.hashCode() : 0);
        result = 29 * result + (cookieScope != null ? cookieScope.hashCode() : 0);
        result = 29 * result + (initialized ? 1 : 0);
        result = 29 * result + httpCookieBag.hashCode();
        return result;
    }
}
