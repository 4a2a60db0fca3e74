/*
 * Stand-in for the application server's security service, which no registry serves. The
 * servlet container has no notion of running as another subject, so runAs runs the action in
 * the caller's own context.
 */
package weblogic.security.service;

import weblogic.security.acl.internal.AuthenticatedSubject;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public final class SecurityServiceManager {
    private SecurityServiceManager() {
    }

    /**
     * Runs the action and returns its result.
     *
     * @param kernelId the caller's proof of being the server
     * @param subject  the identity to run as
     * @throws PrivilegedActionException wrapping a checked exception of the action
     */
    public static Object runAs(AuthenticatedSubject kernelId, AuthenticatedSubject subject,
                               PrivilegedExceptionAction action)
        throws PrivilegedActionException {
        try {
            // Both identities are ignored here; the server's own runAs switches to subject first.
            return action.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PrivilegedActionException(e);
        }
    }
}
