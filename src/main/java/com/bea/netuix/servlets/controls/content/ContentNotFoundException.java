/*
 * Checked exception carrying a message plus the page name given at construction.
 */
package com.bea.netuix.servlets.controls.content;

public class ContentNotFoundException extends Exception
{
    String page = null;
    public ContentNotFoundException(String page, String msg)
    {
	super(msg);
        this.page = page;
    }

}
