/*
 * Click handler for two player-choice rows in preferences. Without an active premium, a click only
 * shows an error message built from a string resource. With premium it opens the player picker for
 * the row's icon and label. Mode 0 and the other mode differ only in that string resource and the
 * last picker argument, which is false for mode 0 and true otherwise.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class PlayerChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView labelView;
    public final ImageView iconView;

    public PlayerChoiceClickListener(PreferencesFragment preferencesFragment, TextView textView, ImageView imageView, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
        this.labelView = textView;
        this.iconView = imageView;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        PreferencesFragment preferencesFragment = this.fragment;
        TextView textView = this.labelView;
        ImageView imageView = this.iconView;
        switch (mode) {
            case 0:
                // The premium check runs on every click, so access can change between clicks
                // without rebuilding the listener.
                if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_external_player_default));
                    return;
                } else {
                    preferencesFragment.showPlayerPicker(imageView, textView, false);
                    return;
                }
            default:
                if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_trailer_player_default));
                    return;
                } else {
                    preferencesFragment.showPlayerPicker(imageView, textView, true);
                    return;
                }
        }
    }
}
