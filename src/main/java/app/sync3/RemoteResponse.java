package app.sync3;

/**
 * The entitlement server's answer to a managed-premium check: the owner it verified, the plan,
 * the signed entitlement ticket, and whether premium is active.
 */
public final class RemoteResponse {
    public final String deviceKey;
    public final String plan;
    /** The entitlement ticket. */
    public final String expiry;
    public final boolean verified;

    public RemoteResponse(String deviceKey, String plan, String expiry, boolean verified) {
        this.deviceKey = deviceKey;
        this.plan = plan;
        this.expiry = expiry;
        this.verified = verified;
    }
}
