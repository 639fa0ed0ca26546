/*
 * Supplier that runs one of three series-detail lookups for the activity, chosen by kind: whether
 * the series is a favourite, its episodes grouped by season, or the view of the play action in the
 * action list. The episode branch prefers the local database, refreshes the activity's progress
 * map and queues a follow-up runnable once. It falls back to loadEpisodes when nothing was
 * grouped. Failures in the first two branches are swallowed and yield a default value.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import films.adapter.ActionItem;
import app.sync3.PlaylistSyncUtils;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class SerieDetailsLoader implements Supplier {
    public final /* synthetic */ int kind;
    public final /* synthetic */ SerieDetailsActivity activity;

    public /* synthetic */ SerieDetailsLoader(SerieDetailsActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:

                try {
                    // Any exception yields Boolean.FALSE, so callers always get a non-null answer.
                    return this.activity.database.serieFavoriteDao().isFavorite(this.activity.serieId, this.activity.userId, this.activity.playlistId);
                } catch (Exception unused) {
                    return Boolean.FALSE;
                }
            case 1:
                // The map is returned even after an exception, holding whatever seasons were added
                // before the failure.
                Map groupedEpisodes = new HashMap();

                try {
                    long startTime = System.currentTimeMillis();

                    ArrayList dbEpisodes = this.activity.database.episodeDao().getEpisodesForSeries(this.activity.userId, this.activity.playlistId, String.valueOf(this.activity.serieId));

                    long dbTime = System.currentTimeMillis() - startTime;
                    if (!dbEpisodes.isEmpty()) {
                        ArrayList reloadedEpisodes;
                        PlaylistSyncUtils.migrateWatchHistory(this.activity.userId, this.activity.playlistId, this.activity.getApplicationContext(), String.valueOf(this.activity.serieId));
                        this.activity.linkTmdbId(this.activity.serieId);
                        // Episodes are read again after migration and linking. If this second read
                        // is empty, the first read is grouped instead.
                        reloadedEpisodes = this.activity.database.episodeDao().getEpisodesForSeries(this.activity.userId, this.activity.playlistId, String.valueOf(this.activity.serieId));
                        if (!reloadedEpisodes.isEmpty()) {
                            groupedEpisodes.putAll(SerieDetailsActivity.groupBySeason(reloadedEpisodes));
                        } else {
                            groupedEpisodes.putAll(SerieDetailsActivity.groupBySeason(dbEpisodes));
                        }
                        startTime = System.currentTimeMillis();

                        ArrayList progressList = this.activity.database.episodeProgressDao().getProgressBySeries(this.activity.userId, this.activity.playlistId, String.valueOf(this.activity.serieId));
                        dbTime = System.currentTimeMillis() - startTime;

                        // The map is cleared before refilling so progress from an earlier load
                        // does not linger; a repeated episode ID keeps the last entry.
                        this.activity.progressByEpisodeId.clear();
                        for (Object entry : progressList) {
                            EpisodeProgressEntity progress = (EpisodeProgressEntity) entry;
                            this.activity.progressByEpisodeId.put(progress.getEpisodeId(), progress);
                        }

                        if (this.activity.serieId > 0 && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                            // compareAndSet lets only the first caller that finds the flag false
                            // queue the kind-2 runnable on the IO executor.
                            if (this.activity.initialLoadStarted.compareAndSet(false, true)) {
                                this.activity.ioExecutor.execute(new SerieDetailsRunnable(this.activity, this.activity.serieId, 2));
                            }
                        }
                    }

                    // Also reached when the database rows produced no seasons, not only when the
                    // database had no episodes.
                    if (groupedEpisodes.isEmpty()) {
                        Map apiEpisodes = this.activity.loadEpisodes(this.activity.serieId, false);

                        if (!apiEpisodes.isEmpty()) {
                            groupedEpisodes.putAll(apiEpisodes);
                        }
                    }
                } catch (Exception unused) {
                }
                return groupedEpisodes;
            default:

                View target = this.activity.getPlayButton();
                View result = null;

                // Returns null unless the play button is enabled and has a click listener, and the
                // action list is idle, with no layout in progress and no pending adapter updates.
                if (target != null && target.isEnabled() && target.hasOnClickListeners()) {
                    if (this.activity.traktActionsRecycler != null && this.activity.actionAdapter != null && !this.activity.traktActionsRecycler.isComputingLayout()
                            && !this.activity.traktActionsRecycler.isLayoutRequested()
                            && !this.activity.traktActionsRecycler.hasPendingAdapterUpdates()) {

                        ActionItem item = this.activity.actionAdapter.getItem(0);
                        // The item with ID 100 at adapter position 0 is treated as the play action
                        // and must be enabled.
                        if (item != null && item.id == 100L && item.enabled) {
                            RecyclerView.ViewHolder vh = this.activity.traktActionsRecycler.findViewHolderForItemId(100L);

                            // When no holder is bound, the list is scrolled to the top and this
                            // call returns null.
                            if (vh == null) {
                                this.activity.traktActionsRecycler.scrollToPosition(0);
                            } else {
                                // The holder's binding position is checked again against the
                                // adapter, so a holder rebound to another item, or a disabled
                                // action, yields null.
                                int pos = vh.getBindingAdapterPosition();
                                item = this.activity.actionAdapter.getItem(pos);
                                if (item != null && item.id == 100L && item.enabled) {
                                    result = vh.itemView;
                                }
                            }
                        }
                    }
                }
                return result;
        }
    }
}
