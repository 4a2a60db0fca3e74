/*
 * A single static concurrent map from AttributesKey to AttributeMap holds all application-scope
 * portal attributes.
 */
package com.bea.netuix.servlets.attributes;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holder for application scoped attributes
 */
public class ApplicationAttributes {

  public static ConcurrentHashMap<AttributesKey, AttributeMap> map = new ConcurrentHashMap<AttributesKey, AttributeMap>();
}
