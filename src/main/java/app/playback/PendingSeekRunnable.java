/*
 * Commits a pending value when run: it stores the position in the shared one-element holder,
 * updates the label and the three thumb images through setDelayOptionState, and clears the shared
 * flag. The one-element arrays let this callback change state that its creator also reads.
 */
package app.playback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PendingSeekRunnable implements Action {

    public final long[] positionHolder;
    public final long position;
    public final TextView label;
    public final ImageView thumbLeft;
    public final ImageView thumbCenter;
    public final ImageView thumbRight;
    public final boolean[] flagHolder;
    public final View hideView;
    public final View focusView;

    /**
     * The owner and context arguments are accepted but not kept.
     */
    public PendingSeekRunnable(PlayerAdvancedOptions owner, long[] positionHolder, long position,
                               Context context, TextView label, ImageView thumbLeft,
                               ImageView thumbCenter, ImageView thumbRight, boolean[] flagHolder,
                               View hideView, View focusView) {
        this.positionHolder = positionHolder;
        this.position = position;
        this.label = label;
        this.thumbLeft = thumbLeft;
        this.thumbCenter = thumbCenter;
        this.thumbRight = thumbRight;
        this.flagHolder = flagHolder;
        this.hideView = hideView;
        this.focusView = focusView;
    }

    @Override
    public final void run() {
        positionHolder[0] = position;
        PlayerAdvancedOptions.setDelayOptionState(label, thumbLeft, thumbCenter, thumbRight, position);
        flagHolder[0] = false;
        // Both views are optional; a null hide view or focus view is skipped.
        if (hideView != null) {
            hideView.setVisibility(View.GONE);
        }
        if (focusView != null) {
            // Focus moves last, after the hide view is already gone.
            focusView.requestFocus();
        }
    }
}
