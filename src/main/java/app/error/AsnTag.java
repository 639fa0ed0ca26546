package app.error;

/** An ASN.1 tag: its class bits (0 universal, 64 application, 128 context-specific, 192 private). */
public final class AsnTag {
    public final int tagClass;

    public AsnTag(int tagClass) {
        this.tagClass = tagClass;
    }
}
