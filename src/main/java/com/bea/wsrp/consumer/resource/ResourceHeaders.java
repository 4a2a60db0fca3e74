/*
 * Stores header names, each mapped to its list of values, in insertion order so a caller can walk
 * the names and then fetch each one's values.
 */
package com.bea.wsrp.consumer.resource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceHeaders
{
    /**
     * Adding a name that is already present replaces its values but keeps its first position.
     */
    private Map headers = new LinkedHashMap();

    public ResourceHeaders()
    {
    }

    public void addHeader(String headerName, List values)
    {
        headers.put(headerName, values);
    }

    public void removeHeader(String headerName)
    {
        headers.remove(headerName);
    }

    public Iterator getHeaderNames()
    {
        return headers.keySet().iterator();
    }

    public Iterator getHeaderValues(String headerName)
    {
        return ((List) headers.get(headerName)).iterator();
    }
}
