/*
 * Runnable with two modes set by the constructor used. The EpgFragment constructor gives mode 0,
 * which selects a remembered group again, and the PlaylistSettingsFragment constructor gives mode
 * 1, which shows refresh progress. Mode 0 first clears the fragment's pendingGroupRefresh and then
 * selects only if pane 2 is active and the entry at the saved index still has the saved id. Mode 1
 * touches the status views only while the fragment is added, not detached, in refresh mode,
 * showing the same playlist, and holding a status text view.
 */
package app.epg3;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import kotlin.collections.CollectionsKt;
import lastSession.ActionCodes;

public final class GroupRefreshRunnable implements Runnable {
    public final /* synthetic */ int switching_field;
    /**
     * EpgFragment in mode 0 and PlaylistSettingsFragment in mode 1; run casts it according to
     * switching_field.
     */
    public final /* synthetic */ Fragment f$0;
    /**
     * Group index in mode 0, action code in mode 1.
     */
    public final /* synthetic */ int f$1;
    /**
     * Group id in mode 0, playlist id in mode 1.
     */
    public final /* synthetic */ long f$2;

    public /* synthetic */ GroupRefreshRunnable(int groupIndex, long groupId, EpgFragment epgFragment) {
        this.switching_field = 0;
        this.f$0 = epgFragment;
        this.f$1 = groupIndex;
        this.f$2 = groupId;
    }

    @Override
    public final void run() {
        GroupEntity groupEntity;
        int textRes;
        switch (this.switching_field) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) this.f$0;
                // This is cleared before any check, so the fragment drops its pending reference
                // even when this run ends up selecting nothing.
                epgFragment.pendingGroupRefresh = null;
                if (epgFragment.isPaneActive(2)) {
                    int groupIndex = this.f$1;
                    // getOrNull returns null for an index outside the list, for example index 5 in
                    // a three-group list, instead of throwing.
                    groupEntity = (GroupEntity) CollectionsKt.getOrNull(epgFragment.groups, groupIndex);
                    // The id check catches a list that changed since this runnable was made. If
                    // index 2 now holds a group with another id, nothing is selected.
                    if (groupEntity != null && groupEntity.id == this.f$2) {
                        epgFragment.selectGroup(groupEntity);
                        return;
                    }
                    return;
                }
                return;
            default:
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) this.f$0;
                long playlistId = this.f$2;
                if (fragment.isAdded() && !fragment.isDetached() && fragment.isRefreshMode && fragment.getActivePlaylistId() == playlistId && fragment.updateStatusText != null) {
                    // This uses the same step mapping as UpdateServiceRefreshListener, and unknown codes
                    // show "preparing".
                    switch (ActionCodes.ordinal(this.f$1)) {
                        case 1:
                            textRes = R.string.stalker_refreshing_movie_groups;
                            break;
                        case 2:
                            textRes = R.string.stalker_refreshing_series_groups;
                            break;
                        case 3:
                            textRes = R.string.stalker_refreshing_live_groups;
                            break;
                        case 4:
                            textRes = R.string.stalker_refreshing_channels;
                            break;
                        case 5:
                            textRes = R.string.stalker_refreshing_epg;
                            break;
                        default:
                            textRes = R.string.stalker_refresh_preparing;
                            break;
                    }
                    fragment.updateStatusText.setText(textRes);
                    fragment.updateStatusText.setVisibility(View.VISIBLE);
                    // The progress bar is optional. When present it is set to indeterminate, since
                    // this path has no percentage to show.
                    if (fragment.updateProgressBar != null) {
                        fragment.updateProgressBar.setIndeterminate(true);
                        fragment.updateProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Mode 1 constructor. The action code goes into f$1 and the playlist id into f$2, the same
     * slots run reads in mode 1.
     */
    public GroupRefreshRunnable(PlaylistSettingsFragment playlistSettingsFragment, long playlistId, int statusAction) {
        this.switching_field = 1;
        this.f$0 = playlistSettingsFragment;
        this.f$2 = playlistId;
        this.f$1 = statusAction;
    }
}
