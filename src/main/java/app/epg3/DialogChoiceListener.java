/*
 * Handles a click in one of two list dialogs, chosen by kind: kind 0 picks the playlist scope for
 * a FilmsActivity, and every other kind acts on one episode in SerieDetailsActivity. The activity,
 * flag and payload are cast per kind, so the caller must pass a FilmsActivity with a List of
 * PlaylistEntity, or a SerieDetailsActivity with an EpisodeEntity. In the playlist branch, the
 * flag says whether the first row is an extra all-playlists entry. The activity's groupNames
 * counter is incremented on every choice that reaches a scope or switch step.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.sync3.GroupSyncScheduler;
import account.SessionManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final boolean flag;
    public final Object payload;

    public final BaseActivity activity;

    public DialogChoiceListener(BaseActivity activity, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                FilmsActivity playlists = (FilmsActivity) this.activity;
                List<PlaylistEntity> available = (List<PlaylistEntity>) this.payload;
                boolean anyPlaylist = this.flag;
                AtomicLong requestGen = playlists.groupNames;
                // With the extra row present, row 0 selects all playlists. The choice is stored
                // under the per-user key and the unsuffixed key is removed, so only the suffixed
                // entry remains. A failed write is ignored so the screen still refreshes.
                if (anyPlaylist && which == 0) {
                    // Bumping the counter here makes any value captured by an earlier switch
                    // differ from the current one.
                    requestGen.incrementAndGet();
                    playlists.allPlaylistsForSpecial = true;
                    try {
                        playlists.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(playlists.withUserSuffix("vod_special_section_scope_all_playlists"), true)
                                .remove("vod_special_section_scope_all_playlists")
                                .apply();
                    } catch (Exception ignored) {
                    }
                    playlists.refreshLayout();
                    playlists.refreshContent();
                    dialog.dismiss();
                    break;
                }
                // Shift past the extra row, e.g. flag true and which 3 gives index 2. An index
                // outside the list ends the click without dismissing the dialog.
                int idx = which;
                if (anyPlaylist) idx = idx - 1;
                if (idx < 0 || idx >= available.size()) break;
                PlaylistEntity selected = available.get(idx);
                // Picking a concrete playlist turns the all-playlists scope off, but only when
                // that scope was offered as a row.
                if (anyPlaylist) {
                    playlists.allPlaylistsForSpecial = false;
                    try {
                        playlists.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(playlists.withUserSuffix("vod_special_section_scope_all_playlists"), false)
                                .remove("vod_special_section_scope_all_playlists")
                                .apply();
                    } catch (Exception ignored) {
                    }
                }
                SessionManager session = playlists.playlistSession;
                if (session != null) {
                    // The new counter value travels with the posted switch, together with the
                    // target owner and id.
                    long switchGen = requestGen.incrementAndGet();
                    long targetId = selected.getPlaylistId();
                    long targetOwner = selected.getUserOwnerId();
                    // If the playlist is already active there is no switch, only a layout refresh,
                    // and content reloads only if isSameTitle accepts the current title.
                    if (session.getActivePlaylistId() == targetId) {
                        playlists.refreshLayout();
                        if (playlists.isSameTitle(playlists.currentTitle)) playlists.refreshContent();
                    } else {
                        // Sync for the target is queued before the switch is posted to the main
                        // handler.
                        GroupSyncScheduler.enqueueSync(playlists.getApplicationContext(), targetOwner, targetId);
                        playlists.mainHandler2.post(new PlaylistSwitchRunnable(playlists, switchGen, session, targetOwner, targetId, 1));
                    }
                }
                // This is also reached when session is null, so the dialog closes without any
                // switch.
                dialog.dismiss();
                break;
            }
            default: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.activity;
                EpisodeEntity episode = (EpisodeEntity) this.payload;
                boolean isWatched = this.flag;
                // Row 0 toggles watched state behind a confirmation whose text depends on the
                // flag, row 1 plays directly, and row 2 resets progress behind a confirmation.
                // Other rows do nothing, and this branch never dismisses the dialog itself.
                if (which == 0) activity.showConfirmDialog(isWatched ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched, new androidx.fragment.app.EpisodeWatchRunnable(activity, episode, isWatched, 21), new SerieDetailsScreenRunnable(activity, 2));
                else if (which == 1) activity.launchPlayerForEpisode(episode);
                else if (which == 2) activity.showConfirmDialog(R.string.action_reset_progress, new SerieUpdateTask(activity, episode, 3), new SerieDetailsScreenRunnable(activity, 2));
            }
        }
    }
}
