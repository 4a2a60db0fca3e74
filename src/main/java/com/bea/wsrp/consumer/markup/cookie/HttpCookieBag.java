package com.bea.wsrp.consumer.markup.cookie;

import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Holds a set of HttpCookie instances, keyed by the cookie itself, and keeps
 * a sorted view of them that is rebuilt on demand after changes.
 * </p>
 */
public class HttpCookieBag implements Serializable
{
    /*==================== Static Fields ====================*/
    /** Debug */
    private static final Debug DEBUG = Debug.getInstance(HttpCookie.class);

    /*==================== Instance Fields ====================*/

    /** Unified in memory structure */
    private LinkedHashMap<HttpCookie, HttpCookie> cookiesMap;

    /** Sorted view of the cookies; cleared whenever the map changes */
    private transient List<HttpCookie> cookies;

    /** True, if update occurs */
    private transient boolean updated;

    /** Returned when there are no cookies to send */
    private static final String[] EMPTY_ARR = new String[0];

    /*==================== Constructors ====================*/

    /** Constructor */
    public HttpCookieBag()
    {
        this.cookiesMap = new LinkedHashMap<>(10);
        this.cookies = new LinkedList<>();
        this.updated = false;
    }

    /*==================== Public Methods ====================*/

    /**
     * Add (Replace if there is old one) this cookie.
     * @param httpCookie httpCookie.
     */
    synchronized public void add(final HttpCookie httpCookie)
    {
        if (httpCookie == null)
        {
            return;
        }
        // The sorted view is transient and comes back null after deserialization, so it is rebuilt
        // here before any clear() or remove() runs on it.
        if (cookies == null)
        {
            // copy so the cached view is always modifiable
            cookies = new LinkedList<>(getCookies());
        }
        if (httpCookie.isExpired())
        {
            // An expired cookie deletes the stored cookie equal to it; it is never stored itself.
            this.remove(httpCookie);
            if (DEBUG.ON)
            {
                DEBUG.out("Removed Cookie " + "[" + httpCookie + "].");
            }
            return;
        }
        // Lookup goes by HttpCookie.equals, so a new cookie that is equal to a stored one finds it
        // even when its value or attributes differ.
        HttpCookie previousHttpCookie = cookiesMap.get(httpCookie);
        String previousCookieValue;
        String currentCookieValue;
        if (previousHttpCookie == null)
        {
            cookiesMap.put(httpCookie, httpCookie);
            updated = true;
            // An empty view means stale; getCookies() refills and re-sorts it on the next read. An
            // empty bag never reaches that refill because getCookies() returns early.
            cookies.clear();
        }
        else if (previousHttpCookie.getVersion().equals(httpCookie.getVersion()))
        {
            previousCookieValue = previousHttpCookie.getCookieHeaderForm();
            currentCookieValue = httpCookie.getCookieHeaderForm();
            if (previousCookieValue != null && !previousCookieValue.equals(currentCookieValue))
            {
                // Putting an existing key keeps the stored key object and its insertion position
                // and swaps only the value, so equals() ordering is unchanged.
                cookiesMap.put(httpCookie, httpCookie);
                updated = true;
                cookies.clear();
            }
        }
        else if ("1".equals(httpCookie.getVersion()) &&
                "0".equals(previousHttpCookie.getVersion()))
        {
            cookiesMap.put(httpCookie, httpCookie);
            updated = true;
            cookies.clear();
        }
        // This is logged even when the stored cookie was kept.
        if (DEBUG.ON)
        {
            DEBUG.out("Added Cookie " + "[" + httpCookie + "].");
        }
    }

    /**
     * Return the corresponding HttpCookie if it is in this bag.
     * @param cookie HttpCookie to check.
     * @return HttpCookie  corresponding one.
     */
    synchronized public HttpCookie get(final HttpCookie cookie)
    {
        return cookiesMap.get(cookie);
    }

    /**
     * Return the number of HttpCookie in this bag.
     * @return int number of HttpCookie in this bag.
     */
    synchronized public int size()
    {
        return cookiesMap.size();
    }

    /**
     * Retrieve all cookies inside the bag.
     *
     * NOTE: This is not deep copy !!!
     *
     * @return List<HttpCookie> cookies inside the bag; empty if there are no cookies, inside the bag.
     */
    synchronized public List<HttpCookie> getCookies()
    {
        if (cookiesMap == null || cookiesMap.isEmpty())
        {
            return Collections.emptyList();
        }
        if (cookies == null)
        {
            cookies = new LinkedList<HttpCookie>();
        }
        // The cache is filled from the map only when it is empty, then sorted by HttpCookie's
        // natural order.
        if (cookies.isEmpty())
        {
            cookies.addAll(cookiesMap.values());
            Collections.sort(cookies);
        }
        // This is the internal cached list, so callers that change it change the bag's view until
        // the next add or remove.
        return cookies;
    }

    /**
     * Retrieve cookies inside the bag for a specific URL.
     *
     * @param url URL to retrieve cookies from the bag.
     *
     * @return List<HttpCookie> if there are cookies with corresponding url;
     *                          otherwise, empty list will be returned.
     */
    synchronized public List<HttpCookie> getCookies(URL url)
    {
        if (cookiesMap == null || cookiesMap.isEmpty())
        {
            return Collections.emptyList();
        }
        // A new list is returned, so callers get a snapshot of the matching cookies, not the
        // cached view.
        List<HttpCookie> qualifiedCookies = new ArrayList<>(5);
        List<HttpCookie> cookies = this.getCookies();
        HttpCookie httpCookie;
        for (int i = 0; i < cookies.size(); i++)
        {
            httpCookie = cookies.get(i);
            if (httpCookie.isAllowedToSend(url))
            {
                qualifiedCookies.add(httpCookie);
            }
        }
        return qualifiedCookies;
    }

