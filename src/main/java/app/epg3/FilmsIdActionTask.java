/*
 * Performs one of many FilmsActivity actions for a group or playlist id, with kind choosing the
 * action. Kinds 0, 5 and 6 query the playlist table and post their result back through mainHandler
 * or runOnUiThread. Kind 0 chains to kind 7, kind 5 to a kind-14 TaskRunnable and kind 6 to a
 * kind-8 FilmsActivityRunnable. Most other kinds first check that the id is still current before
 * touching the UI, comparing it with lastFetchId, activeRequestId, clock.isLatest or
 * lastBackPress. All state lives in public fields of the activity.
 */
package app.epg3;

import android.widget.Toast;

import app.core.AppUtils;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class FilmsIdActionTask implements Runnable
{

    public final FilmsActivity activity;
    public final long groupId;
    /**
     * Values 0 to 22 have their own case; anything else runs the default branch.
     */
    private final int kind;

    public FilmsIdActionTask(FilmsActivity activity, long groupId, int kind) { this.kind = kind;
        this.activity = activity;
        this.groupId = groupId;
    }

    public final void run()
    {
        switch (this.kind)
        {
            case 0:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                boolean alive = false;
                try
                {
                    // Uses the activity's database field when set, else the application-wide
                    // instance.
                    AppDatabase db = activity.database != null ? activity.database :
                            AppDatabase.getInstance(activity.getApplicationContext());
                    PlaylistEntity playlist = db.playlistDao().findByKey(groupId);
                    if (playlist != null)
                    {
                        // Caches the AppUtils.isStalkerPlaylist result for this id. A missing
                        // playlist or any exception leaves alive false, so no follow-up is posted.
                        activity.groupCache.put(groupId, AppUtils.isStalkerPlaylist(playlist));
                        alive = true;
                    }
                }
                catch (Exception ignored)
                {
                }
                finally
                {
                    // The finally block clears the pending mark on success, on a missing playlist
                    // and on an exception alike, so the mark never outlives the lookup.
                    activity.pendingPlaylists.remove(groupId);
                }
                // The kind-7 follow-up, refreshFocusState, runs only for a found playlist and
                // needs a non-null mainHandler.
                if (alive && activity.mainHandler != null)
                {
                    activity.mainHandler.post(new FilmsIdActionTask(activity, groupId, 7));
                }

                return;

            }

            case 1:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // lastFetchId is reset only if it still equals this id, so a newer fetch keeps its
                // mark.
                if (activity.lastFetchId == groupId)
                {
                    activity.lastFetchId = 0L;
                }
                FilmsActivity ctx = activity;
                kotlin.collections.unsigned.CommonHelpers.toastString(ctx, R.string.toast_group_locked_press_ok, ctx, 0);

                return;

            }

            case 2:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Stale guard: alwaysSort is cleared and the sort reapplied only while this id is
                // still the active request.
                if (activity.activeRequestId.get() == groupId)
                {
                    activity.alwaysSort = false;
                    activity.applySort();
                }

                return;

            }

            case 3:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // If a newer request has superseded this id, the unknown-group state is not shown.
                if (!activity.clock.isLatest(groupId))
                {
                    return;
                }
                activity.showLockedGroup(activity.getString(R.string.text_groupe_inconnu));
                activity.resetFilterState();

                return;

            }

            case 4:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // isActive is consumed here, so the drawer opens at most once each time the flag
                // is set, and only for the active request.
                if (activity.isActive && activity.activeRequestId.get() == groupId)
                {
                    activity.openDrawer();
                    activity.isActive = false;
                }

                return;

            }

            case 5:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                try {
                    // The kind-14 TaskRunnable is posted either way. An exception posts it with
                    // null, so the UI side is called once whatever the lookup does.
                    PlaylistEntity res = AppDatabase.getInstance(activity.getApplicationContext()).playlistDao().findByKey(groupId);
                    activity.runOnUiThread(new androidx.media3.common.video.TaskRunnable(activity, groupId, res, 14));
                } catch (Exception e) {
                    activity.runOnUiThread(new androidx.media3.common.video.TaskRunnable(activity, groupId, (Object) null, 14));
                }

                return;

            }

            case 6:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // The name stays empty when the database is null, the playlist or its name is
                // missing, or the lookup throws. The kind-8 runnable is posted in every case.
                String name = "";
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(activity.getApplicationContext());
                    if (appDatabase != null) {
                        PlaylistEntity p = appDatabase.playlistDao().findByKey(groupId);
                        if (p != null && p.getName() != null) {
                            name = p.getName();
                        }
                    }
                } catch (Exception e) {}
                String finalName = name;
                activity.mainHandler.post(new FilmsActivityRunnable(activity, finalName, 8));

                return;

            }

            case 7:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                activity.refreshFocusState(groupId);

                return;

            }

            case 8:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // The id is marked failed and the error reported and shown before the list is
                // emptied.
                activity.contentComparator.markFailed(groupId);
                activity.reportError("Erreur chargement historique");
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_error_loading_history), Toast.LENGTH_SHORT).show();

                // Clean UI
                if (activity.groupAdapter2 != null) {
                    activity.groupAdapter2.setItems(new ArrayList<>());
                    // A full notifyDataSetChanged is issued only when a header was shown and is
                    // now removed.
                    if (activity.groupAdapter2.hasHeader) {
                        activity.groupAdapter2.hasHeader = false;
                        activity.groupAdapter2.notifyDataSetChanged();
                    }
                }

                return;

            }

            case 9:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Acts only with auto-restore on and with the films adapter currently attached to
                // the list.
                if (!activity.autoRestore || activity.groupRecyclerView.getAdapter() != activity.filmsAdapter)
                {
                    return;
                }
                // A negative index means the group is absent and nothing scrolls. Otherwise
                // FilmsScrollTask kind 2 is posted so it runs after the scroll request has been
                // queued.
                int target = activity.filmsAdapter.indexOfGroup(groupId);
                if (target >= 0)
                {
                    activity.groupRecyclerView.scrollToPosition(target);
                    activity.groupRecyclerView.post(new FilmsScrollTask(activity, groupId, target, 2));
                }

                return;

            }

            case 10:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                FilmsActivity ctx = activity;
                // Kinds 10, 11, 14 and 15 all do the same thing: handlePlaylistChange for this id.
                ctx.handlePlaylistChange(groupId);

                return;

            }

            case 11:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                FilmsActivity ctx = activity;
                ctx.handlePlaylistChange(groupId);

                return;

            }

            case 12:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // This is skipped when the id is stale or a load is already running.
                if (!activity.clock.isLatest(groupId) || activity.dataLoading)
                {
                    return;
                }
                // A missing session shows an error toast and the empty state instead of reloading.
                if (!activity.isLoggedIn())
                {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
                    activity.showEmptyState();

                    return;
                }
                // A reload is reset only for a valid current playlist or in favorites mode;
                // otherwise nothing happens.
                if (FilmsActivity.isValidId(activity.currentPlaylistId) || activity.favoritesMode)
                {
                    activity.resetForNewLoad();
                }

                return;

            }

            case 13:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                activity.resumePlaybackIfNeeded(groupId);

                return;

            }

            case 14:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                FilmsActivity ctx = activity;
                ctx.handlePlaylistChange(groupId);

                return;

            }

            case 15:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                activity.handlePlaylistChange(groupId);

                return;

            }

            case 16:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Focus is restored only at depth 0 with auto-restore on, with no error, and with
                // both the adapter and the list present.
                if (activity.hasError || activity.depth != 0 || !activity.autoRestore || activity.filmsAdapter == null || activity.groupRecyclerView == null)
                {
                    return;
                }
                int worksPosition = activity.filmsAdapter.indexOfGroup(groupId);
                if (worksPosition >= 0)
                {
                    activity.focusPosition(worksPosition);
                }

                return;

            }

            case 17:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                FilmsActivity manageGroupsContext = activity;
                // Selection is restored first, then the group is selected, and only then is the
                // group-management action started with the menu's label.
                manageGroupsContext.restoreSelection(true);
                manageGroupsContext.selectGroup(groupId);
                manageGroupsContext.runWithPermission(manageGroupsContext.getString(R.string.menu_gestion_des_groupes), null, null);

                return;

            }

            case 18:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Kinds 18 and 19 both refresh this group.
                activity.refreshGroup(groupId);

                return;

            }

            case 19:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                activity.refreshGroup(groupId);

                return;

            }

            case 20:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Only positive ids open content; 0 and negative ids are ignored.
                if (!activity.hasError && activity.depth == 0 && activity.autoRestore && groupId > 0)
                {
                    activity.openContentById(groupId);
                }

                return;

            }

            case 21:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                // Kinds 21 and 22 both select this group.
                activity.selectGroup(groupId);

                return;

            }

            case 22:
            {

                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                activity.selectGroup(groupId);

                return;

            }

            default:
            {

                FilmsActivity activity = this.activity;
                long targetId = this.groupId;
                // This runs only when the list exists, auto-restore is on, and the id still equals
                // the last back-press mark; an older press is ignored.
                if (activity.groupRecyclerView == null || !activity.autoRestore)
                {
                    return;
                }
                if (activity.lastBackPress != targetId)
                {
                    return;
                }
                Long target = null;
                Object found = null;
                // Takes the id of the first row that carries a group; rows without a group are
                // skipped.
                for (GroupRow item : activity.filmsAdapter.rows) {
                    GroupEntity group = item.group;
                    if (group != null) {
                        target = group.getId();
                        found = target;
                        break;
                    }
                }

                // With no group rows, focus goes to the list itself and observing stops.
                if (found == null) {
                    activity.groupRecyclerView.requestFocus();
                    activity.stopObserving();
                    return;
                }

                Long idx = activity.filmsAdapter.playlistIdOf(target);
                // A null playlist id maps to -1, meaning no section. The group is then selected
                // in any playlist instead of within its own.
                long idxCheck = idx != null ? idx : -1;
                GroupAdapter adapter = activity.filmsAdapter;
                // Example: playlistIdOf gives 5, so selectGroupIn(5, target) runs; a null gives
                // selectGroup(target). A playlist id that is itself -1 takes the same branch as
                // null.
                if (idxCheck != -1) {
                    adapter.selectGroupIn(idxCheck, target);
                } else {
                    adapter.selectGroup(target);
                }

                activity.selectCurrentGroup();
                // scrollToItem gets the resolved playlist id (possibly -1), the group id and the
                // back-press id.
                activity.scrollToItem(idxCheck, target, targetId, 0);

                return;

            }
        }
    }
}
