/*
 * Runnable that carries one of several deferred jobs. The job is chosen by the mode field and
 * works on a target object, two long ids, an int and an untyped payload, whose meanings depend on
 * the mode. Each typed constructor fixes the mode and stores its arguments. run() then casts
 * target and payload back to the types that mode expects, so a target that does not match its mode
 * fails with a ClassCastException. Most branches do database, sync or index work off the UI. Where
 * results must reach the screen, the mode 0 and default branches post a follow-up task to a
 * handler instead of touching views.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.cache2.QueryCallable;
import app.epg3.FavoritesManager;
import app.epg3.GroupListAdapter;
import app.mywave.MyWaveUtils;
import app.jaldavik.JaldaVik;
import app.sync3.SyncManager;
import app.tasks.DispatchTask;
import account.SessionManager;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;
import app.core.AppUtils;
import app.core.SearchIndexManager;
import app.core.StringUtils;

public final class DeferredAction implements Runnable {
    public final long firstId;
    public final long secondId;
    public final int position;
    public final Object payload;
    /**
     * Selects the branch in run(). Any value without its own case, including the 6 set by the
     * first constructor, goes to the default branch.
     */
    public final int mode;
    public final Object target;

    /**
     * Builds the default-branch job: firstId is looked up as a playlist key, and secondId is
     * compared with that playlist's owner id.
     */
    public DeferredAction(androidx.recyclerview.widget.KindStateHolder dispatcher, long firstId, long secondId, int position, String name) {
        mode = 6;
        target = dispatcher;
        this.firstId = firstId;
        this.secondId = secondId;
        this.position = position;
        payload = name;
    }

    @Override
    public final void run() {
        // Stays null unless the playlist lookup succeeds and the owner matches, so the posted task
        // receives null, true or false.
        Boolean isStalker = null;
        switch (mode) {
            case 0: {
                MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) target;
                int generation = position;
                long firstId = this.firstId;
                Context context = (Context) payload;
                long secondId = this.secondId;
                // Here the position field holds a load generation. It is compared with the
                // fragment's current generation before each database step, so the work stops once
                // a newer load has started or the thread is interrupted, and stale lists are never
                // posted.
                if (!Thread.currentThread().isInterrupted() && generation == fragment.loadGeneration) {
                    List vodGroups;
                    // A non-positive firstId skips the query and yields an empty list; the SERIE
                    // lookup below follows the same rule.
                    if (firstId > 0L) {
                        vodGroups = fragment.database.groupDao().getGroupsByType(firstId, "VOD");
                    } else {
                        vodGroups = Collections.emptyList();
                    }
                    if (!Thread.currentThread().isInterrupted() && generation == fragment.loadGeneration) {
                        List serieGroups = firstId > 0L ? fragment.database.groupDao().getGroupsByType(firstId, "SERIE") : Collections.emptyList();
                        if (!Thread.currentThread().isInterrupted() && generation == fragment.loadGeneration) {
                            // Both full group lists are applied to the saved configuration before
                            // they are narrowed to the playlist in secondId.
                            MyWaveUtils.applyConfigChanges(context, MyWaveUtils.loadMyWaveConfig(context), vodGroups, serieGroups, MyWaveUtils.getActivePlaylistId(context), true);
                            List vodForPlaylist = MyWaveSettingsFragment.groupsForPlaylist(secondId, vodGroups);
                            List serieForPlaylist = MyWaveSettingsFragment.groupsForPlaylist(secondId, serieGroups);
                            // The generation and both ids travel with the narrowed lists to the
                            // main thread.
                            fragment.mainHandler.post(new ResultUpdateTask(fragment, generation, firstId, secondId, vodForPlaylist, serieForPlaylist, 0));
                        }
                    }
                }
                return;
            }
            case 2: {
                FavoritesManager manager = (FavoritesManager) target;
                long firstId = this.firstId;
                long secondId = this.secondId;
                SerieEntity serie = (SerieEntity) payload;
                int position = this.position;
                Context context = manager.context;
                // A -1 in either id skips the whole save.
                if (firstId != -1L && secondId != -1L) {
                    try {
                        AppDatabase database = AppDatabase.getInstance(context);
                        // Series details are stored only when supplied; the favorite row is
                        // written either way.
                        if (serie != null) {
                            manager.saveSerie(firstId, secondId, serie);
                        }
                        SerieFavoriteEntity entity = new SerieFavoriteEntity(firstId, secondId, position);
                        // The row is stamped with the current time, marked not deleted and flagged
                        // dirty before it is saved; a sync for the same ids is requested at the
                        // end.
                        entity.updatedAt = System.currentTimeMillis();
                        entity.isDeleted = false;
                        entity.dirty = true;
                        database.serieFavoriteDao().saveFavorite(entity);
                        // The in-memory id set changes only when it currently caches this same
                        // pair of keys; a set that holds another pair is left alone.
                        if (manager.cachedFirstKey == firstId && manager.cachedSecondKey == secondId) {
                            manager.favoriteSerieIds.add(position);
                        }
                        manager.setSerieFavorite(firstId, position, secondId, true);
                        manager.updateTvFavorite(firstId, position, secondId, true);
                        SyncManager.getInstance(context).requestSync(firstId, secondId);
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 3: {
                FilmDetailsActivity activity = (FilmDetailsActivity) target;
                long firstId = this.firstId;
                long secondId = this.secondId;
                MediaIds ids = (MediaIds) payload;
                int position = this.position;
                try {
                    // History is queued only while the user in firstId is still the active session
                    // user; the position value is passed as the last argument.
                    if (SessionManager.getInstance(activity).getActiveUserId() == firstId) {
                        activity.syncManager.localCache.enqueueHistory(firstId, secondId, ContentType.MOVIE, ids, true,
                                TraktSyncUtils.formatIsoUtc(System.currentTimeMillis()), false, null, null, position);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 4: {
                GroupListFragment fragment = (GroupListFragment) target;
                int position = this.position;
                long firstId = this.firstId;
                long secondId = this.secondId;
                ArrayList groups = (ArrayList) payload;
                // Position and both ids identify the request. If the fragment now expects another
                // request, or has no adapter, this group list is dropped.
                if (fragment.isCurrentRequest(position, firstId, secondId) && fragment.adapter != null) {
                    fragment.persist_userId = firstId;
                    fragment.persist_playlistId = secondId;
                    // Loading a new list resets the view state: sort mode 1, no focused row, no
                    // saved copy, and reorder mode off.
                    fragment.sortMode = 1;
                    fragment.items.clear();
                    fragment.items.addAll(groups);
                    fragment.focusedPosition = -1;
                    fragment.savedItems = null;
                    fragment.setReorderMode(false);
                    fragment.updateSortButtonText();
                    fragment.updateButtonVisibility();
                    GroupListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.setSelectedPosition(-1);
                        fragment.adapter.notifyDataSetChanged();
                    }
                    // Called only after the item list and the adapter reflect the new groups.
                    JaldaVik.beginTransition(fragment, firstId, secondId);
                }
                return;
            }
            case 5: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                Context context = (Context) payload;
                // For this mode, the position field carries the retention period in days.
                int retentionDays = position;
                long firstId = this.firstId;
                long secondId = this.secondId;
                try {
                    AppDatabase current = fragment.database;
                    // Falls back to the shared database instance when the fragment holds none.
                    AppDatabase database = current == null ? AppDatabase.getInstance(context) : current;
                    if (database != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        String from = StringUtils.formatEpgTime(StringUtils.minusDays(retentionDays, currentTimeMillis));
                        // Keep one week of EPG ahead of now
                        String to = StringUtils.formatEpgTime(currentTimeMillis + 604800000L);
                        // The query runs with the two formatted bounds inside a single
                        // transaction.
                        database.runInTransaction(new QueryCallable(database, firstId, from, to, 1));
                        // A search refresh for EPG content is scheduled only when secondId is
                        // above -1.
                        if (secondId > -1L) {
                            SearchIndexManager.getInstance(context).schedulePlaylistRefresh(secondId, firstId, EnumSet.of(app.core.ContentType.EPG), "playlist_settings_epg_retention_changed");
                        }
                    }
                } catch (Exception e) {
                }
                return;
            }
            default: {
                androidx.recyclerview.widget.KindStateHolder dispatcher = (androidx.recyclerview.widget.KindStateHolder) target;
                long firstId = this.firstId;
                long secondId = this.secondId;
                int position = this.position;
                String name = (String) payload;
                try {
                    // Looks up the playlist by firstId. The flag is set only when the playlist
                    // exists and its owner id equals secondId.
                    PlaylistEntity entity = AppDatabase.getInstance((Context) dispatcher.d).playlistDao().findByKey(firstId);
                    if (entity != null && entity.getUserOwnerId() == secondId) {
                        isStalker = AppUtils.isStalkerPlaylist(entity);
                    }
                } catch (RuntimeException e) {
                }
                ((Handler) dispatcher.e).post(new DispatchTask(dispatcher, position, name, isStalker, 26));
                return;
            }
        }
    }

    /**
     * Typed constructor for mode 4.
     */
    public DeferredAction(GroupListFragment groupListFragment, int position, long firstId, long secondId, ArrayList groups) {
        mode = 4;
        target = groupListFragment;
        this.position = position;
        this.firstId = firstId;
        this.secondId = secondId;
        payload = groups;
    }

    /**
     * Typed constructor for mode 5; position is the retention in days.
     */
    public DeferredAction(PlaylistSettingsFragment playlistSettingsFragment, Context context, int position, long firstId, long secondId) {
        mode = 5;
        target = playlistSettingsFragment;
        payload = context;
        this.position = position;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    /**
     * Typed constructor for mode 0; position is the load generation. Note the argument order:
     * position, firstId, context, secondId.
     */
    public DeferredAction(MyWaveSettingsFragment myWaveSettingsFragment, int position, long firstId, Context context, long secondId) {
        mode = 0;
        target = myWaveSettingsFragment;
        this.position = position;
        this.firstId = firstId;
        payload = context;
        this.secondId = secondId;
    }

    /**
     * General constructor for modes without a typed one, such as 2 and 3. The caller must supply
     * the target and payload types that the chosen mode casts to.
     */
    public DeferredAction(Object target, long firstId, long secondId, Object payload, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstId = firstId;
        this.secondId = secondId;
        this.payload = payload;
        this.position = position;
    }
}
