/*
 * Type tag for init events, instantiated once at class load; the private constructor prevents
 * more.
 */
package com.bea.netuix.events.internal;

public class InitEventType extends EventType {
    private static InitEventType inst = new InitEventType();

    public static InitEventType getInstance() {
        return inst;
    }

    private InitEventType() {
        super(InitEventType.class);
    }

    @Override
    public String toString() {
        return "InitEventType";
    }

}
