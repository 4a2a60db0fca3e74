/*
 * Works out the HTTP response content type and charset for a portal request and records each
 * decision as a request attribute. setPreInitContentType runs first: it parses a raw content type,
 * fills in the container's default charset when none is given, stores the result and sets the
 * response encoding. setContentType runs later. If something else already set the response content
 * type, it parses that value and passes it through. Otherwise it builds the type from a charset
 * (desktop encoding, then the pre-init value, then the container default) and a base type (the
 * pre-init value or negotiation with the look and feel and the Accept header). getContentType
 * reads back the final result.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.ConcurrentCache;
import com.bea.netuix.util.AlreadyHappened;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentTypeTools {
    
    /**
     * These request attribute keys are prefixed with the class name to keep them apart from other
     * attributes. They carry state from setPreInitContentType to setContentType, and between
     * repeated setContentType calls, within one request.
     */
    private static final String KEY_PRE_INIT_CONTENT_TYPE = 
            ContentTypeTools.class.getName() + ".pre-init-content-type";
    private static final String KEY_BASE_CONTENT_TYPE = 
            ContentTypeTools.class.getName() + ".base-content-type";
    private static final String KEY_CONTENT_TYPE = 
            ContentTypeTools.class.getName() + ".content-type";
    private static final String KEY_LAF_SET_CONTENT_TYPE = 
            ContentTypeTools.class.getName() + ".laf-set-content-type";
    private static final String KEY_CONTENT_TYPE_DIRECTIVE_PRESENT = 
            ContentTypeTools.class.getName() + ".content-type-directive-present";
    
    /**
     * Static and shared by all requests and threads; it maps each raw content-type string to its
     * parsed ContentType.
     */
    private static final ConcurrentCache parsedContentTypeCache = 
            new ConcurrentCache(true);

    /**
     * Only static methods are used, so no instances are created.
     */
    private ContentTypeTools() {}

    /**
     * A null rawContentType stores nothing and leaves the response untouched; only the directive
     * warning can still happen. The directive flag is stored only when a raw type is given, and
     * setContentType later reads it to log an override.
     */
    public static void setPreInitContentType(String rawContentType, 
            UIContext context,
            boolean usingContentTypeDirective) {
        
        if (usingContentTypeDirective) {
            // Only dot-portal applications log the warning about depending on the directive.
            if ( (AppContext.getAppContext(context)).isDotPortal()) {
                // warn only once per servlet path
                String key = context.getOuterServletRequest().getServletPath();
                if (!AlreadyHappened.getInstance().alreadyHappened(key)) {
                    NetUIxLoggerFactory.getLogger().portalDirectiveDependencies();
                }
            }
        }
        if (rawContentType != null) {
            ContentType contentType = 
                    ContentTypeTools.parseContentType(rawContentType);
            
            // A bare type such as "text/html" has no charset, so the container's default page
            // encoding is filled in.
            if (contentType.getCharset() == null) {
                contentType.setCharset(ContentTypeTools.getDefaultCharset());
            }
            
            HttpServletRequest request = context.getServletRequest();
            request.setAttribute(KEY_PRE_INIT_CONTENT_TYPE, contentType);
            request.setAttribute(KEY_CONTENT_TYPE_DIRECTIVE_PRESENT, 
                    usingContentTypeDirective);
            
            String charset = contentType.getCharset();
            // The default encoding itself may be absent, so the response encoding is set only when
            // a charset is actually known.
            if (charset != null) {
                HttpServletResponse response = context.getServletResponse();
                response.setCharacterEncoding(charset);
            }
        }
    }

    /**
     * Returns the value stored by setContentType, or null if setContentType has not yet run for
     * this request.
     */
    public static ContentType getContentType(HttpServletRequest request) {
        return (ContentType) request.getAttribute(KEY_CONTENT_TYPE);
    }

    /**
     * Call this after setPreInitContentType for the same request if a directive or pre-init type
     * should count. Both branches write KEY_CONTENT_TYPE, so getContentType works afterwards
     * whichever path was taken.
     */
    public static void setContentType(ConfigurationInfo configInfo,
            UIContext context, String desktopEncoding) {
        
        HttpServletRequest request = context.getServletRequest();
        // If someone has explicitly set the content type
        // then we assume that they know what they are
        // doing and we just pass it through.
        
        HttpServletResponse response = context.getServletResponse();
        Boolean lafSetContentType = 
                (Boolean) request.getAttribute(KEY_LAF_SET_CONTENT_TYPE);
        
        // A missing attribute means this class has not set the response type yet in this request.
        lafSetContentType = (lafSetContentType == null) ? Boolean.FALSE : lafSetContentType;
        String applicationContentType = response.getContentType();
        // The type is recomputed when this class set the current response type itself or when no
        // type is set yet. Because the flag is set to TRUE below, a second call does not mistake
        // this class's own earlier value for one set by the application.
        if (lafSetContentType || (applicationContentType == null)) {
            
            ContentType preInitContentType = (ContentType) 
                    request.getAttribute(KEY_PRE_INIT_CONTENT_TYPE);
                            
            // The desktop encoding takes precedence when it is non-null.
            String charset;
            // For example, a desktop encoding of "UTF-8" wins over a pre-init charset of
            // "ISO-8859-1". The pre-init charset can still be null if no container default existed
            // when it was stored.
            if (desktopEncoding != null) {
                charset = desktopEncoding;
            } else if (preInitContentType != null) {
                //possible charset is set via directive
                charset = preInitContentType.getCharset();
            } else {
                //give up defaulting to container values
                charset = getDefaultCharset();
            }
            String baseContentType;
            // In PROPERTIES mode the pre-init base type is kept, with text/html as the fallback.
            // Every other mode negotiates the type and ignores the pre-init base type.
            if (configInfo.getSkeletonConfigurationMode() == 
                    ConfigurationInfo.Mode.PROPERTIES) {
                if (preInitContentType != null) {
                    baseContentType = preInitContentType.getBaseContentType();
                } else {
                    baseContentType = RenderableContentType.TEXT_HTML.toCanonicalString();
                }
            } else {
                // Acquire negotiated content-type appropriate for the request.
                baseContentType = negotiateContentType(request);
                
                // This is non-null only when setPreInitContentType received a raw type.
                Boolean contentTypeDirectivePresent = (Boolean)
                    request.getAttribute(KEY_CONTENT_TYPE_DIRECTIVE_PRESENT);
                if (contentTypeDirectivePresent != null
                        && contentTypeDirectivePresent.booleanValue()) {
                    // Base content-type derived from a directive is overridden
                    // by that derived from skeleton XML configuration:
                    NetUIxLoggerFactory.getLogger().contentTypeOverride("skeleton.xml");
                } 
            }
            // The charset here can be null if every source above lacked one.
            ContentType contentType = new ContentType(baseContentType, charset);
            
            request.setAttribute(KEY_CONTENT_TYPE, contentType);
            request.setAttribute(KEY_LAF_SET_CONTENT_TYPE, Boolean.TRUE);
            response.setContentType(contentType.toString());
        } else {
            // This is the pass-through path: the application's type is parsed so getContentType
            // still has a value. The flag becomes FALSE so that a later call keeps passing the
            // type through.
            ContentType contentType = parseContentType(applicationContentType);
            request.setAttribute(KEY_CONTENT_TYPE, contentType);
            request.setAttribute(KEY_LAF_SET_CONTENT_TYPE, Boolean.FALSE);
            
            NetUIxLoggerFactory.getLogger().contentTypeAlreadySet(response.getContentType());
        }
    }

    /**
     * Looks the raw string up in the shared cache and supplies a parser that can generate the
     * parsed value.
     */
    public static ContentType parseContentType(String rawContentType) {
        ContentTypeParser parser = new ContentTypeParser(rawContentType);
        ContentType contentType = (ContentType) 
            parsedContentTypeCache.get(rawContentType, parser);
        return contentType;
    }
    
    /**
     * Splits a raw content type into its base content type and charset.
     */
    private static class ContentTypeParser
            implements ConcurrentCache.Generator<ContentType> {

        private String rawContentType;

        public ContentTypeParser(String rawContentType) {
            assert rawContentType != null;
            this.rawContentType = rawContentType;
        }

        /**
         * For example, "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8",
         * giving base "text/html" and charset "UTF-8". With no ';' the whole raw string,
         * untrimmed, becomes the base and charset stays null. The first charset parameter wins,
         * and parameters with no '=' are skipped.
         */
        public ContentType generateValue() throws ConcurrentCache.GenerationException {
            String baseContentType = rawContentType;
            String charset = null;
            
            String[] parts = rawContentType.split(";" );
            if ( parts.length > 1 ) {
                baseContentType = parts[0].trim();
                for (int i = 1; i < parts.length; i++ ) {
                    String[] nvPair = parts[i].split("=");
                    if ( nvPair.length > 1 && nvPair[0].trim().equalsIgnoreCase("charset")) {
                        charset = nvPair[1].trim();
                        break;
                    }
                }
            }
            
            return new ContentType(baseContentType, charset);
        }
    } //end of ContentTypeParser class

    /**
     * Asks the container services for the web application's default page encoding.
     */
    public static String getDefaultCharset() {
        String encoding = ContainerServicesFactory.getContainerServices().getWebappServices().getDefaultPageEncoding();
        return encoding;
    }

    /**
     * Determines the base content type for the request from the look and
     * feel's overrides, falling back to the render format and Accept header.
     * @param request the current request
     * @return the canonical content type string
     */
    private static String negotiateContentType(HttpServletRequest request) {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        RenderFormat renderFormat = laf.getRenderFormat();
        ContentTypeOverrides overrides = laf.getContentTypeOverrides();
        // An override from the look and feel wins. Without one, the result is text/html, unless
        // the render format is XHTML and the Accept header favours application/xhtml+xml.
        RenderableContentType contentType = overrides.resolveContentType(request);

        if (contentType == null) {
            contentType = RenderableContentType.TEXT_HTML;
            if (renderFormat.getType() == RenderFormat.Type.XHTML) {
                //from the Accept:
                String acceptHeader = request.getHeader("Accept");
                if (isApplicationXhtmlPlusXmlPreferred(acceptHeader)) {
                    contentType = RenderableContentType.APPLICATION_XHTML_PLUS_XML;
                }
            }
        }

        return contentType.toCanonicalString();
    }

    /**
     * For example, "text/html;q=0.9, application/xhtml+xml" gives xhtml q 1 against 0.9, so the
     * result is true. "application/xhtml+xml;q=0" gives false because q must be above 0. When
     * text/html is absent its q stays -1, so any positive xhtml q wins. When a type is repeated,
     * the later entry overwrites the earlier one.
     */
    private static boolean isApplicationXhtmlPlusXmlPreferred(String acceptHeader) {
        //Compare the q values of application/xhtml+xml and text/html;
        //application/xhtml+xml wins a tie.
        boolean result = false;
        if (acceptHeader != null) {
            List<AcceptEntry> entries = parseAcceptHeader(acceptHeader);

            String appXhtml =
                RenderableContentType.APPLICATION_XHTML_PLUS_XML.toCanonicalString();
            String textHtml =
                RenderableContentType.TEXT_HTML.toCanonicalString();

            float appXhtmlQ = -1;
            float textHtmlQ = -1;
            for (AcceptEntry entry : entries) {
                if (entry.contentType.equals(appXhtml)) {
                    appXhtmlQ = entry.q;
                } else if (entry.contentType.equals(textHtml)) {
                    textHtmlQ = entry.q;
                }
            }
            result = appXhtmlQ > 0 && appXhtmlQ >= textHtmlQ;
        }
        return result;
    }

    /**
     * Splits on commas and keeps only types that RenderableContentType recognises, in header
     * order. For example, "text/html;q=0.8" gives q 0.8, while a value that isn't a plain decimal,
     * such as "q=abc" or "q=-1", leaves q at its default of 1.
     */
    private static List<AcceptEntry> parseAcceptHeader(String acceptHeader) {
        List<AcceptEntry> entries = new ArrayList<AcceptEntry>(10);
        String[] items = acceptHeader.split(",");
        for (String item : items) {
            String[] parts = item.split(";");
            if (parts.length > 0) {
                parts[0] = parts[0].trim(); //content type
                if (RenderableContentType.canonicalValueOf(parts[0]) != null) {
                    AcceptEntry entry = new AcceptEntry();
                    entry.contentType = parts[0];
                    //the second part, if present, is read as the q value
                    int index;
                    if (parts.length > 1 && (index = parts[1].indexOf('=')) >= 0) {
                        String q = parts[1].substring(index + 1).trim();
                        if (q.length() > 0 && isFloatString(q)) {
                            entry.q = Float.parseFloat(q);
                        }
                    }
                    entries.add(entry); 
                }
            }
        }
        return entries;
    }

    /**
     * Accepts only digits with at most one '.', and the '.' may not be the last character. For
     * example, "0.8" and ".5" pass, while "1.", "1.2.3" and "-1" fail. The assignment inside the
     * condition marks the first '.' as seen. The loop keeps going after a failure, but the &=
     * keeps the result false.
     */
    private static boolean isFloatString(String q) {
        boolean result = true;
        int stop = q.length();
        int end = stop - 1;
        boolean sawDecimal = false;
        for (int i = 0; i < stop; i++) {
            char c = q.charAt(i);
            result &= Character.isDigit(c) ||
                           (!sawDecimal && i != end && (sawDecimal = (c == '.')));
        }
        return result;
    }

    /**
     * AcceptEntry - simple ordering class
     */
    private static class AcceptEntry implements Comparable<AcceptEntry> {
        
        String contentType;
        /**
         * Stays 1 when the entry has no usable q value.
         */
        float q = 1;

        //Highest q first, so negative comparison.
        public int compareTo(AcceptEntry o) {
            // The arguments are swapped, so with this.q 0.5 and o.q 1 the result is positive and
            // this entry orders after the other.
            return Float.compare(o.q, this.q);
        }
    }
}
