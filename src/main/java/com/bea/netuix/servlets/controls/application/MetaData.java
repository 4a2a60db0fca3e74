package com.bea.netuix.servlets.controls.application;

/**
 * A simple data object that contains information about other meta data tags.  It includes the name
 * of the meta data tag, the contents of the tag, and the way that search is to be applied, which is
 * a logical 'AND' or logical 'OR' search.
 */
public class MetaData {
    /** When this flag is set, match at least one of the content values (a logical 'OR' search). */
    public static final short ANY = 0;
    /** When this flag is set, match all of the content values (a logical 'AND' search). */
    public static final short ALL = 1;
    /** The reserved name of a keyword meta tag. */
    public static final String KEYWORDS = "keywords";
    /** The reserved name of an author meta tag. */
    public static final String AUTHOR = "author";
    /** The reserved name of a classification meta tag. */
    public static final String ClASSIFICATION = "classification";
    /** The reserved name of a type meta tag. */
    public static final String TYPE = "type";

    public static final String _META_NAME = "_metaName";
    public static final String _META_CONTENT = "_metaContent";
    public static final String _META_CLASS = "_metaClass";

    private String name;
    private String[] contents;
    private short searchType;

    /**
     * Constructs a <code>MetaData</code> with the specified name and given content. The search type
     * defaults to ANY.
     *
     * @param name the <code>name</code> attribute of a meta data tag
     * @param contents the content values of the meta data tag
     */
    public MetaData(String name, String[] contents) {
        this.name = name;
        this.contents = contents;
        this.searchType = ANY;
    }

    /**
     * Constructs a <code>MetaData</code> object with the specified name, the list of content values,
     * and the search type.
     *
     * @param name the "name" attribute of a meta tag
     * @param contents the list of content values to search for
     * @param searchType the type of search to perform for the traversal of books
     */
    public MetaData(String name, String[] contents, short searchType) {
        this.name = name;
        this.contents = contents;
        this.searchType = searchType;
    }

    /**
     * Returns the name of this meta data tag.
     *
     * @return the name of this meta data tag
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of this meta data tag.
     *
     * @param name the name of this meta data tag
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the content of this meta data tag.
     *
     * @param contents the content of this meta data tag
     */
    public void setContents(String[] contents) {
        this.contents = contents;
    }

    /**
     * Return the array of contents of this meta data tag.
     *
     * @return the array of contents
     */
    public String[] getContents() {
        return this.contents;
    }

    /**
     * Return the search type of this meta data tag.
     *
     * @return the search type of this meta data tag
     */
    public short getSearchType() {
        return this.searchType;
    }

    /**
     * Set the search type of this meta data tag. The default search type is of type ANY.
     *
     * @param searchType the search type of this meta data tag
     */
    public void setSearchType(short searchType) {
        this.searchType = searchType;
    }

    /**
     * Determines if the specified meta control has a name and content value that matches this
     * control.
     *
     * @return true if there is a match else false.
     */
    public boolean match(Meta metaControl) {
        // A null metaControl, or a differing name, gives false. this.name must be non-null, or
        // equals throws NullPointerException.
        if (metaControl != null && this.name.equals(metaControl.getName())) {
            String[] controlsContents = metaControl.getContents();

            // ANY returns true at the first value present in both arrays. Empty contents always
            // give false.
            if (searchType == ANY) {
                for (int i = 0; i < contents.length; i++) {
                    for (int j = 0; j < controlsContents.length; j++) {
                        if (contents[i].equals(controlsContents[j])) {
                            return true;
                        }
                    }
                }
            } else if (searchType == ALL) {
                // Each value of this tag found in the control's contents adds one to the count.
                int match = 0;
                for (int i = 0; i < contents.length; i++) {
                    for (int j = 0; j < controlsContents.length; j++) {
                        if (contents[i].equals(controlsContents[j])) {
                            match++;
                            break;
                        }
                    }
                }
                // With empty contents the count is 0 and equals the length, so ALL gives true.
                if (match == contents.length) return true;
            }
        }
        // A search type other than ANY or ALL never matches.
        return false;
    }

    /**
     * Always returns a one-element array whose entry uses the default ANY search. content must be
     * non-null.
     */
    public static MetaData[] createMetaData(String name, String content) {
        // Splits on semicolons, and String.split drops trailing empty strings. For example, "a;b;"
        // gives {"a", "b"}.
        String[] contents = content.split(";");
        MetaData[] metaData = new MetaData[1];
        metaData[0] = new MetaData(name, contents);
        return metaData;
    }
}
