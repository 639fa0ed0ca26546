package entitlement;

/**
 * The installation key's public half as the entitlement requests send it: publicKey is the
 * X.509 encoding and keyId its SHA-256, both in unpadded URL-safe Base64.
 */
public final class InstallationIdentity {

    public final String publicKey;
    public final String keyId;

    /** The kind that InstallationKeys passes is read by no caller. */
    public InstallationIdentity(String publicKey, String keyId, int kind) {
        this.publicKey = publicKey;
        this.keyId = keyId;
    }
}
