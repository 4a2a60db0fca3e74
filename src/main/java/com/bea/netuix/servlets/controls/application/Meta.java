package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.nf.UIControlData;

import java.util.regex.Pattern;

/**
 * A meta data entry of a window: a name and a content holding one or more values joined by a
 * separator (";" unless set). Desktops look windows up by these entries (see MetaData).
 */
public class Meta extends UIControlData {

    /**
     * The separator used when none is set.
     */
    public static final String DEFAULT_SEPARATOR = ";";

    /**
     * One empty array is shared by all instances, since a zero-length array has no elements that
     * could change.
     */
    private static final String[] NO_CONTENTS = new String[0];

    private String name;
    private String content;
    /**
     * This is kept if setSeparator is never called.
     */
    private String separator = DEFAULT_SEPARATOR;

    public Meta() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param content the values joined by the separator, e.g. "news;sports"
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param separator the literal text between values of the content
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * Splits the content at each separator. Trailing empty values are dropped, so "a;b;" gives
     * {"a", "b"}, as MetaData.createMetaData does.
     *
     * @return the content values; empty, never null, when no content is set
     */
    public String[] getContents() {
        if (content == null) {
            return NO_CONTENTS;
        }
        if (separator == null || separator.length() == 0) {
            // An empty separator would split between every character, and a null one cannot be
            // quoted. In both cases the whole content becomes a single value.
            return new String[] {content};
        }
        // Pattern.quote makes the separator literal, so "a.b" with separator "." gives {"a", "b"}.
        // Leading empty values are kept: ";a" gives {"", "a"}. An empty content gives {""}.
        return content.split(Pattern.quote(separator));
    }
}
