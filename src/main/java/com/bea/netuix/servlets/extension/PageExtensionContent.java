package com.bea.netuix.servlets.extension;

/**
 * The page a book extension adds: the URI of the file (e.g. a .page file) that holds it.
 */
public class PageExtensionContent {
    /**
     * This is set once in the constructor, and there is no setter.
     */
    private String contentUri;

    public PageExtensionContent(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUri() {
        return contentUri;
    }
}
