package app.sync3;

/**
 * The parsed reply of the deviceAckActivationJob cloud function (EntitlementClient
 * .acknowledgeActivation). Strings are trimmed and never null; managedRevision is at least 1 and
 * managedVisibility is "owner_only" or "visible".
 */
public final class SyncSession {
    public final boolean acknowledged;
    public final String status;
    public final boolean premiumActive;
    /** premium.ownerUid: the account whose managed premium is verified next. */
    public final String ownerUid;
    public final String planId;
    public final String entitlementTicket;
    /** managedPlaylist.ownerUid: used when premium names no owner. */
    public final String managedOwnerUid;
    public final String managedPlaylistId;
    public final long managedRevision;
    public final String managedVisibility;

    public SyncSession(boolean acknowledged, String status, boolean premiumActive, String ownerUid,
                       String planId, String entitlementTicket, String managedOwnerUid,
                       String managedPlaylistId, long managedRevision, String managedVisibility) {
        this.acknowledged = acknowledged;
        this.status = status;
        this.premiumActive = premiumActive;
        this.ownerUid = ownerUid;
        this.planId = planId;
        this.entitlementTicket = entitlementTicket;
        this.managedOwnerUid = managedOwnerUid;
        this.managedPlaylistId = managedPlaylistId;
        this.managedRevision = managedRevision;
        this.managedVisibility = managedVisibility;
    }
}
