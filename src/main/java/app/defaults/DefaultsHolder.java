package app.defaults;

/**
 * A kind-numbered value built as {@code new DefaultsHolder(kind, (byte) 0)} and handed to the
 * holders that read its kind; the byte only tells this constructor apart from others.
 */
public class DefaultsHolder {
    public final int kind;

    public DefaultsHolder(int kind, byte unused) {
        this.kind = kind;
    }
}
