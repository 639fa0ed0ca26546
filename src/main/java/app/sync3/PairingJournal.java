package app.sync3;

/**
 * A premium pairing in progress, as PlaylistLinkStore journals it: the pairing id and secret, the
 * QR payload shown for it, the owner uid once confirmed ("" before), and when it expires.
 */
public final class PairingJournal {
    public final String pairingId;
    public final String pairingSecret;
    public final String qrPayload;
    public final String confirmedOwnerUid;
    public final long expiresAtMillis;

    public PairingJournal(String pairingId, String pairingSecret, String qrPayload,
                          String confirmedOwnerUid, long expiresAtMillis) {
        this.pairingId = pairingId;
        this.pairingSecret = pairingSecret;
        this.qrPayload = qrPayload;
        this.confirmedOwnerUid = confirmedOwnerUid;
        this.expiresAtMillis = expiresAtMillis;
    }
}
