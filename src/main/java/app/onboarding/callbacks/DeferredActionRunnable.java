/*
 * Runs one deferred action chosen by kind, with target1 cast to the screen that kind expects and
 * num1 and flag1 read as that action's integer and boolean arguments. Kind 0 closes the intro
 * loading dialog and shows the premium prompts, 1 handles a failed EPG catalog load, 2 starts a
 * candidate search, 3 loads EPG assignment candidates in two stages, 4 restores a pending films
 * selection, 5 toggles a season's watched state, 6 fetches subtitles, and any other kind completes
 * an integration panel hide. Kinds 1 and the default compare num1 with a generation counter on the
 * target, so a post from an outdated request does nothing.
 */
package app.onboarding.callbacks;

import app.callbacks.ActionRunnable;
import app.callbacks.PostedTask;
import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.content.EpgChannelMatcher;
import app.epg3.EpgAssignmentTimeoutRunnable;
import app.epg3.EpisodeLoadRunnable;
import app.epg3.DownloadTask;
import app.epg3.TaskRunnable;
import app.epg3.VodGroupAdapter;
import settings.IntegrationPanel;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * The caller's kind must match the runtime type of target1; each branch casts without checking, so
 * a mismatch throws ClassCastException when run.
 */
public final class DeferredActionRunnable implements Runnable {

    public final Object target1;
    public final int num1;
    public final boolean flag1;
    public final int kind;

    /**
     * The two constructors differ only in the order of the int and boolean parameters, and both
     * store the same four fields.
     */
    public DeferredActionRunnable(Object target, boolean f1, int i1, int kind) { this.kind = kind; this.target1 = target; this.num1 = i1; this.flag1 = f1;}
    public DeferredActionRunnable(Object target, int i1, boolean f1, int kind) { this.kind = kind; this.target1 = target; this.num1 = i1; this.flag1 = f1;}


