package com.google.android.recaptcha.internal;

import android.content.SharedPreferences;
import android.view.ViewPropertyAnimator;

import java.util.Iterator;

import kotlin.ranges.RangesKt;

/**
 * Small helpers shared by many call sites: string building, boolean preference writes, delayed
 * animations and index clamping.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * The failure for an element found where none can be: the element is taken and the
     * ClassCastException its cast to Void raises is returned for the caller to throw.
     */
    public static ClassCastException g(Iterator iterator) {
        Object element = iterator.next();
        return new ClassCastException((element == null ? "null" : element.getClass().getName())
                + " cannot be cast to java.lang.Void");
    }

    /** {@code prefix + value}. */
    public static String i(String prefix, Object value) {
        return prefix + value;
    }

    /** {@code prefix + value}. */
    public static String k(String prefix, Object value) {
        return prefix + value;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String m(StringBuilder builder, boolean value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** A builder holding {@code prefix + value + suffix}, for the caller to go on appending. */
    public static StringBuilder n(String prefix, Object value, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** Stores {@code value} under {@code key} and applies the edit. */
    public static void r(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Starts {@code animator} with the given duration after the given delay. */
    public static void s(ViewPropertyAnimator animator, long durationMs, long startDelayMs) {
        animator.setDuration(durationMs).setStartDelay(startDelayMs).start();
    }

    /** {@code index} kept within {@code min .. count - fromEnd}. */
    public static int x(int count, int fromEnd, int index, int min) {
        return RangesKt.coerceIn(index, min, count - fromEnd);
    }
}
