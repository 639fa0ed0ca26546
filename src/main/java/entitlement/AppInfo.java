/*
 * Holds the claims of a verified entitlement token as final fields that the constructor sets once.
 */
package entitlement;

import java.util.Set;

/** The claims of an entitlement token that passed verification. */
public final class AppInfo {
    public final String installationId;
    public final String publicKeyId;
    public final long issuedAt;
    public final long notBefore;
    public final long expiresAt;
    public final Set<String> capabilities;
    public final String requestNonce;

    /**
     * Each value is stored as given; the capabilities set is kept by reference, so later changes
     * to the caller's set also show here.
     */
    public AppInfo(String installationId, String publicKeyId, long issuedAt, long notBefore, long expiresAt, Set<String> capabilities, String requestNonce) {
        this.installationId = installationId;
        this.publicKeyId = publicKeyId;
        this.issuedAt = issuedAt;
        this.notBefore = notBefore;
        this.expiresAt = expiresAt;
        this.capabilities = capabilities;
        this.requestNonce = requestNonce;
    }
}
