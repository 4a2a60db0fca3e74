package com.bea.netuix.nf;

/**
 * Marker interface.
 */
public interface NamingScope {
}
