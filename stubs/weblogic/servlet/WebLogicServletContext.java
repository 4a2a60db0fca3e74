/*
 * Stand-in for an application server's own servlet context type, which adds a lookup of all
 * resources at a path. Compile-only: no context here is of this type.
 */
package weblogic.servlet;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * A servlet context that can list every resource found at a path.
 */
public interface WebLogicServletContext extends ServletContext {

    URL[] getResources(String path) throws IOException;
}
