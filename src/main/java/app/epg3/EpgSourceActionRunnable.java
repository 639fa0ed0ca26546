/*
 * Posted action for the advanced EPG sources screen, where kind chooses the step. A kind of 0
 * starts an UpdateService refresh limited to the EPG and then returns the URL. A kind of 1 only
 * returns the URL. Any other value opens the edit dialog with the URL filled in.
 */
package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class EpgSourceActionRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ EpgSourcesAdvancedActivity activity;
    public final /* synthetic */ String url;

    public /* synthetic */ EpgSourceActionRunnable(EpgSourcesAdvancedActivity epgSourcesAdvancedActivity, String url, int variant) {
        this.kind = variant;
        this.activity = epgSourcesAdvancedActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EpgSourcesAdvancedActivity activity = this.activity;
                String sourceUrl = this.url;
                try {
                    // Refresh only the EPG, leaving the other catalogs untouched
                    Intent intent = new Intent(activity, UpdateService.class);
                    // The action string and the four update flags must match what UpdateService
                    // reads; here only update_epg is true, so films, series and channels are
                    // skipped.
                    intent.setAction("com.albevo.wave_iptv.UPDATE_ACTION");
                    intent.putExtra("update_films", false);
                    intent.putExtra("update_series", false);
                    intent.putExtra("update_channels", false);
                    intent.putExtra("update_epg", true);
                    intent.putExtra("keep_favorites", true);
                    activity.startService(intent);
                } catch (Exception e) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.epg_sources_advanced_update_prompt_error), 0).show();
                }
                // This is reached after both a successful and a failed service start, so the
                // caller always gets the URL back.
                activity.returnPrimaryUrl(sourceUrl);
                return;
            case 1:
                EpgSourcesAdvancedActivity activity2 = this.activity;
                String importUrl = this.url;
                activity2.returnPrimaryUrl(importUrl);
                return;
            default:
                EpgSourcesAdvancedActivity activity3 = this.activity;
                String sourceUrl2 = this.url;
                // The dialog gets null and -1 as its first two arguments, with the source URL and
                // true.
                activity3.showEditDialog(null, -1, sourceUrl2, true);
                return;
        }
    }
}
