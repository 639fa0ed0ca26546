package app.privavia.sync;

/** The proxy's answer on the sync feature: whether it is on, whether the account is premium, and whether it carries a timestamp. */
public final class FeatureStatus {
    public final boolean enabled;
    public final boolean premium;
    public final boolean hasTimestamp;

    public FeatureStatus(boolean enabled, boolean premium, boolean hasTimestamp) {
        this.enabled = enabled;
        this.premium = premium;
        this.hasTimestamp = hasTimestamp;
    }
}
