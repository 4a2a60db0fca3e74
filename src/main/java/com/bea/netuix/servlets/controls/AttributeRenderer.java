package com.bea.netuix.servlets.controls;

import com.bea.netuix.servlets.util.RenderToolkit;

import java.io.IOException;
import java.io.Writer;

/**
 * Abstract superclass for attribute-based renderers.
 * Offers methods for rendering attributes.
 */
public abstract class AttributeRenderer
{
    /**
     * Renders the contents of the Renderer to the output stream making
     * it available for transmission to the client.
     *
     * @param  out the Writer to send markup to
     * @throws IOException if a IO error occurs in rendering.
     */
    public abstract void render(Writer out)
            throws IOException;

    /**
	 * 
     * Renders the specified attribute and value to the output stream
     * without a default value.
     *
     * @param out the<code>Writer</code> to use to send markup to the client
     * @param attribute the name of the attribute to render
     * @param value		the value of the attribute to render
     * @throws IOException generically thrown
     */
    protected static void renderAttribute(Writer out, String attribute,
									String value) throws IOException
    {
        // A null default is passed on, so the attribute is written with no default value to
        // compare against.
        renderAttribute( out, attribute, value, null );
    }

    /**
     * Renders the specified attribute and value to the output stream
     * using the SGML render toolkit.
     *
     * @param out the <code>Writer</code> to use to send markup to the client
     * @param attribute the name of the attribute to render
     * @param value     the value of the attribute to render
     * @param deflt     the default value of the attribute

     * @throws IOException generically thrown
     */
    protected static void renderAttribute(Writer out, String attribute,
                                    String value, String deflt) throws IOException
    {
        // All quoting and escaping of the attribute is left to the shared SGML toolkit instance.
        // The trailing true is passed through as-is.
        RenderToolkit.sgmlInstance().writeAttribute(out, attribute, value, deflt, true);
    }
}
