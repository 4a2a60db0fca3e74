/*
 * Reports changes to the set of file paths under the web application's real root by rescanning the
 * directory tree and comparing the result with the previous scan. The constructor records a
 * baseline. Each haveFilesChanged call replaces the baseline with its own scan, so the next call
 * compares against the latest one. Only paths are tracked, so a file whose content changes but
 * keeps its name is not reported. Directories whose path contains WEB-INF or META-INF are not
 * walked.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.IFilesystemChangeDetector;
import com.bea.netuix.servlets.util.LoadAllWebAppPaths;
import java.util.Stack;
import com.bea.p13n.util.debug.Debug;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

public class SimpleFilesystemChangeDetector
    implements IFilesystemChangeDetector {
  private static final Debug debug = LoadAllWebAppPaths.reloadDebug;

  ServletContext context;

  /**
   * Paths relative to the root with "/" separators, for example "/index.jsp".
   */
  HashSet<String> savedResources;

  protected static final String SLASH = "/";

  public SimpleFilesystemChangeDetector(ServletContext context) {
    this.context = context;
    savedResources = new HashSet<String>();
    loadResourcesFS(savedResources, SLASH);
  }

  @Override
  public boolean haveFilesChanged() {
    HashSet<String> resourcesThen = savedResources;
    HashSet<String> resourcesNow = new HashSet<String>();
    boolean haveFiles = loadResourcesFS(resourcesNow, SLASH);
    // The baseline is replaced even when the scan fails. The empty set then becomes the baseline,
    // so once the root resolves again every file counts as new and the next call returns true.
    savedResources = resourcesNow;
    // When the container cannot map "/" to a real directory, no change is reported.
    if (!haveFiles)
      return false;
    // now we can compare. If the website content has changed, return true
    boolean noResourcesRemoved = resourcesNow.containsAll(resourcesThen);
    if (noResourcesRemoved && (resourcesNow.size() == resourcesThen.size()))
      return false;
    else {
      if (debug.ON) {
        debug.out("Baseline size: " + resourcesThen.size() + "  current size:  "
            + resourcesNow.size());
        // Only the first baseline resource missing from the new scan is logged; additions are not
        // listed.
        if (debug.isDebugOnDynamic()) {
          for (String resource : resourcesThen) {
            if (resourcesNow.contains(resource)) {
              // do nothing
            } else {
              debug.out("Here is a resource that was not picked up in currentResources: "
                  + resource);
              break;
            }
          } // for
        } // debugOnDynamic
      } // debug
      return true;
    }
  } // haveFilesChanged

  private boolean loadResourcesFS(Set<String> resources, String path) {
    Stack<String> dirStack = new Stack();
    String slashDir = context.getRealPath(path);
    if (slashDir == null)
      return false;
    // With a real path that ends in a separator, such as "/srv/app/" (9 characters), the start is
    // 8, so "/srv/app/a.jsp" becomes "/a.jsp", keeping the leading slash.
    int substringStart = slashDir.length() - 1;
    dirStack.push(slashDir);
    // Depth-first walk with an explicit stack instead of recursion.
    while (!dirStack.isEmpty()) {
      String currentDir = (String) dirStack.pop();
      File d = new File(currentDir);
      File children[] = d.listFiles();
      // listFiles returns null for an unreadable or non-directory path; such entries add nothing.
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          File curFile = children[i];
          if (curFile.isDirectory()) {
            String dirName = curFile.getPath();
            // A substring test on the full path, so any directory whose path contains either name
            // is skipped. If the root path itself contains one of them, every subdirectory is
            // skipped.
            if (!dirName.contains("WEB-INF") && !dirName.contains("META-INF"))
              dirStack.push(dirName);
          } else {
            String currentPath = curFile.getPath();
            // remove the base bit
            currentPath = currentPath.substring(substringStart);
            // convert all the '\' to '/' to accommodate Windows
            currentPath = currentPath.replace('\\', '/');
            resources.add(currentPath);
          }
        }
      }
    }
    return true;
  }
}
