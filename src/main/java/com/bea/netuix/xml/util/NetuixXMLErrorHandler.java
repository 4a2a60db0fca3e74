package com.bea.netuix.xml.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Collects the parser's warnings and errors instead of throwing them, so all problems of a
 * document can be reported at once.
 */
public class NetuixXMLErrorHandler implements ErrorHandler {

    /**
     * Not synchronized; a handler should serve one parse at a time.
     */
    private final List<String> messages = new ArrayList<String>();

    private boolean errors;

    public void warning(SAXParseException e) {
        add("Warning", e);
    }

    public void error(SAXParseException e) {
        // Only errors and fatal errors set the flag; warnings never do.
        errors = true;
        add("Error", e);
    }

    /**
     * Recorded like an error; the parser stops after it anyway.
     */
    public void fatalError(SAXParseException e) {
        errors = true;
        add("Fatal error", e);
    }

    /**
     * Whether an error or fatal error was reported (warnings do not count).
     */
    public boolean hasErrors() {
        return errors;
    }

    /**
     * All reported problems, one a line, each with its line and column.
     */
    public String getMessages() {
        StringBuilder sb = new StringBuilder();
        for (String message : messages) {
            // A newline goes only between messages; with no messages the result is "".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message);
        }
        return sb.toString();
    }

    private void add(String level, SAXParseException e) {
        // SAXParseException reports -1 for a line or column the parser does not know.
        messages.add(level + " at line " + e.getLineNumber() + ", column "
            + e.getColumnNumber() + ": " + e.getMessage());
    }
}
