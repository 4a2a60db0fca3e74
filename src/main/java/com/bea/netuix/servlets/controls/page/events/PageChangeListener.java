package com.bea.netuix.servlets.controls.page.events;

import com.bea.netuix.nf.events.UIEventListener;

/**
 * PageChangeListener handles PageChangeEvent objects. It is used to make PageChangeEvent objects have a proper UIEvent
 * signature.
 */
public interface PageChangeListener extends UIEventListener {

    /**
     * handleEvent is called when a PageChangeEvent is fired.
     * 
     * @param sourceObject The object that fired the PageChangeEvent.
     * @param event The PageChangEvent object.
     * @return is true if the event was consumed. If it is false, then the event will continue being fired.
     */
    boolean handleEvent(Object sourceObject, PageChangeEvent event);
}
