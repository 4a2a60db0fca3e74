package com.bea.netuix.servlets.controls.application;

/**
 * The text of a Debug control, handed to its included content as a request attribute.
 */
public class DebugInfo {

    /**
     * This is null until setText is called.
     */
    private String text;

    public DebugInfo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
