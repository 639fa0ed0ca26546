/*
 * Helper that raises a checked GeneralSecurityException carrying the given message; it never
 * returns normally.
 */
package errors;

import java.security.GeneralSecurityException;

public final class SecurityErrors {
    private SecurityErrors() {
    }

    public static void throwGeneralSecurity(String message) throws GeneralSecurityException {
        throw new GeneralSecurityException(message);
    }
}
