/*
 * Declares the accesskey and tabindex attribute names and a String get/set pair for each.
 */
package com.bea.netuix.servlets.controls.html;

public interface KeyboardAttrs {
	public static final String ACCESSKEY_ATTR = "accesskey";
	public static final String TABINDEX_ATTR = "tabindex";

	public String getAccesskey();

	public void setAccesskey( String accesskey );

	public String getTabindex();

	public void setTabindex( String tabindex );

}
