package com.bea.netuix.nf.util;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a default implementation of the org.xml.sax.EntityResolver that takes
 * a class or package name to indicate where the Xml schema's should be located
 * and then uses the resource loader to load the resource and return a stream.
 */

public class DefaultEntityResolver implements EntityResolver
{
    /**
     * Debug output for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(DefaultEntityResolver.class);
    
    /**
     * Separator used for resource paths. This utility operates only on the
     * forward slash character.
     */
    private static final char FORWARD_SLASH = '/';
 
    /**
     * Resource path of the package, ending with a forward slash.
     */
    private StringBuilder _packageName;
    
    /**
     * Turns a dotted package name into a resource path with a trailing slash. For example, "a.b"
     * becomes "a/b/". A null or empty name is rejected with IllegalArgumentException.
     */
    public DefaultEntityResolver(String inPackage)
    {
        if ( (null != inPackage) && (0 != inPackage.length()) )
        {
            inPackage = inPackage.replace('.', FORWARD_SLASH);
            _packageName = new StringBuilder(inPackage);
            _packageName.append(FORWARD_SLASH);
        }
        else
        {
            INetUIxExceptionTextFormatter messageCatalog =
                NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new IllegalArgumentException(
                messageCatalog.invalidPackageName(inPackage));
        }
    }

    /*
     * Does no verification that the systemId is valid.
     */
    public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException, IOException
    {
        if (DEBUG.ON)
        {
            DEBUG.out("The publicId is : " + publicId + " and the systemId is : " + systemId);
        }
        if (null != systemId)
        {
            // Only the last segment of the systemId is kept, so the entity is always looked up
            // inside the configured package, whatever directory the document names.
            String file = _packageName.toString() + getFileName(systemId);
            
            if (DEBUG.ON)
            {
                DEBUG.out("The qualified file name is : " + file);
            }
            
            // Get the URL of the file relative to the package
            ClassLoader classLoader = this.getClass().getClassLoader();
            // Lookup goes through the class loader that loaded this class, so the schemas must be
            // visible to it.
            java.net.URL url = classLoader.getResource(file);
            
            String urlString = (null == url) ? "null" : url.toString();
            
            if (DEBUG.ON)
            {
                DEBUG.out("The file : " + file + " loaded and the url is : " + urlString);
            }
            if (null != url)
            {
                // The opened stream is handed to the parser inside the InputSource.
                return (new InputSource(url.openStream()));
            }
            else
            {
                // Returning null makes the SAX parser fall back to its own resolution of the
                // systemId.
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the text after the last '/', for example "x/y/z.xsd" gives "z.xsd". A systemId
     * without a slash is returned unchanged.
     */
    private String getFileName(String systemId)
    {
        String fileName = systemId;
        
        int index = systemId.lastIndexOf('/');
        if (index >= 0)
        {
            fileName = systemId.substring(index + 1);
        }
        
       return fileName;
    }
}
