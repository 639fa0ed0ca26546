package androidx.media3.exoplayer.analytics;

/**
 * Shared steps of the value classes' hashCode and toString: folding a field into a running hash
 * (add the field's hash, then multiply) and appending labelled fields to a StringBuilder.
 */
public final class CompositeKeyFormatter {
    private CompositeKeyFormatter() {
    }

    /** (acc + Long.hashCode(value)) * multiplier. */
    public static int hashLong(int acc, int multiplier, long value) {
        return ConcatAndHash.hashStepLong(acc, multiplier, value);
    }

    /** (acc + Integer.hashCode(value)) * multiplier. */
    public static int hashInt(int value, int acc, int multiplier) {
        return ConcatAndHash.hashStepInt(value, acc, multiplier);
    }

    /** prefix + first + firstLabel + second + secondLabel, in a new builder. */
    public static StringBuilder startIntFields(String prefix, int first, int second, String firstLabel, String secondLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(firstLabel);
        builder.append(second);
        builder.append(secondLabel);
        return builder;
    }

    /** Appends first + firstLabel + second + secondLabel. */
    public static void appendIntFields(StringBuilder builder, int first, String firstLabel, int second, String secondLabel) {
        builder.append(first);
        builder.append(firstLabel);
        builder.append(second);
        builder.append(secondLabel);
    }

    /** Appends label + value + nextLabel. */
    public static void appendLongField(long value, String label, String nextLabel, StringBuilder builder) {
        builder.append(label);
        builder.append(value);
        builder.append(nextLabel);
    }
}
