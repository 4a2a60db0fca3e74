/*
 * Stand-in for an application server's session implementation, which keeps internal attributes
 * apart from the application's. Compile-only: no session here is of this type.
 */
package weblogic.servlet.internal.session;

import javax.servlet.http.HttpSession;

/**
 * A session with a second set of attributes that the application does not see.
 */
public interface SessionInternal extends HttpSession {

    boolean isValid();

    Object getInternalAttribute(String name);

    void setInternalAttribute(String name, Object value);

    void removeInternalAttribute(String name);

    java.util.Enumeration<String> getInternalAttributeNames();
}