    /**
     * Retrieve cookie inside the bag with specific version.
     * @param version String - "0" and "1"
     * @return List<HttpCookie> containing cookies with specified version. If there is no cookies within the required version,
     *                          empty list will be returned.
     */
    synchronized public List<HttpCookie> getCookiesWithVersion(String version)
    {
        if (cookiesMap == null || cookiesMap.isEmpty() || !HttpCookie.isVersionSupported(version))
        {
            return Collections.emptyList();
        }
        List<HttpCookie> cookies = new ArrayList<>(5);
        HttpCookie httpCookie;
        // Results follow map insertion order, not sorted order. An unsupported version gives an
        // empty list.
        for (Iterator<HttpCookie> iterator = cookiesMap.values().iterator(); iterator.hasNext();)
        {
            httpCookie = iterator.next();
            if (httpCookie.getVersion().equals(version))
            {
                cookies.add(httpCookie);
            }
        }
        return cookies;
    }

    /**
     * Remove specific HttpCookie from the bag.
     * @param httpCookie HttpCookie to remove.
     * @return HttpCookie removed.
     */
    synchronized public HttpCookie remove(final HttpCookie httpCookie)
    {
        if (httpCookie == null)
        {
            return null;
        }
        if (cookies == null)
        {
            // copy so the cached view is always modifiable
            cookies = new LinkedList<>(this.getCookies());
        }
        HttpCookie removedHttpCookie = cookiesMap.remove(httpCookie);
        if (removedHttpCookie != null)
        {
            updated = true;
            // The stale entry is taken out of the sorted view directly, so the remaining order
            // holds without a re-sort.
            cookies.remove(httpCookie);
        }
        return removedHttpCookie;
    }

    /**
     * Set to be updated
     * @param value if it's been updated.
     */
    synchronized public void setUpdated(boolean value)
    {
        // The bag only ever sets this to true; resetting it to false is left to the caller.
        updated = value;
    }

    /**
     * Returns if the bag is updated.
     * @return boolean  if it's been updated.
     */
    synchronized public boolean isUpdated()
    {
        return updated;
    }


    /**
     * If there are no cookies to send, EMPTY_ARR will be returned.
     * @return String[]
     */
    public String[] getSetCookies(URL url)
    {
        // This method is not synchronized itself; it relies on getCookies(url) returning a fresh
        // list, which stays stable while it is read here.
        List<HttpCookie> withinBag = getCookies(url);
        if (!withinBag.isEmpty())
        {
            String[] cookies = new String[withinBag.size()];
            for (int i = 0; i < withinBag.size(); i++)
            {
                HttpCookie cookie = withinBag.get(i);
                cookies[i] = cookie.getSetCookieHeaderForm();
            }
            return cookies;
        }
        return EMPTY_ARR;
    }

    /**
     * If there are no cookies to send, EMPTY_ARR will be returned.
     * @return String[]
     */
    public String[] getCookieRequestHeaderForms(URL url)
    {
        List<HttpCookie> withinBag = getCookies(url);
        if (!withinBag.isEmpty())
        {
            String[] cookies = new String[withinBag.size()];
            for (int i = 0; i < withinBag.size(); i++)
            {
                HttpCookie cookie = withinBag.get(i);
                cookies[i] = cookie.getCookieHeaderForm();
            }
            return cookies;
        }
        return EMPTY_ARR;
    }

    /**
     * Compares this object to the other to see whether they are equal or not. Both bags must hold
     * equal cookies in the same order.
     *
     * @param o the object to compare this one to
     * @return true if the two objects are equal; false otherwise
     */
    @Override
    public boolean equals(Object o)
    {
        // if we have the same instance of the object
        if (this == o)
        {
            return true;
        }

        // if this is not of the expected type of object
        if (!(o instanceof HttpCookieBag))
        {
            return false;
        }

        // now that we expect to have the same kind of objects, check each cookie map
        HttpCookieBag httpCookieBag = (HttpCookieBag) o;
        if (cookiesMap != null && httpCookieBag.cookiesMap != null)
        {
            // if the sizes differ, they are different right away
            int size1 = cookiesMap.size();
            int size2 = httpCookieBag.cookiesMap.size();
            if (size1 != size2)
            {
                return false;
            }
            else
            {
                // now that we have the same sizes, we have to walk through each set of values
                // and compare cookies in each set one at a time
                Collection<HttpCookie> values1 = cookiesMap.values();
                Collection<HttpCookie> values2 = httpCookieBag.cookiesMap.values();
                // Cookies are compared in map insertion order, so bags holding the same cookies
                // added in a different order are not equal.
                Iterator<HttpCookie> i1 = values1.iterator();
                Iterator<HttpCookie> i2 = values2.iterator();
                while (i1.hasNext())
                {
                    HttpCookie httpCookie1 = i1.next();
                    HttpCookie httpCookie2 = i2.next();
                    if (!httpCookie1.equals(httpCookie2))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Map hash codes do not depend on order, so bags that are equal under the stricter ordered
        // check still hash the same.
        return cookiesMap != null ? cookiesMap.hashCode() : 0;
    }

}
