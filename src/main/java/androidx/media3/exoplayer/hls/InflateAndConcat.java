package androidx.media3.exoplayer.hls;

import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflate and string-building helpers shared by many call sites. Each method builds exactly the
 * text its callers read: the pieces in the order the call names them.
 */
public final class InflateAndConcat {
    private InflateAndConcat() {
    }

    /** Inflates {@code layoutRes} with the inflater of {@code parent}'s context into {@code root}. */
    public static View inflate(@Nullable View parent, int layoutRes, @Nullable ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /** {@code first + a + second + b}, e.g. "endIndex < beginIndex: 5 < 0". */
    public static String joinLabeled(int a, int b, @Nullable String first, @Nullable String second) {
        return first + a + second + b;
    }

    /** {@code prefix + value + suffix}. */
    public static String wrap(int value, @Nullable String prefix, @Nullable String suffix) {
        return prefix + value + suffix;
    }

    /** {@code value + suffix}. */
    public static String withSuffix(long value, @Nullable String suffix) {
        return value + suffix;
    }

    public static String withSuffix(@Nullable Object value, @Nullable String suffix) {
        return value + suffix;
    }

    /** {@code prefix + value}. */
    public static String withPrefix(@Nullable Object value, @Nullable String prefix) {
        return prefix + value;
    }

    /** {@code prefix + value}. */
    public static String concat(@Nullable String prefix, long value) {
        return prefix + value;
    }

    public static String concat(@Nullable String prefix, @Nullable Object value) {
        return prefix + value;
    }

    /** {@code prefix + value + suffix}. */
    public static String surround(@Nullable String prefix, @Nullable Object value, @Nullable String suffix) {
        return prefix + value + suffix;
    }

    /** {@code a + b + c}. */
    public static String concat(@Nullable Object a, @Nullable Object b, @Nullable Object c) {
        return String.valueOf(a) + b + c;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String appendAndBuild(StringBuilder builder, long value, @Nullable String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, @Nullable Object value, @Nullable String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends {@code a} and {@code b} to {@code builder} and returns its text. */
    public static String appendAndBuild(StringBuilder builder, @Nullable Object a, @Nullable Object b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    /** Appends the four pieces to {@code builder} and returns its text. */
    public static String appendFourAndBuild(StringBuilder builder, @Nullable Object a, @Nullable Object b, @Nullable Object c, @Nullable Object d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    /** A builder holding {@code prefix + value + suffix}, for the caller to go on appending. */
    public static StringBuilder startBuilder(int value, @Nullable String prefix, @Nullable String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** A builder holding {@code a + b + c + value + d}. */
    public static StringBuilder startBuilderValueFourth(int value, @Nullable String a, @Nullable Object b, @Nullable String c, @Nullable String d) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        builder.append(c);
        builder.append(value);
        builder.append(d);
        return builder;
    }

    /** A builder holding {@code prefix + value + suffix}, for the caller to go on appending. */
    public static StringBuilder startBuilder(long value, @Nullable String prefix, @Nullable String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** A builder holding the five pieces in order. */
    public static StringBuilder startBuilderOf(@Nullable String a, @Nullable Object b, @Nullable String c, @Nullable Object d, @Nullable String e) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        builder.append(e);
        return builder;
    }

    /** Appends the three pieces to {@code builder}. */
    public static void appendThree(StringBuilder builder, @Nullable Object a, @Nullable Object b, @Nullable Object c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
    }
}
