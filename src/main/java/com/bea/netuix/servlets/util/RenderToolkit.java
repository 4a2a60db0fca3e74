package com.bea.netuix.servlets.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes markup pieces for a markup family. The SGML instance writes HTML: attribute values in
 * double quotes.
 */
public class RenderToolkit {

    /**
     * Holds no state, so one instance is shared by all callers and threads.
     */
    private static final RenderToolkit SGML = new RenderToolkit();

    protected RenderToolkit() {
    }

    /**
     * The toolkit for HTML (SGML) markup.
     */
    public static RenderToolkit sgmlInstance() {
        return SGML;
    }

    /**
     * Writes {@code name="value"} preceded by a space, as the next attribute of an open start tag.
     * The default stands in for a null or empty value; when both are missing nothing is written.
     *
     * @param out where to write
     * @param name the attribute's name
     * @param value the attribute's value, may be null
     * @param deflt the value to write when value is null or empty, may be null
     * @param escape whether to escape &amp;, &lt;, &gt;, " and ' in the value; false writes it as
     *        given, for values that are already markup-safe
     */
    public void writeAttribute(Writer out, String name, String value, String deflt, boolean escape)
            throws IOException {
        // An empty value falls back to the default just as null does. For example, value "" with
        // deflt "x" writes x="x".
        String written = (value == null || value.length() == 0) ? deflt : value;
        if (written == null || written.length() == 0) {
            // Writes nothing at all, not even the space, so optional attributes can be written
            // without a check.
            return;
        }
        out.write(' ');
        out.write(name);
        out.write("=\"");
        // Unescaped, a double quote in the value would end the attribute early.
        out.write(escape ? Escaper.encode(written, false) : written);
        out.write('"');
    }
}
