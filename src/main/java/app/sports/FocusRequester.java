/*
 * Wraps a text view's focus request as a zero-argument function that asks for focus on each invoke
 * and returns whether it was granted, boxed as a Boolean.
 */
package app.sports;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

/** Calls {@link View#requestFocus()}; returns its Boolean result. */
public final class FocusRequester implements Function0 {
    public final int mode;
    public final TextView view;

    public FocusRequester(TextView view, int mode) { this.mode = mode; this.view = view; }

    @Override
    public final Object invoke() {
        View v = view;
        return switch (mode) {
            case 0 -> v.requestFocus();
            default -> v.requestFocus();
        };
    }
}
