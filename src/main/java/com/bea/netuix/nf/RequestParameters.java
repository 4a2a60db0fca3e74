/*
 * Declares lookups of request parameters by name: names, single values, value arrays, or all of
 * them as a map.
 */
package com.bea.netuix.nf;

import java.util.Enumeration;
import java.util.Map;

public interface RequestParameters {

	public Enumeration getParameterNames();

	public String[] getParameterValues(String name);

	public String getParameter(String name);

	public Map getParameters();
}
