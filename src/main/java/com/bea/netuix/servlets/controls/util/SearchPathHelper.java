package com.bea.netuix.servlets.controls.util;

import com.bea.netuix.servlets.util.WebAppPaths;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 * Existence checks for web-app resources; the class is not instantiable.
 */
public class SearchPathHelper  {

	private SearchPathHelper() {	}
	
	/**
	 * Returns true if this resource exists, false otherwise. 
	 * If the resource is a jsp file and is not found among the web app paths,
	 * a named dispatcher for it is looked up instead.
	 * 
	 * @param path The resource to look for.
	 */
	public static boolean resourceExists(String path, ServletContext context, boolean isJsp){
		boolean result = false;
		WebAppPaths resources = WebAppPaths.Factory.getInstance(context);
		if (resources.resourceExists(path)) {
			result = true;
		} else if (isJsp){
			// Only JSPs fall back to a named dispatcher, so a JSP registered under that servlet
			// name counts as present without a file in the web-app paths.
			RequestDispatcher rd = context.getNamedDispatcher(path);
			result = (rd != null);
		}
		return result;
	}
}
