package com.bea.netuix.servlets.controls.application.laf;

/**
 * The NamedButton to represent other buttons.
 */
public class OtherButtons extends NamedButton {

    /**
     * The Button name
     */
    public static final String NAME = "wlp-otherbuttons";

    /**
     * Creates an OtherButtons instance
     */
    public OtherButtons() {
        super();
    }

   public String getName() {
      // A fixed name shared by every instance.
      return NAME;
   }
}
