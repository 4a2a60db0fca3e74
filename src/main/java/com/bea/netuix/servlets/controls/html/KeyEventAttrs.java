/*
 * Declares the three keyboard event attribute names and a get/set pair holding the script text for
 * each.
 */
package com.bea.netuix.servlets.controls.html;

public interface KeyEventAttrs {
	public static final String ONKEYDOWN_ATTR = "onkeydown";
	public static final String ONKEYPRESS_ATTR = "onkeypress";
	public static final String ONKEYUP_ATTR = "onkeyup";

	public String get_onkeydown();

	public void set_onkeydown( String onkeydown );

	public String get_onkeypress();

	public void set_onkeypress( String onkeypress );

	public String get_onkeyup();

	public void set_onkeyup( String onkeyup );

}
