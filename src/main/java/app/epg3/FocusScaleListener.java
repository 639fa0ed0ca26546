/*
 * Scales a view up to 1.06 over 150 ms when it gains focus and back to 1.0 when it loses focus, or
 * snaps it to 1.0 when scaling is off.
 */
package app.epg3;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    /**
     * When false, focus changes reset the scale to 1.0 instead of animating it.
     */
    public final boolean scaleOnFocus;

    public FocusScaleListener(boolean scaleOnFocus) {
        this.scaleOnFocus = scaleOnFocus;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Any running animation is cancelled first, so a quick focus change does not leave two
        // animations driving the scale.
        v.animate().cancel();
        if (scaleOnFocus) {
            if (hasFocus) {
                v.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150).start();
            } else {
                v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        } else {
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
    }
}
