/*
 * Handles the EPG panel transparency slider. Any progress change rewrites the label with the
 * formatted value, even when the change is not from the user. Releasing the slider saves the value
 * as the panel background alpha and then has the fragment apply it.
 */
package app.epg3;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.NavigatorAppearance;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.Regex;

public final class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Used as the alpha only when onStopTrackingTouch receives a null SeekBar.
     */
    private final int fallback;
    private final EpgFragment fragment;

    private final TextView label;
    private final Context context;

    public TransparencySeekListener(TextView textView, EpgFragment fragment, int fallback, Context context) {
        this.label = textView;
        this.fragment = fragment;
        this.fallback = fallback;
        this.context = context;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A null label just skips the text update.
        if (label != null) {
            label.setText(fragment.getString(R.string.navigator_live_settings_panel_transparency_value, new Object[]{Integer.valueOf(progress)}));
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Example: a slider released at 40 saves 40; a null SeekBar saves fallback. The value is
        // saved before the fragment is told to apply it.
        NavigatorAppearance.setPanelBgAlpha(seekBar != null ? seekBar.getProgress() : fallback, context);
        EpgFragment fragment = this.fragment;
        Regex regex = EpgFragment.LABEL_REGEX;
        fragment.applyPanelBgAlpha();
    }
}
