package com.bea.netuix.servlets.controls.util;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.p13n.util.debug.Debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for joining and walking up web-app paths. Combined results are memoized in a map
 * shared by the whole process.
 */
public class ConfigUtil {

	// create a debugger
	protected static Debug debug = Debug.getInstance(ConfigUtil.class);

    private final static INetUIxExceptionTextFormatter formatter =
        NetUIxExceptionTextFormatterFactory.getFormatter();

	// Need a hash map of full path keys pointing at full combined paths
	private static Map combinedPathsCache = new ConcurrentHashMap();
	
	// This class is utility and thus cannot be instantiated
	private ConfigUtil(){}
	
	// takes in the specified path2 which is concatenated onto the end of path1, 
	// default to true so slash is added if it does no exist already.
	public static String combinePaths(String path1, String path2){
		return combinePaths(path1, path2, true);
	}
	
	public static String combinePaths(String path1, String path2, boolean prependSlash){
		return getCombinedPaths(path1, path2, prependSlash);
	}
	
	/**
	 * Combines paths.  If path2 is relative or absolute, will do the right thing instead
	 * of just appending it.
	 * 
	 * @param webAppName - web app base name, starts with a '/'
	 * @param path1 - first path, relative to webAppName
	 * @param path2 - second path, may be relative or absolute
	 * 
	 * @return combined path
	 */
	public static String combinePaths(String webAppName, String path1, String path2) {
		assert webAppName != null;
		StringBuilder buf = new StringBuilder(webAppName);
		buf.append(combinePaths(path1, path2));			
		return buf.toString();
        }

	/**
	 * Gets the full path combining the partial ones.  Will return a combined path address of the form /path1/path2.
	 */
	private static String getCombinedPaths(String path1, String path2, boolean prependSlash){
		if (debug.ON) debug.out("Combining paths " + path1 + " and " + path2);
		
		// If one of the paths is null, just return the other one
		if (path1 == null) return path2;
		if (path2 == null) return path1;

		// Check to see if we should use the cached value.
		PathKey key = new PathKey(path1, path2);
		String combinedPath= (String)combinedPathsCache.get(key);
		if (combinedPath == null){
			String originalPath2 = path2;
			// to take care of null relative path
			if (path2.equals(".")) {
				// "." leaves path1 exactly as given; no leading slash is added even when
				// prependSlash is set.
				combinedPath = path1;
			}
			else {
				// take care of relative paths ('..')
				if (path2.startsWith("./") || path2.startsWith("../") || path2.equals(".") || path2.equals("..")){
					String originalPath1 = path1;
					if (path1.endsWith("/"))
						path1 = path1.substring(0, path1.length()-1);
					// Each pass strips one leading "./" or "../" from path2, and for ".." also
					// drops the last segment of path1. For example, "/a/b/" with "../c" gives
					// path1 "/a" and path2 "c", so the result is "/a/c".
					while (path2.startsWith("./") || path2.startsWith("../") || path2.equals(".") || path2.equals("..")){
						if (path2.startsWith("./")) path2 = path2.substring(2);
						else if (path2.equals(".")) path2 = "";
						else {
							int truncate = 3;
							if (path2.equals("..")) truncate = 2;
							path2 = path2.substring(truncate);
							int lastSlash = path1.lastIndexOf("/");
							if (lastSlash < 0) {
								// No more levels to move up: an empty path1 cannot be
								// moved above, otherwise the remaining path1 is dropped.
								
								if (path1.length() == 0)
								{
									// For example, "/a" with "../../x": the first ".." reduces
									// path1 to "" and the second reaches this throw.
									throw new RuntimeException(formatter
											.configUtilException(originalPath1,
													originalPath2));
								}
								else
									path1 = "";
								// For example, "a" with "../x": path1 becomes "" and the loop
								// ends, so the result is "/x" when prependSlash is set.
								break;
                                                        }
                                                        path1 = path1.substring(0, lastSlash);
                                                }
                                        }
                                }
		
				StringBuilder buf = new StringBuilder();
				// With prependSlash false and a relative path1, the result stays relative.
				if (!path1.startsWith("/") && prependSlash) buf.append("/");
				buf.append(path1);
				// Note: we don't append a "/" if path2 begins with a "/" - 
				// ie, if it's an absolute path
				if ((path1.length() > 0 &&
				    !path1.endsWith("/")) && 
				    !path2.startsWith("/") &&
				    path2.length() > 0)
					buf.append("/");
				// An absolute path2 is appended, not substituted: "/a" with "/b" gives "/a/b".
				buf.append(path2);
				
				// For example, "" with "./" and prependSlash false would otherwise produce an
				// empty string.
				if (buf.length() == 0)
					buf.append("/");
				
				combinedPath = buf.toString();
			}
			// Stored under the caller's original pair, so repeating the same inputs skips
			// resolution.
			combinedPathsCache.put(key, combinedPath);
		}
		if (debug.ON) debug.out("\tCombined path is " + combinedPath);
		return combinedPath;
	}
	
	/**
	 * This static method will move one level up into the file hierarchy in the web app.
	 * For example: 
	 * inputURI: /C_auction/posto/index.jsp
	 * would return: /C_auction/index.jsp
	 * inputURI: /C_blahdeblah
	 * would return: null 
	 * @param path the path to move up
	 * @return the moved up path, or null if there is no level to move up
	 */
	public static String moveUpPath(String path)
	{
	    String theNewPath = null;
	    
	    // At least two slashes are needed. "/a/b/c.jsp" gives "/a/c.jsp", "/a/c.jsp" gives
	    // "/c.jsp", and "/c.jsp" or a path with no slash gives null.
	    int last_index = path.lastIndexOf("/");
	    int second_to_last_index = path.lastIndexOf("/", last_index - 1);
	    if (last_index >= 0 && second_to_last_index >= 0)
	    {
	        // remove the last directory:  /directory_two/directory_one/<file>.jsp   => /directory_two/<file>.jsp
		    theNewPath = path.substring(0, second_to_last_index) + path.substring(last_index);
	    }
	    
	    
	    return theNewPath;
	}
	
	/**
	* This static method will take a path, for example: /userview/../navigationtest
	* and resolve the relative path and /../ reference. 
	* In the above example, the returned value would be: 
	* /navigationtest
	* @param relativePath the path to resolve
	* @return resolved path
	*/
	public static String resolveRelativeRefs(String relativePath) 
	{
	    String path1 = null;
	    String path2 = null;
	    
	    // Each pass splits just after the slash of the first "/.." and lets combinePaths resolve
	    // the "..". For example, "/userview/../navigationtest" splits into "/userview/" and
	    // "../navigationtest", which gives "/navigationtest".
	    while (relativePath.contains("/.."))
	    {
	        path1 = relativePath.substring(0, relativePath.indexOf("/..")+1);
	        path2 = relativePath.substring(relativePath.indexOf("/..")+1);
		relativePath = ConfigUtil.combinePaths(path1, path2);
	    }
	    
	    return relativePath;
	}
	/**
	 * Cache key for combinePaths. Both parts must be non-null, because equals and hashCode
	 * dereference them.
	 */
	private static class PathKey {
		private String path1;
		private String path2;
		
		public PathKey(String p1, String p2){
			path1 = p1;
			path2 = p2;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof PathKey)) return false;

			final PathKey pathKey = (PathKey) o;

			if (!path1.equals(pathKey.path1)) return false;
			if (!path2.equals(pathKey.path2)) return false;

			return true;
		}

		public int hashCode() {
			int result;
			result = path1.hashCode();
			result = 29 * result + path2.hashCode();
			return result;
		}
	}
}
