/*
 * Fixes the attribute names for seven mouse event handlers and requires implementers to expose
 * each one as a string property through a get_ and set_ method pair.
 */
package com.bea.netuix.servlets.controls.html;

/**
 * Mouse event handler attributes. Each constant is the attribute name for the getter and setter
 * pair of the same name.
 */
public interface MouseEventAttrs {
	/**
	 * Each value is the lower-case HTML attribute name, and the matching accessor names repeat it
	 * after get_ or set_, e.g. get_onclick and set_onclick for onclick.
	 */
	public static final String ONCLICK_ATTR = "onclick";
	public static final String ONDBLCLICK_ATTR = "ondblclick";
	public static final String ONMOUSEDOWN_ATTR = "onmousedown";
	public static final String ONMOUSEMOVE_ATTR = "onmousemove";
	public static final String ONMOUSEOUT_ATTR = "onmouseout";
	public static final String ONMOUSEOVER_ATTR = "onmouseover";
	public static final String ONMOUSEUP_ATTR = "onmouseup";

	public String get_onclick();

	public void set_onclick( String onclick );

	public String get_ondblclick();

	public void set_ondblclick( String ondblclick );

	public String get_onmousedown();

	public void set_onmousedown( String onmousedown );

	public String get_onmousemove();

	public void set_onmousemove( String onmousemove );

	public String get_onmouseout();

	public void set_onmouseout( String onmouseout );

	public String get_onmouseover();

	public void set_onmouseover( String onmouseover );

	public String get_onmouseup();

	public void set_onmouseup( String onmouseup );

}
