package com.bea.netuix.servlets.extension;

/**
 * The book a page extension adds to a placeholder: the URI of the file (e.g. a .book file) that
 * holds it.
 */
public class BookExtensionContent {
    /**
     * This is set once in the constructor, and there is no setter.
     */
    private String contentUri;

    public BookExtensionContent(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUri() {
        return contentUri;
    }
}
