/*
 * Stand-in for the application server's authenticated subject, which no registry serves. On
 * this host there is one such subject, the server's own (kernel) identity.
 */
package weblogic.security.acl.internal;

/**
 * An identity code runs as.
 */
public final class AuthenticatedSubject {
    /**
     * The server's own identity, handed out by PrivilegedActions.getKernelIdentityAction().
     */
    public static final AuthenticatedSubject KERNEL = new AuthenticatedSubject("<kernel>");

    private final String name;

    private AuthenticatedSubject(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
