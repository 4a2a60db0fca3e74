package com.bea.netuix.events;

/**
 * This interface represents the reinit of the look&feel
 */
public interface LookAndFeelReinitEvent extends Event {

}
