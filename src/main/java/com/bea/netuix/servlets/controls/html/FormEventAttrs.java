package com.bea.netuix.servlets.controls.html;

/**
 * Attribute names for form event handlers. Each constant has a matching accessor pair below.
 */
public interface FormEventAttrs {

    /**
     * The onchange event occurs when the control loses user focus after its value has been changed.
     */
    public static final String ONCHANGE_ATTR = "onchange";

    /**
     * The onsubmit event occurs when a form is submitted.
     */
    public static final String ONSUBMIT_ATTR = "onsubmit";

    /**
     * The onreset event occurs when a form is reset.
     */
    public static final String ONRESET_ATTR = "onreset";

    /**
     * The onselect event occurs when a user selects some text in a text field.
     */
    public static final String ONSELECT_ATTR = "onselect";

    /**
     * The onblur event occurs when a control loses input focus.
     */
    public static final String ONBLUR_ATTR = "onblur";

    /**
     * The onfocus event occurs when a control receives input focus.
     */
    public static final String ONFOCUS_ATTR = "onfocus";

    /**
     * Accessors carry an underscore before the attribute name; for example, get_onchange and
     * set_onchange pair with ONCHANGE_ATTR.
     */
    public String get_onchange();

    public void set_onchange(String onchange);

    public String get_onsubmit();

    public void set_onsubmit(String onsubmit);

    public String get_onreset();

    public void set_onreset(String onreset);

    public String get_onselect();

    public void set_onselect(String onselect);

    public String get_onblur();

    public void set_onblur(String onblur);

    public String get_onfocus();

    public void set_onfocus(String onfocus);


}
