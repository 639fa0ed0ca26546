/*
 * Handles three main menu clicks for MainActivity, chosen by action. Actions 0 and 1 show a toast
 * for the channels or series selection, and any other value opens FilmsActivity. Only values other
 * than 0 and 1 leave the current screen.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity;
import com.albevo.wavetvplayer.R;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                Context context = this.activity;
                PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_channels_selected), 0).show();
                break;
            }
            case 1: {
                Context context = this.activity;
                PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_series_selected), 0).show();
                break;
            }
            default: {
                MainActivity act = this.activity;
                // The explicit Intent is started from the activity itself, so it needs no new-task
                // flag.
                act.startActivity(new Intent(act, FilmsActivity.class));
                break;
            }
        }
    }
}
