/*
 * Type tag for look-and-feel reinit events. It is created once at class load, and its private
 * constructor keeps it the only instance.
 */
package com.bea.netuix.events.internal;

public class LookAndFeelReinitEventType extends EventType {
    private static LookAndFeelReinitEventType inst = new LookAndFeelReinitEventType();

    public static LookAndFeelReinitEventType getInstance() {
        return inst;
    }

     private LookAndFeelReinitEventType() {
        super(LookAndFeelReinitEventType.class);
    }

    @Override
    public String toString() {
        return "LookAndFeelReinitEventType";
    }

}
