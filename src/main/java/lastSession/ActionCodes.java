package lastSession;

/**
 * Shared helpers for the app's int-coded choices and for building keys, URLs and SQL.
 *
 * <p>Choice values (focus modes, window sizes, scopes, action and outcome codes ...) are stored as
 * ints numbered from 1, with 0 meaning "no value". The ordinal helpers turn such a value into its
 * 0-based position (for switches, choice-list selection and bit masks); a 0 value has no position
 * and throws NullPointerException, as reading the ordinal of a missing choice would. The value
 * helpers list every value of a choice kind with n entries: 1, 2, ..., n.
 *
 * <p>The builder helpers start a StringBuilder from a first part and a separator so callers can
 * append the rest; concat and combine return the joined String directly.
 */
public final class ActionCodes {

    private ActionCodes() {
    }

    /** 0-based position of a choice value (value 1 is position 0). */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("no choice value");
        }
        return value - 1;
    }

    /** Position of a code, see {@link #ordinal(int)}. */
    public static int ordinalOf(int code) {
        return ordinal(code);
    }

    /** Position of an outcome code, see {@link #ordinal(int)}. */
    public static int classify(int outcome) {
        return ordinal(outcome);
    }

    /** Position of an error code, see {@link #ordinal(int)}. */
    public static int indexOf(int code) {
        return ordinal(code);
    }

    /** Position of an action kind, see {@link #ordinal(int)}. */
    public static int kindOf(int code) {
        return ordinal(code);
    }

    /** Position of a severity code, see {@link #ordinal(int)}. */
    public static int severityOf(int code) {
        return ordinal(code);
    }

    /** Position of a phase, see {@link #ordinal(int)}. */
    public static int phaseOf(int phase) {
        return ordinal(phase);
    }

    /** Position of a stage; later stages rank higher. */
    public static int rank(int stage) {
        return ordinal(stage);
    }

    /** Position of a result code, see {@link #ordinal(int)}. */
    public static int resolve(int result) {
        return ordinal(result);
    }

    /** Every value of a choice kind with {@code count} entries, in order: 1 .. count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Same as {@link #values(int)}. */
    public static int[] ordinals(int count) {
        return values(count);
    }

    /** Same as {@link #values(int)}, for the choices of a settings list. */
    public static int[] getChoiceValues(int count) {
        return values(count);
    }

    /** Same as {@link #values(int)}, for the ids of a set of lists. */
    public static int[] getIds(int count) {
        return values(count);
    }

    /** Same as {@link #values(int)}, for sync scopes. */
    public static int[] scopeCodes(int count) {
        return values(count);
    }

    /** {@code first + second}. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** {@code first + second}. */
    public static String combine(String first, String second) {
        return first + second;
    }

    /** A builder holding {@code text}. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding {@code text}. */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding {@code text}. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding {@code first} followed by {@code second}. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** A builder holding a request URL, ready for query parameters to be appended. */
    public static StringBuilder buildBaseUrl(String url) {
        return new StringBuilder(url);
    }

    /** A builder holding {@code prefix} and a separator. */
    public static StringBuilder startBuilder(Object prefix, String separator) {
        return new StringBuilder().append(prefix).append(separator);
    }

    /** A builder holding a key type and a separator. */
    public static StringBuilder keyPrefix(Object type, String separator) {
        return new StringBuilder().append(type).append(separator);
    }

    /** A builder holding a key type and a separator. */
    public static StringBuilder buildPrefix(Object type, String separator) {
        return new StringBuilder().append(type).append(separator);
    }

    /** A builder holding {@code text} and a suffix. */
    public static StringBuilder appendSuffix(Object text, String suffix) {
        return new StringBuilder().append(text).append(suffix);
    }

    /** A builder holding a SQL condition and the joiner for the next one (" AND "). */
    public static StringBuilder joinConditions(Object sql, String joiner) {
        return new StringBuilder().append(sql).append(joiner);
    }
}
