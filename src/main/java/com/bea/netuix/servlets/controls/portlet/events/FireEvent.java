package com.bea.netuix.servlets.controls.portlet.events;

/**
 * Marker interface to associate FireEvent objects with FireEventDecorators
 */
public interface FireEvent {
  /**
   * creates a FireEventDecorator capable of handling events
   * @return a FireEventDecorator
   */
  FireEventDecorator createDecorator();
}
