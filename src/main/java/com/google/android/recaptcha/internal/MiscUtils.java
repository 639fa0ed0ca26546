package com.google.android.recaptcha.internal;

import android.content.SharedPreferences;
import android.view.ViewPropertyAnimator;

import java.util.Iterator;

import kotlin.ranges.RangesKt;

/**
 * Small helpers shared by many call sites: string building, boolean preference writes, delayed
 * animations and index clamping.
 */
public final class MiscUtils {
    private MiscUtils() {
    }

    /**
     * The failure for an element found where none can be: the element is taken and the
     * ClassCastException its cast to Void raises is returned for the caller to throw.
     */
    public static ClassCastException voidCastFailure(Iterator iterator) {
        Object element = iterator.next();
        return new ClassCastException((element == null ? "null" : element.getClass().getName())
                + " cannot be cast to java.lang.Void");
    }

    /** {@code prefix + value}. */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String appendAndGetText(StringBuilder builder, boolean value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** A builder holding {@code prefix + value + suffix}, for the caller to go on appending. */
    public static StringBuilder builderOf(String prefix, Object value, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** Stores {@code value} under {@code key} and applies the edit. */
    public static void putBooleanAndApply(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Starts {@code animator} with the given duration after the given delay. */
    public static void startDelayed(ViewPropertyAnimator animator, long durationMs, long startDelayMs) {
        animator.setDuration(durationMs).setStartDelay(startDelayMs).start();
    }

    /** {@code index} kept within {@code min .. count - fromEnd}. */
    public static int clampIndex(int count, int fromEnd, int index, int min) {
        return RangesKt.coerceIn(index, min, count - fromEnd);
    }
}
