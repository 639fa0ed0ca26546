/*
 * Forwards every focus change to FilmsActivity.applyFocusState. Action 0 and any other value take
 * the same path, so the action number does not change the behavior.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsFocusStateListener implements View.OnFocusChangeListener {
    public final int action;

    public final FilmsActivity activity;

    public FilmsFocusStateListener(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (action) {
            case 0:
                activity.applyFocusState(view, hasFocus);
                break;

            default:
                activity.applyFocusState(view, hasFocus);
                break;
        }
    }
}
