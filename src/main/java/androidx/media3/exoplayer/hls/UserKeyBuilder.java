package androidx.media3.exoplayer.hls;

/** Last step of a value class's toString: the final field and the closing text. */
public final class UserKeyBuilder {
    private UserKeyBuilder() {
    }

    public static String appendLongAndFinish(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
