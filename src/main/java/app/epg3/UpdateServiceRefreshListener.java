package app.epg3;

import app.cache2.ListTransform;

import com.albevo.wave_iptv.UpdateService;
import com.albevo.wavetvplayer.R;

import java.util.List;

import stalker.ProgressListener;
import lastSession.ActionCodes;

/**
 * Reports UpdateService refresh steps as progress and loads the stored channels of a batch of ids.
 */
public final class UpdateServiceRefreshListener implements ProgressListener, ListTransform {
    public final /* synthetic */ UpdateService service;

    public /* synthetic */ UpdateServiceRefreshListener(UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public void report(int i) {
        // Each refresh step maps to a status text and an overall progress percentage
        int progress;
        int statusResId;
        // Percentages rise with each step: 5, 20, 40, 55, 70, 85. Any unknown code maps to
        // preparing at 5, so the bar can move backwards.
        switch (ActionCodes.ordinal(i)) {
            case 1:
                statusResId = R.string.stalker_refreshing_movie_groups;
                progress = 20;
                break;
            case 2:
                statusResId = R.string.stalker_refreshing_series_groups;
                progress = 40;
                break;
            case 3:
                statusResId = R.string.stalker_refreshing_live_groups;
                progress = 55;
                break;
            case 4:
                statusResId = R.string.stalker_refreshing_channels;
                progress = 70;
                break;
            case 5:
                statusResId = R.string.stalker_refreshing_epg;
                progress = 85;
                break;
            default:
                statusResId = R.string.stalker_refresh_preparing;
                progress = 5;
                break;
        }
        this.service.reportStatus(progress, this.service.getString(statusResId));
    }

    @Override
    public List transform(List list) {
        UpdateService s = this.service;
        // The stored channels of these stream ids in the service's current user and playlist
        // (the channel batch update's existing rows).
        return s.database.chaineTVDao().findByIds(list, s.userId, s.playlistId);
    }
}