    @Override
    public void run() {

        switch (kind) {
            case 0: {
                AppIntroActivity activity = (AppIntroActivity) target1;
                int totalCategories = num1;
                boolean showIptv = flag1;
                // When the activity is going away, only the pending timeout reference is cleared
                // and no dialog is shown; pendingTimeoutRunnable is also cleared on the normal
                // path, so both exits leave no timeout marked as pending.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    activity.pendingTimeoutRunnable = null;
                    return;
                }

                activity.dismissLoadingDialog();

                // num1 is passed as the category total to the premium-required dialog, and flag1
                // decides whether the notice mentions IPTV.
                activity.showPremiumRequiredDialog(totalCategories);
                activity.showPremiumNotice(showIptv);

                activity.pendingTimeoutRunnable = null;
                break;
            }
            case 1: {
                EpgChannelAssignmentCatalogFragment fragment = (EpgChannelAssignmentCatalogFragment) target1;
                int requestId = this.num1;
                boolean waitingForInitialCategories = (boolean)flag1;

                // num1 holds the generation the load started with; if loadGeneration has since
                // moved on, a newer load owns the fragment state and this failure is ignored.
                if (requestId != fragment.loadGeneration) {
                    return;
                }

                fragment.sourcesLoading = false;
                // Only a load that was waiting for the initial categories turns the loading
                // indicator off; a later reload leaves it alone.
                if (waitingForInitialCategories) {
                    fragment.setLoading(false);
                }
                String pendingSearchQuery = fragment.loadedLetter;
                // The failed load leaves the list of the last loaded letter on screen: unless the
                // current letter already equals it, the letter goes back to it and the tabs and
                // the list are rebuilt.
                if (pendingSearchQuery != null && !TextUtils.equals(fragment.letter, pendingSearchQuery)) {
                    fragment.letter = fragment.loadedLetter;
                    fragment.buildAlphabetTabs(fragment.alphabetTabs, false);
                    fragment.refreshCatalog();
                }

                // The error toast is shown whether or not the letter was rolled back.
                PlaylistUtils.makeWaveToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_loading_error),
                        Toast.LENGTH_LONG
                ).show();
                break;
            }
            case 2:{
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target1;
                int delayMs = num1;
                boolean someFlag = flag1;
                // This runnable is now running, so the pending reference is dropped and a later
                // keystroke schedules a fresh one.
                fragment.pendingSearchRunnable = null;
                // A missing edit field or null text counts as an empty query, and the result is
                // then trimmed.
                String trimmedQuery = EpgChannelAssignmentEditorFragment.trimOrEmpty(fragment.candidateSearchEdit == null || fragment.candidateSearchEdit.getText() == null ? "" : fragment.candidateSearchEdit.getText().toString());
                boolean hasCache = TextUtils.equals(fragment.pendingQuery, trimmedQuery);
                // A new search starts when flag1 forces it, when the trimmed query differs from
                // pendingQuery, or when the candidate list is empty; otherwise the current
                // candidates stay on screen.
                if (someFlag || !hasCache || fragment.candidates.isEmpty()) {
                    long requestToken = SystemClock.elapsedRealtime();
                    // An empty query gets 120 and a non-empty one 200; that value goes to the load
                    // together with num1 and the elapsedRealtime token taken just above.
                    int effectiveDelay = TextUtils.isEmpty(trimmedQuery) ? 120 : 200;
                    fragment.updateCandidateVisibility(true);

                    Future<?> task = fragment.saveExecutor.submit(new EpisodeLoadRunnable(fragment,delayMs,trimmedQuery, effectiveDelay, someFlag, requestToken));
                    // The submitted future is stored under pendingFutureLock, so code that
                    // synchronizes on the same lock sees either the old or the new future, never a
                    // half-updated state.
                    synchronized (fragment.pendingFutureLock) {
                        fragment.pendingFuture = task;
                    }
                }
                break;
            }
            case 3: {
                EpgChannelAssignmentListFragment fragment = (EpgChannelAssignmentListFragment) target1;
                boolean advancedMatch = this.flag1;
                int requestId = num1;
                // success becomes true only once the first page of candidates is computed, and the
                // failure handler receives it to tell a failure before the first page from one
                // after it.
                boolean success = false;

                try {
                    // Posts a first page of candidates before the full list is loaded
                    if (advancedMatch) {
                        EpgChannelMatcher matcher = fragment.assignmentStore;
                        long userId = fragment.userId;
                        long playlistId = fragment.playlistId;
                        String playlistUrl = fragment.legacyEpgUrl;
                        Long groupId = fragment.selectedGroupId;
                        AppDatabase database = matcher.database;
                        ArrayList firstPage;
                        // Long.MIN_VALUE selects the ungrouped channels, and a positive id selects that
                        // group. A null or other value loads all channels. Each query takes 80
                        // rows from offset 0.
                        if (groupId != null && groupId.longValue() == Long.MIN_VALUE) {
                            firstPage = database.chaineTVDao().findUngroupedPaged(80, 0, userId, playlistId);
                        } else if (groupId != null && groupId > 0L) {
                            firstPage = database.chaineTVDao().findByName(userId, playlistId, groupId, 80, 0);
                        } else {
                            firstPage = database.chaineTVDao().findPagedSuspend(80, 0, userId, playlistId);
                        }

                        ArrayList initialCandidates = matcher.getSourceCandidatesFor(userId, playlistId, playlistUrl, firstPage);
                        success = true;

                        fragment.runOnUi(new PostedTask(fragment, requestId,initialCandidates,20));
                    }

                    // The full pass runs in both modes: candidates for every channel returned by
                    // getChannels, plus the group names, are posted together in one UI task.
                    EpgChannelMatcher matcher = fragment.assignmentStore;
                    long userId = fragment.userId;
                    long playlistId = fragment.playlistId;
                    String playlistUrl = fragment.legacyEpgUrl;

                    ArrayList channelNames = matcher.getSourceCandidatesFor(userId,playlistId,playlistUrl,matcher.database.chaineTVDao().getChannels(userId,playlistId));

                    List groupNames = fragment.getGroupNames();

                    fragment.runOnUi(new ActionRunnable(fragment, requestId,channelNames,groupNames,advancedMatch));

                } catch (Exception loadException) {
                    // Any exception in either stage posts the failure runnable with the request
                    // id, and the break skips the cache prewarm below.
                    fragment.runOnUi(new EpgAssignmentTimeoutRunnable(fragment, requestId,advancedMatch,success));
                    break;
                }

                try {
                    // Prewarming runs only after a successful load, and its exceptions are
                    // swallowed, so it cannot turn an already posted result into a failure.
                    fragment.assignmentStore.prewarmCandidateCache(fragment.userId,fragment.playlistId);
                } catch (Exception ignored) {}
                break;
            }
            case 4: {
                FilmsActivity activity = (FilmsActivity) target1;
                boolean mode = flag1;
                int markerToClear = num1;

                // A null activityRef means no restore is pending; the three paths below that act
                // all clear activityRef, so a repeated post finds isAttached false and does
                // nothing.
                View activityView = (activity.activityRef != null)
                        ? (View) activity.activityRef.get()
                        : null;

                boolean isAttached = activityView != null;
                boolean hasFocus = isAttached && activityView.hasFocus();
                boolean isCorrectMode = (mode == activity.isGridAdapterActive());

                // The restore acts only when the remembered view still has focus and the grid or
                // list mode matches flag1, the mode captured when this was posted.
                if (isAttached && hasFocus && isCorrectMode) {
                    int itemCount = activity.getDisplayCount();
                    // Example: with 3 displayed items, index 5 or -1 is rejected and the pending
                    // state stays as it was.
                    boolean isValidIndex = (markerToClear >= 0 && markerToClear < itemCount);

                    if (isValidIndex) {
                        Object obj = activity.getItemAt(markerToClear);
                        String clickedKey = activity.buildEntityKey(obj);

                        // The item now at that index must still have the key saved in filterKey;
                        // if the data changed underneath, the restore is skipped.
                        if (Objects.equals(clickedKey, activity.filterKey)) {
                            activity.activeTag = clickedKey;
                            // When the content type can show the row, the item is selected
                            // directly and the pending restore state is cleared.
                            if (activity.canShowRow(activity.contentType)) {
                                activity.selectItem(markerToClear);
                                activity.contentAdapter2 = null;
                                activity.activityRef = null;
                                activity.filterKey = null;
                            } else {
                                if (activity.gridActive && FilmsActivity.isSpecialId(activity.currentPlaylistId)) {
                                    int itemCount1, safeIndex;
                                    DownloadTask breadcrumbGroup = activity.contentLoader2;
                                    if (breadcrumbGroup == null) {
                                        itemCount1 = 0;
                                    } else {
                                        itemCount1 = activity.getDisplayCount();
                                    }

                                    // The index is clamped into the displayed range; with no
                                    // loader the count is taken as 0 and the position is forced to
                                    // 0. Example: index 12 with 10 items gives safeIndex 9 and
                                    // scrollPos 9.
                                    if (itemCount1 <= 0) {
                                        safeIndex = 0;
                                    } else {
                                        safeIndex = itemCount1 - 1;
                                    }

                                    int scrollPos = Math.max(0, Math.min(markerToClear, safeIndex));
                                    boolean whichSpinner = (breadcrumbGroup != null);

                                    // With a loader, its progress and firstVisibleRow are set to
                                    // the clamped position, the group becomes current in both the
                                    // index and the id, and the adapter's selection and the group
                                    // views are refreshed.
                                    if (whichSpinner) {
                                        breadcrumbGroup.setProgress(scrollPos);

                                        activity.firstVisibleRow = scrollPos;

                                        int foundIndex = activity.indexOfGroup(breadcrumbGroup);
                                        if (foundIndex != -1) activity.currentIndex = foundIndex;

                                        activity.currentItemId = breadcrumbGroup.id;
                                        VodGroupAdapter listAdapter = activity.contentFilter;
                                        if (listAdapter != null) listAdapter.setSelectedId(activity.currentItemId);

                                        activity.refreshGroupViews();
                                    }

                                    if (obj != null) {
                                        // The click is dispatched with -1, so no position is
                                        // restored for it.
                                        activity.dispatchEntityClick(-1, obj);
                                    }
                                    activity.contentAdapter2 = null;
                                    activity.activityRef = null;
                                    activity.filterKey = null;
                                } else {
                                    if (obj != null) {
                                        // In list mode (flag1 false) the clicked index is passed
                                        // along for restoring; in grid mode -1 is passed.
                                        int markerToRestore = !mode ? markerToClear : -1;
                                        activity.dispatchEntityClick(markerToRestore, obj);
                                    }
                                    activity.selectItem(markerToClear);
                                    activity.contentAdapter2 = null;
                                    activity.activityRef = null;
                                    activity.filterKey = null;
                                }
                            }
                        }

                    }
                }
                break;
            }
            case 5:{
                SerieDetailsActivity activity = (SerieDetailsActivity) target1;
                int lastEpisode = num1;
                boolean previousSelectedSeason = flag1;

                // flag1 is the current watched state, so the action marks the season watched when
                // it is false and unwatched when it is true; the toast text follows the same
                // choice.
                boolean markWatched = !previousSelectedSeason;
                // Nothing happens, not even the toast, unless the activity has playlist ids.
                if (activity.hasPlaylistIds()) {
                    Context context = activity.getApplicationContext();
                    SyncDaoImpl syncDao = com.bumptech.glide.e_2.d(activity.userId, activity, false);

                    // The database write runs on ioExecutor with num1 as the season number, the
                    // new watched state, the sync DAO and the current playlist and series.
                    activity.ioExecutor.execute(new TaskRunnable(activity, lastEpisode, markWatched,syncDao,activity.playlistId,activity.serie));

                    String seasonName = activity.getString(R.string.text_saison_format, lastEpisode);

                    PlaylistUtils.makeWaveToast(activity, activity.getString(
                            !previousSelectedSeason ? R.string.toast_item_marked_as_watched : R.string.toast_item_unmarked_as_watched,
                            seasonName
                    ), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 6:{
                VideoPlayerActivity activity = (VideoPlayerActivity) target1;
                boolean isMovie = (boolean) flag1;
                int seasonNumber = num1;
                // Subtitles are fetched only when isModeAvailable accepts num1, using the stored
                // file id and flag1 as the movie flag.
                if (activity.isModeAvailable(seasonNumber)) {
                    activity.fetchSubtitles(activity.openSubtitlesFileId, isMovie);
                }
                break;
            }
            default: {
                IntegrationPanel integrationPanel = (IntegrationPanel)target1;
                int generation = this.num1;
                boolean expanded = this.flag1;

                // The hide is finished only if the panel is still alive, still animating, and its
                // transitionId equals num1; a newer transition or a destroyed panel makes this
                // delayed callback a no-op.
                if (!integrationPanel.destroyed && integrationPanel.transitionId == generation && integrationPanel.animating) {
                    integrationPanel.finishHide(expanded);
                }
            }
        }
    }
}
