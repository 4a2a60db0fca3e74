/*
 * Declares the dir and lang attribute names and their accessors, which Head and Html implement
 * with plain fields.
 */
package com.bea.netuix.servlets.controls.html;

public interface I18NAttrs {

    // attributes
    public static final String DIR_ATTR = "dir";
    public static final String LANG_ATTR = "lang";

    /** attributes getter + setter */
    public String getLang();

    public void setLang(String lang);

    public String getDir();

    public void setDir(String dir);
}
