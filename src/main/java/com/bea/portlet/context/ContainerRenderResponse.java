package com.bea.portlet.context;

import java.io.Serializable;

/**
 * What one render of a Java portlet produced: its markup as bytes in the character encoding
 * given here, and the content type and title it set.
 */
public class ContainerRenderResponse implements Serializable {

    /**
     * Every field is a String or a byte array, so a render response can be stored or sent as is.
     */
    private static final long serialVersionUID = 1L;

    private String contentType;
    private String characterEncoding;
    private String title;
    /**
     * Must be decoded with characterEncoding, not the platform default.
     */
    private byte[] markup;

    /**
     * @return the content type the portlet set (without parameters), or null when it set none
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the character encoding of the markup bytes
     */
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    /**
     * @return the title the portlet set while rendering, or null
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getMarkup() {
        // The stored array itself, not a copy.
        return markup;
    }

    public void setMarkup(byte[] markup) {
        this.markup = markup;
    }
}
