package com.bea.netuix.servlets.controls.util;

import com.bea.p13n.util.debug.Debug;

import javax.servlet.ServletContext;

public class SearchUtil
	{
    private static Debug debug = Debug.getInstance(SearchUtil.class);

	private SearchUtil() {}
	
	/**
	* Splits a comma separated path string.
	*/
	@Deprecated
	public static String[] parsePathString(String paths)
		{
                // Splits on a comma followed by at most one space. "a, b,c" gives {"a","b","c"},
                // while "a,  b" keeps " b".
                String regex = ",( )?";

		String[] pathArray = paths.split(regex);
		return pathArray;
	}

	/**
	* Searches for the resources from bottom up.
	* @param startPath  path from which to start the search
	* @returns the path where the resource was found, or null
	*/
	public static String searchUpward(String startPath, ServletContext context, boolean isJsp)
                {
		String result = null;
		if (debug.ON) debug.out("Searching for resource at " + startPath);
		// Stops at the first hit. moveUpPath returns null once fewer than two slashes remain,
		// which ends the loop. "/a/b/x.jsp" is tried, then "/a/x.jsp", then "/x.jsp".
		while (startPath != null){
			if (SearchPathHelper.resourceExists(startPath, context, isJsp)){
                                    result = startPath;
                                    break;
			} else {
				if (debug.ON) debug.out("Could not find resource at " + startPath + "; moving up a level");
				startPath = ConfigUtil.moveUpPath(startPath);
			}
		}
		return result;
	}
	
	
	/**
	* Look for resource in each of the directories.
	* @param resourceName the name to look for.
	* @returns the path where the resource was found, or null
	*/
	public static String searchPaths(String resourceName, String[] directories, ServletContext context, boolean isJsp)
	{
		assert directories != null;
		String result = null;
		String path;

		if (debug.ON) debug.out("Searching for resource " + resourceName);
		// Directories are tried in array order and the first hit wins; an empty array yields null.
		// A null entry makes combinePaths return resourceName unchanged.
		for (int i = 0; i < directories.length; i++)
		{
               		path = ConfigUtil.combinePaths(directories[i], resourceName);
               		if (SearchPathHelper.resourceExists(path, context, isJsp)){
				result = path;
				break;
			}else{
				if (debug.ON) debug.out("Could not find resource at " + path + "; moving to the next directory");

			}
		}
		return result;
	}
}
