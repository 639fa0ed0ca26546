/*
 * Reacts to each new sports UI state by refreshing the default-sport button in the fragment's
 * settings dialog. The refresh happens only while that same dialog is the fragment's current one
 * and still showing, and only while the fragment is attached with its tab active.
 */
package app.sports;

import android.widget.Button;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

/** Refreshes the fragment's dialog when the state changes while that dialog is still showing. */
public final class DialogObserver implements Observer {
    public final TvMyWaveSportsFragment fragment;    public final AlertDialog dialog;    public final Button button;    public final ContextThemeWrapper callback;

    public DialogObserver(TvMyWaveSportsFragment fragment, AlertDialog dialog, Button button, ContextThemeWrapper callback) { this.fragment = fragment; this.dialog = dialog; this.button = button; this.callback = callback; }

    @Override
    public final void onChanged(Object t) {
        var state = (SportsUiState) t;

        var current = fragment;
        // The identity check against settingsDialog skips updates once the fragment holds a
        // different dialog than the one this observer was built for.
        if (current.settingsDialog == dialog && dialog.isShowing() && current.isAdded() && current.isTabActive) {
            TvMyWaveSportsFragment.updateDefaultSportButton(current, button, callback);
        }
    }
}
