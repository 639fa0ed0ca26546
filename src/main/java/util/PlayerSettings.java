package util;

import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import app.core.PlayerIntents;

/**
 * Merged callback of a player chooser; kind picks the screen. 25: the film screen's trailer, 27: the
 * series screen's trailer; each opens in the picked player with the web link, else the app link,
 * else as a search in that app.
 */
public final class PlayerSettings implements PlayerPickCallback {
    public final Object owner;
    public final Uri webUri;
    public final Uri appUri;
    public final String searchQuery;
    public final int kind;

    public PlayerSettings(Object owner, Uri webUri, Uri appUri, String searchQuery, int kind) {
        this.owner = owner;
        this.webUri = webUri;
        this.appUri = appUri;
        this.searchQuery = searchQuery;
        this.kind = kind;
    }

    @Override
    public void onPlayerPicked(ResolveInfo info) {
        switch (kind) {
            case 25: {
                FilmDetailsActivity activity = (FilmDetailsActivity) owner;
                boolean started = PlayerIntents.launchResolved(activity, info, webUri, null);
                if (!started && appUri != null) {
                    started = PlayerIntents.launchResolved(activity, info, appUri, null);
                }
                if (!started && searchQuery != null && info.activityInfo != null) {
                    activity.launchSearch(info.activityInfo.packageName, searchQuery);
                }
                return;
            }
            case 27: {
                SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                boolean started = PlayerIntents.launchResolved(activity, info, webUri, null);
                if (!started && appUri != null) {
                    started = PlayerIntents.launchResolved(activity, info, appUri, null);
                }
                if (!started && searchQuery != null && info.activityInfo != null) {
                    activity.launchSearchIntent(info.activityInfo.packageName, searchQuery);
                }
                return;
            }
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                return;
        }
    }
}
