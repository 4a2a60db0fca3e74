/*
 * Stand-in for the application server's privileged security actions, which no registry
 * serves.
 */
package weblogic.security.service;

import weblogic.security.acl.internal.AuthenticatedSubject;

import java.security.PrivilegedAction;

/**
 * Actions run through AccessController.doPrivileged.
 */
public final class PrivilegedActions {
    private PrivilegedActions() {
    }

    /**
     * An action whose result is the server's own identity.
     */
    public static PrivilegedAction<AuthenticatedSubject> getKernelIdentityAction() {
        return new PrivilegedAction<AuthenticatedSubject>() {
            public AuthenticatedSubject run() {
                return AuthenticatedSubject.KERNEL;
            }
        };
    }
}
