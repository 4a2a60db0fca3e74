package com.bea.netuix.servlets.services;

/**
 * Uses every DefaultNetUIxServices behavior unchanged when running on Tomcat.
 */
public class TomcatNetUIxServices extends DefaultNetUIxServices {

}
