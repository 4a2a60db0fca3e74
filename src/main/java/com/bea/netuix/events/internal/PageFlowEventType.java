/*
 * Type tag for page flow events, created once at class load and kept the sole instance by its
 * private constructor.
 */
package com.bea.netuix.events.internal;

public class PageFlowEventType extends EventType {
    private static PageFlowEventType inst = new PageFlowEventType();

    public static PageFlowEventType getInstance() {
        return inst;
    }

    private PageFlowEventType() {
        super(PageFlowEventType.class);
    }

    @Override
    public String toString() {
        return "PageFlowEventType";
    }

}
