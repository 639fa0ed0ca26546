/*
 * Pairs two byte arrays, keeping the references it is given without copying or checking them.
 */
package app.crypto.key;

public final class RawKeyBytes {
    public final byte[] primaryBytes;
    public final byte[] secondaryBytes;

    public RawKeyBytes(byte[] primary, byte[] secondary) {
        this.primaryBytes = primary;
        this.secondaryBytes = secondary;
    }
}
