/*
 * Static helpers that build a message from a prefix and values with StringBuilder and throw a
 * chosen exception type. Each helper is declared void but always throws. An instance, selected by
 * its int kind, also serves three callbacks: as PositionCallback it scrolls a RecyclerView to a
 * position, as TwoArgFunction it pairs two ConcurrentHashMaps, and as ValueResolver it returns
 * null.
 */
package app.error;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache2.ValueResolver;
import app.func.TwoArgFunction;
import app.playback.PositionCallback;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.io.EOFException;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.NoWhenBranchMatchedException;

public final class ExceptionThrowers implements PositionCallback, TwoArgFunction, ValueResolver {
    /**
     * Selects the scrollTo branch: 24 takes the sticky-aware path, and every other value takes the
     * plain linear one. apply and get ignore it.
     */
    public final int kind;

    public ExceptionThrowers(int kind) {
        this.kind = kind;
    }

    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    public static void throwEOFException(int length, int missingLength) throws EOFException {
        // Example: length 10 and missingLength 3 give "DEF length 10 object truncated by 3".
        String message = "DEF length " + length + " object truncated by " + missingLength;
        throw new EOFException(message);
    }

    public static void throwIllegalArgumentWithCount(int count, Object first, Object second, String prefix) {
        // The message order is prefix, first, second, then count last, even though count is the
        // first parameter.
        String message = new StringBuilder(prefix).append(first).append(second).append(count).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwIllegalStateWithFloats(String prefix, float first, Object middle, float second) {
        // A closing parenthesis is always appended. Example: prefix "range (", 1.0, ", ", 2.0
        // gives "range (1.0, 2.0)".
        throw new IllegalStateException(new StringBuilder(prefix).append(first).append(middle).append(second).append(")")
                .toString());
    }

    public static void throwIllegalArgumentWithRange(String prefix, int first, Object middle, int second, Object suffix) {
        // Example: prefix "index ", 5, " out of 0..", 3, "." gives "index 5 out of 0..3.".
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString());
    }

    public static void throwSportsApiCall(String prefix, Object value, Exception cause) {
        String message = new StringBuilder(prefix).append(value).toString();
        // The method declares no throws clause, so FetchSportsApiCall must be unchecked. The
        // original exception is kept as its cause.
        throw new FetchSportsApiCall(message, cause);
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwIllegalState(String prefix, Object first, Object second) {
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(String prefix, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).toString());
    }

    public static void throwBelowMinimumException(StringBuilder builder, Object minimum) {
        // Appends to the caller's builder, which should already hold the value part. Example: a
        // builder holding "count 2" with minimum 5 gives "count 2 is less than minimum 5.".
        builder.append(" is less than minimum ");
        builder.append(minimum);
        builder.append('.');
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentFromBuilder(StringBuilder builder, Object first, Object second) {
        // The caller's builder itself is mutated before the message is taken from it.
        builder.append(first);
        builder.append(second);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwEmptyNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwEmptyRange(int maximum, int minimum) {
        // Example: maximum 3 and minimum 7 give "... maximum 3 is less than minimum 7.".
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                + " is less than minimum " + minimum + ".");
    }

    public static void throwIllegalArgumentWithTrailingInt(int count, Object first, Object second, String prefix) {
        // Same layout as throwIllegalArgumentWithCount, with count placed last.
        String message = new StringBuilder(prefix).append(first).append(second).append(count).toString();
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIllegalArgumentWithPeriod(Object value, String prefix) {
        // Example: value 0 and prefix "Step must be positive, was: " give "Step must be positive,
        // was: 0.".
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append('.').toString());
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwNoSuchElementWithValues(String prefix, Object first, Object second) {
        throw new NoSuchElementException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwSecurityException() {
        throw new SecurityException();
    }

    public static void throwIllegalStateWithValue(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
    }

    public static void throwUnsupportedOperation(String message) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void scrollTo(RecyclerView view, int position) {
        // Only kind 24 has its own case. Every other kind, including unknown ones, scrolls the
        // default way.
        switch (kind) {
            case 24:
                {
                    // sticky layout managers use their own scrolling
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    // Order matters: a sticky manager that also extends LinearLayoutManager must
                    // be caught before the generic LinearLayoutManager branch takes it.
                    if (layoutManager instanceof StickyLinearLayoutManager) {
                        ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(view, position);
                    } else if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(view, position);
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                    } else {
                        // Any other layout manager, or none at all, falls back to the
                        // RecyclerView's own scrollToPosition.
                        view.scrollToPosition(position);
                    }
                    return;
                }
            default:
                {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    LinearLayoutManager manager;
                    if (layoutManager instanceof LinearLayoutManager) {
                        manager = (LinearLayoutManager) layoutManager;
                    } else {
                        manager = null;
                    }
                    if (manager != null) {
                        // Offset 0 aligns the item with the start edge, rather than merely
                        // scrolling it into view.
                        manager.scrollToPositionWithOffset(position, 0);
                    } else {
                        view.scrollToPosition(position);
                    }
                    return;
                }
        }
    }

    @Override
    public Object apply(Object first, Object second) {
        // If either argument is not a ConcurrentHashMap, the cast fails with ClassCastException.
        ConcurrentHashMap map = (ConcurrentHashMap) first;
        ConcurrentHashMap otherMap = (ConcurrentHashMap) second;
        return Pair.create(map, otherMap);
    }

    @Override
    public Object get(Object episode) {
        return null; // kinds nothing builds
    }

    /**
     * The fragment argument is not stored; only kind is kept.
     */
    public ExceptionThrowers(EpgFragment fragment, int kind) {
        this.kind = kind;
    }
}
