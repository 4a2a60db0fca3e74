package com.bea.portlet.compression;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * An empty implementation for the IUrlCompression interface. If <code>urlcompression.properties</code> is not found
 * then it is automatically used. It is also exposed to be used explicitly if necessary.
 *
 * @see IUrlCompression
 *
 */
public class NoopUrlCompression implements IUrlCompression
{
    /**
     * Returns the input unchanged, so the compressed and expanded forms are identical. A null
     * input gives null.
     */
    public String getCompressedUrlFor( ServletContext context, HttpServletRequest req, String url ) throws UrlCompressionException
    {
        return url;
    }

    /**
     * A missing __c parameter yields null here, and the servlet handles that as "not found".
     */
    public String getExpandedUrlFor( ServletContext context, HttpServletRequest req, String compressedUrl ) throws UrlCompressionException
    {
        return compressedUrl;
    }

    /**
     * Does nothing
     */
    public void setUrlPattern(String urlPattern)
    {
    }
}
