package androidx.media3.exoplayer.analytics;

import androidx.annotation.Nullable;
import java.util.List;

/**
 * String-building and hash-step helpers shared by many call sites. Each method builds exactly
 * the text its callers read: the pieces in the order the call names them.
 */
public final class ConcatAndHash {
    private ConcatAndHash() {
    }

    /** One step of a data-class hash: {@code (hash + Integer.hashCode(value)) * multiplier}. */
    public static int hashStepInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /** One step of a data-class hash: {@code (hash + Long.hashCode(value)) * multiplier}. */
    public static int hashStepLong(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** The element {@code fromEnd} places from the end: 1 gives the last one. */
    public static Object elementFromEnd(int fromEnd, @Nullable List list) {
        return list.get(list.size() - fromEnd);
    }

    /** {@code a + separator + b}. */
    public static String join(@Nullable Object a, @Nullable String separator, @Nullable Object b) {
        return String.valueOf(a) + separator + b;
    }

    /** {@code prefix + value + suffix}. */
    public static String wrap(long value, @Nullable String prefix, @Nullable String suffix) {
        return prefix + value + suffix;
    }

    public static String wrap(@Nullable Object value, @Nullable String prefix, @Nullable String suffix) {
        return prefix + value + suffix;
    }

    /** {@code prefix + value + separator + tail}. */
    public static String wrapWithTail(long value, @Nullable String prefix, @Nullable String separator, @Nullable Object tail) {
        return prefix + value + separator + tail;
    }

    /** Appends {@code prefix}, {@code value} and {@code suffix} to {@code builder}; returns its text. */
    public static String appendWrappedAndBuild(long value, @Nullable String prefix, @Nullable String suffix, StringBuilder builder) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** The five pieces joined in order. */
    public static String concat(@Nullable String a, @Nullable Object b, @Nullable String c, @Nullable Object d, @Nullable String e) {
        return a + b + c + d + e;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String appendAndBuild(StringBuilder builder, int value, @Nullable String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, @Nullable Object value, @Nullable String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends {@code text} and {@code last} to {@code builder} and returns its text. */
    public static String appendAndBuild(StringBuilder builder, @Nullable String text, char last) {
        builder.append(text);
        builder.append(last);
        return builder.toString();
    }

    /** A builder holding {@code prefix + first + middle + second}, for the caller to go on appending. */
    public static StringBuilder startBuilderPair(int first, @Nullable String prefix, @Nullable String middle, long second) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        return builder;
    }

    public static StringBuilder startBuilderPair(int first, @Nullable String prefix, @Nullable String middle, @Nullable Object second) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        return builder;
    }

    /** A builder holding {@code prefix + first + separator1 + second + separator2}. */
    public static StringBuilder startBuilderTwoInts(@Nullable String prefix, int first, int second, @Nullable String separator1, @Nullable String separator2) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(separator1);
        builder.append(second);
        builder.append(separator2);
        return builder;
    }

    /** Appends {@code prefix}, {@code value} and {@code suffix} to {@code builder}. */
    public static void appendWrapped(long value, @Nullable String prefix, @Nullable String suffix, StringBuilder builder) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    public static void appendWrapped(@Nullable Object value, @Nullable String prefix, @Nullable String suffix, StringBuilder builder) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    /** Appends the four pieces to {@code builder}. */
    public static void appendFour(StringBuilder builder, @Nullable Object a, @Nullable Object b, @Nullable Object c, @Nullable Object d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    /**
     * The label of a My Wave match mode (MyWaveUtils.getMatchMode: 1 TMDB id then title, 2 TMDB id
     * only, 3 title always); any other code reads as mode 1.
     */
    public static int matchModeLabel(int matchMode) {
        switch (matchMode) {
            case 2:
                return com.albevo.wavetvplayer.R.string.my_wave_match_id_only;
            case 3:
                return com.albevo.wavetvplayer.R.string.my_wave_match_title_always;
            default:
                return com.albevo.wavetvplayer.R.string.my_wave_match_id_then_title;
        }
    }

    /** The name of a My Wave match mode in cache keys: "ID_THEN_TITLE", "ID_ONLY", "TITLE", as {@link #matchModeLabel(int)} reads codes. */
    public static String matchModeKey(int matchMode) {
        switch (matchMode) {
            case 2:
                return "ID_ONLY";
            case 3:
                return "TITLE";
            default:
                return "ID_THEN_TITLE";
        }
    }
}
