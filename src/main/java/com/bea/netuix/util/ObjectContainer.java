package com.bea.netuix.util;

/**
 * Holds one object, so that it can be handed to code that fills it in later.
 */
public class ObjectContainer {
    /**
     * Not synchronized; handing the container between threads needs ordering from outside.
     */
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
