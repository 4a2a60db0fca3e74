package com.bea.portlet.compression;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Specifies the interface for compressing URLs.  By default, a no-op implementation is used, which
 * can be overriden by specifying implementation in urlcompression.properties file, which is to be placed
 * in the com.bea.portlet.compression package. See com.bea.portlet.compression.NoopUrlCompression.
 *
 */
public interface IUrlCompression
{
    /**
     * Request parameter from which the servlet reads the compressed form before passing it to
     * getExpandedUrlFor. It may be null when the request lacks it.
     */
    public static final String COMPRESSED_URL_REQUEST_PARAM="__c";
    
    public String getCompressedUrlFor( ServletContext context,
                                       HttpServletRequest req,
                                       String format ) throws UrlCompressionException;

    /**
     * A null result makes the servlet forward to its defaultPage, or send 404 if none is set.
     */
    public String getExpandedUrlFor( ServletContext context,
                                     HttpServletRequest req,
                                     String compressedURL ) throws UrlCompressionException;
    
    /**
     * Allows UrlCompression to know the UrlPattern on which it is registered i.e. to be able to construct
     * URL by prepending ContextPath, UrlPattern.
     * @param urlPattern
     */
    public void setUrlPattern (String urlPattern);
}
