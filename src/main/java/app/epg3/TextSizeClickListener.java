/*
 * Maps each of four click modes on TextSizeSettingsFragment to one text-size level, which is
 * passed to applyTextSize.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.TextSizeSettingsFragment;

public final class TextSizeClickListener implements View.OnClickListener {
    public final int mode;
    public final TextSizeSettingsFragment fragment;

    public TextSizeClickListener(TextSizeSettingsFragment textSizeSettingsFragment, int i) {
        this.mode = i;
        this.fragment = textSizeSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        TextSizeSettingsFragment self = this.fragment;
        switch (this.mode) {
            // Modes 0, 1 and 2 select levels 1, 2 and 3; any other mode, such as 3 or 7, selects
            // level 4.
            case 0:
                self.applyTextSize(1);
                break;
            case 1:
                self.applyTextSize(2);
                break;
            case 2:
                self.applyTextSize(3);
                break;
            default:
                self.applyTextSize(4);
                break;
        }
    }
}
