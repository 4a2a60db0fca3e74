/*
 * Collects one render's output in a single in-memory byte buffer and packages it, with the content
 * type, encoding and title, as a ContainerRenderResponse. The encoding is fixed at construction
 * from the container request's preferred response encodings. The portlet may write through a
 * character writer or a raw stream, never both, and both feed the same buffer. Render properties
 * only update the cache control. toContainerResponse is called once the render has finished; it
 * flushes the writer itself, so any text still pending is included.
 */
package com.bea.portlet.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.portlet.CacheControl;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceURL;
import javax.servlet.http.HttpServletResponse;

import com.bea.portlet.context.ContainerRenderResponse;

/**
 * The response of a render: the markup is kept in memory and handed to the portal as bytes in
 * the portal response's character encoding.
 * <p>
 * The portal's page is being written while portlets render, so render properties cannot become
 * HTTP headers; only the cache properties (expiration-cache) are taken.
 */
class RenderResponseImpl extends PortletResponseImpl implements RenderResponse {

    /**
     * Holds all markup written so far, through either the writer or the stream; resetBuffer
     * empties it.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Chosen once, so the writer's encoding and the one reported to the portal match from the
     * start.
     */
    private final String characterEncoding;
    private final CacheControlImpl cacheControl;
    private String contentType;
    private String title;
    /**
     * At most one of writer and outputStream is ever set; each getter refuses once the other
     * exists.
     */
    private PrintWriter writer;
    private OutputStream outputStream;

    RenderResponseImpl(RenderRequestImpl request, HttpServletResponse httpResponse, int expirationCache) {
        super(request, httpResponse);
        List<String> encodings = request.getContainerRequest().getResponseCharacterEncodings();
        // The first listed encoding wins, e.g. ["ISO-8859-1", "UTF-8"] gives ISO-8859-1; an empty
        // list, or a null first entry, falls back to UTF-8.
        String encoding = encodings.isEmpty() ? null : encodings.get(0);
        this.characterEncoding = (encoding == null) ? "UTF-8" : encoding;
        this.cacheControl = new CacheControlImpl(expirationCache);
    }

    /**
     * @return what the render produced
     */
    ContainerRenderResponse toContainerResponse() {
        // The OutputStreamWriter keeps characters until flushed; without this, the last text
        // written would be missing from the bytes.
        if (writer != null) {
            writer.flush();
        }
        ContainerRenderResponse result = new ContainerRenderResponse();
        result.setContentType(contentType);
        result.setCharacterEncoding(characterEncoding);
        result.setTitle(title);
        // toByteArray returns a copy, so later buffer changes do not alter the packaged markup.
        result.setMarkup(buffer.toByteArray());
        return result;
    }

    @Override
    void addProperty(String key, Object value) {
        // Adding is treated as setting, so a second value for a key replaces the first rather than
        // being kept beside it.
        setProperty(key, value);
    }

    @Override
    void setProperty(String key, Object value) {
        // The value is trimmed before parsing, so " 300 " gives 300; a non-numeric string such as
        // "abc" leaves the previous expiration time in place. Keys not matched by any branch are
        // ignored.
        if (EXPIRATION_CACHE.equals(key) && value instanceof String) {
            try {
                cacheControl.setExpirationTime(Integer.parseInt(((String) value).trim()));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        } else if (CACHE_SCOPE.equals(key) && value instanceof String) {
            // Any scope string other than PUBLIC_SCOPE selects private scope.
            cacheControl.setPublicScope(PUBLIC_SCOPE.equals(value));
        } else if (ETAG.equals(key) && value instanceof String) {
            cacheControl.setETag((String) value);
        } else if (USE_CACHED_CONTENT.equals(key)) {
            // Only null versus non-null matters here: any non-null value, even the string "false",
            // sets the flag to true.
            cacheControl.setUseCachedContent(value != null);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The window's buttons come from portlet.xml; the list is not used.
     */
    public void setNextPossiblePortletModes(Collection<PortletMode> portletModes) {
        // The argument is only checked for null; nothing is stored.
        if (portletModes == null) {
            throw new IllegalArgumentException("portletModes is null");
        }
    }

    /**
     * @param type a content type; parameters such as charset are dropped
     */
    public void setContentType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        // Parameters are cut at the first semicolon and the rest is trimmed, so "text/html;
        // charset=UTF-8" becomes "text/html".
        int semi = type.indexOf(';');
        contentType = (semi < 0 ? type : type.substring(0, semi)).trim();
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public PrintWriter getWriter() throws IOException {
        // Calling getWriter after getPortletOutputStream fails; repeated getWriter calls return
        // the same writer.
        if (outputStream != null) {
            throw new IllegalStateException("getPortletOutputStream has been called");
        }
        if (writer == null) {
            try {
                writer = new PrintWriter(new OutputStreamWriter(buffer, characterEncoding));
            } catch (UnsupportedEncodingException e) {
                // Used when the runtime does not support the chosen encoding.
                writer = new PrintWriter(new OutputStreamWriter(buffer, "UTF-8"));
            }
        }
        return writer;
    }

    public OutputStream getPortletOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter has been called");
        }
        if (outputStream == null) {
            // The stream is the buffer itself, so bytes go in unchanged, with no character
            // conversion.
            outputStream = buffer;
        }
        return outputStream;
    }

    public Locale getLocale() {
        return getRequest().getLocale();
    }

    /**
     * The markup is kept whole in memory; the size is not used.
     */
    public void setBufferSize(int size) {
    }

    public int getBufferSize() {
        // Reports how many bytes have been written so far, not a capacity; the value grows with
        // the output.
        return buffer.size();
    }

    public void flushBuffer() throws IOException {
        // Only the writer can hold pending data; bytes from the stream are already in the buffer.
        if (writer != null) {
            writer.flush();
        }
    }

    public void resetBuffer() {
        // Flushing first pushes pending characters into the buffer so that the reset clears them
        // too, instead of letting them appear after it.
        if (writer != null) {
            writer.flush();
        }
        buffer.reset();
    }

    /**
     * Nothing reaches the portal before the render ends.
     */
    public boolean isCommitted() {
        // Because this is always false, reset and resetBuffer are always allowed.
        return false;
    }

    public void reset() {
        // Only the markup is cleared; content type, title and cache settings stay as they were.
        resetBuffer();
    }

    public PortletURL createRenderURL() {
        // The false flag makes a render URL; createActionURL passes true for an action URL.
        return new PortletURLImpl(getRequest(), getUrlRewriter(), false);
    }

    public PortletURL createActionURL() {
        return new PortletURLImpl(getRequest(), getUrlRewriter(), true);
    }

    public ResourceURL createResourceURL() {
        return new ResourceURLImpl(getUrlRewriter());
    }

    /**
     * The same instance is returned each time, so the portlet's changes and those made through
     * setProperty share one state.
     */
    public CacheControl getCacheControl() {
        return cacheControl;
    }
}
