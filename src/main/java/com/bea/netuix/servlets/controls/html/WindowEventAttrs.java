package com.bea.netuix.servlets.controls.html;

public interface WindowEventAttrs {

    /**
     * These are the attribute names behind the get_onload/set_onload and get_onunload/set_onunload
     * accessors below.
     */
    public static final String ONLOAD_ATTR = "onload";
    public static final String ONUNLOAD_ATTR = "onunload";

    //--Accessors

    /**
     * document onload client event
     */
    public String get_onload();
    public void set_onload(String val);

    /**
     * document onunload client event
     */
    public String get_onunload();
    public void set_onunload(String val);

}
