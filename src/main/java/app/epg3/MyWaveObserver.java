/*
 * Observes a MyWave fragment's LiveData sources, with the branch fixed at construction choosing
 * which source and handling apply. Branch 0 applies a loaded content board. It reports load errors
 * with an optional cached fallback, chains a load when a switch returns nothing, and otherwise
 * commits type, page, lists, loaded-account markers and the entry animation. Branches 1 to 3 track
 * the current playlist, the selected playlist id and the profile, reloading when an id changes.
 * Branches 4 to 9 react to account and sync-status changes by clearing or refreshing the view
 * model according to its sourceMode, and higher branches only report a content update. Fragment
 * and view model fields are read and written directly, so it relies on LiveData delivering on the
 * main thread.
 */
package app.epg3;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.core.PlaylistUtils;
import app.mywave.MyWaveUtils;
import app.ui.CategoryContent;
import app.ui.ContentType;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import trakt.sync.TraktSyncSettings;

import java.util.List;

/** @noinspection ALL*/
public final class MyWaveObserver implements Observer {
    /**
     * The fragment whose state this observer both reads and mutates; it is not just notified.
     */
    public final MyWaveFragment fragment;
    public final int branch;

    public MyWaveObserver(MyWaveFragment fragment, int branch) {
        this.fragment = fragment;
        this.branch = branch;
    }

    @Override
    public final void onChanged(Object eventObject) {
        // Branch 0 expects a CategoryContent, 1 a PlaylistEntity, 2 and 3 a Long id or null, 4 to
        // 7 a Long user id, and 8 a TraktSyncSettings. Branches 9 and up ignore the value.
        switch (branch) {
            case 0:
            {
                boolean isSwitchToNewContentType;
                CategoryContent board = (CategoryContent) eventObject;
                boolean chainedOperation = board.enabled;
                String alert = board.label;
                int position = board.page;
                List movies = board.genres;
                List series = board.actors;
                ContentType value = board.kind;
                boolean contentIsEmpty = movies.isEmpty() && series.isEmpty();
                // A first load is never a switch. Once content is loaded, a change of either
                // content type or page counts as one.
                if (fragment.contentLoaded && (value != fragment.currentContentType || position != fragment.currentPosition)) {
                    isSwitchToNewContentType = true;
                } else {
                    isSwitchToNewContentType = false;
                }

                if (alert != null) {
                    // The cached fallback is tried only when no reload is pending, the fragment is
                    // active and the loaded user and playlist still match the current ones. The
                    // error toast is shown for every board with a label, whether or not a fallback
                    // is tried.
                    boolean isReloadingEverything = !fragment.reloadPending && fragment.isActive()
                            && fragment.loadedUserId == fragment.session.getActiveUserId()
                            && fragment.loadedPlaylistId == fragment.viewModel.getEffectiveTime();

                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_impossible_charger_informations), Toast.LENGTH_SHORT).show();

                    // When the cache can serve the current type and page, this board is dropped.
                    // Otherwise the error board is applied below like any other.
                    if (isReloadingEverything) {
                        fragment.refreshPending = false;
                        fragment.animateOnLoad = false;
                        fragment.prepareFallback(fragment.currentContentType, fragment.currentPosition);
                        boolean hasFallbackLocal = fragment.viewModel.tryLoadCached(fragment.currentContentType, fragment.currentPosition);
                        if (hasFallbackLocal) {
                            return;
                        }
                    }
                }

                // An empty result from a chained switch is not displayed. It starts a load only if
                // none is running, always marks the load as chained, and leaves the current type
                // and page unchanged.
                if (chainedOperation && !fragment.reloadPending && contentIsEmpty && isSwitchToNewContentType && fragment.isActive()) {
                    if (!fragment.isLoading()) {
                        fragment.pendingPosition = position;
                        fragment.loadContent(value, position);
                    }
                    fragment.chainedLoad = true;
                    fragment.updateLoadingState();
                    break;
                }

                // Le contenu affiché est déjà celui demandé
                boolean contentChanged = !(fragment.contentLoaded && !isSwitchToNewContentType);
                // sameContent also requires no pending reload and unchanged loaded user and
                // playlist. The list views get it, so a board redisplaying the same page for the
                // same account can be treated as a refresh.
                boolean sameContent = !contentChanged && !fragment.reloadPending
                        && fragment.loadedUserId == fragment.session.getActiveUserId()
                        && fragment.loadedPlaylistId == fragment.viewModel.getEffectiveTime();

                fragment.currentContentType = value;
                fragment.currentPosition = position;
                fragment.contentLoaded = true;
                fragment.pendingPosition = position;
                if (fragment.switcherView != null) {
                    // Any content type other than MOVIE is labelled as series.
                    int choiceTitleRes = value == ContentType.MOVIE
                            ? R.string.ui_movies
                            : R.string.ui_series;
                    fragment.switcherView.setChoiceSelected(true);
                    fragment.switcherView.setValueAnimated(1,
                            fragment.getString(choiceTitleRes),
                            false);
                }
                fragment.selectCategory(position);
                fragment.showSeries(series, sameContent);
                fragment.showMovies(movies, sameContent);
                // Loaded user and playlist are recorded only for boards without an error and not
                // empty-and-chained. Later sameContent and fallback checks then never treat those
                // boards as loaded for this account.
                if (alert != null || (contentIsEmpty && chainedOperation)) {
                    fragment.refreshPending = false;
                } else {
                    fragment.loadedUserId = fragment.session.getActiveUserId();
                    fragment.loadedPlaylistId = fragment.viewModel.getEffectiveTime();
                    fragment.refreshPending = false;
                }
                // Only a non-chained board clears reloadPending, so a pending reload survives
                // chained steps.
                if (!chainedOperation) {
                    fragment.reloadPending = false;
                }
                // Content stays hidden only when display is restricted and not unlocked.
                fragment.setContentVisible(!fragment.displaySettings.restricted || fragment.displaySettings.unlocked);
                // The entry animation runs once, since the flag is cleared, and is skipped for
                // empty chained boards. Running animations are cancelled first so the start values
                // apply cleanly. Without animation, unchanged content gets its previous selection
                // restored instead.
                if (fragment.animateOnLoad && (!contentIsEmpty || !chainedOperation)) {
                    if (fragment.contentContainer != null) {
                        fragment.contentContainer.animate().cancel();
                        fragment.contentContainer.setAlpha(0f);
                        fragment.contentContainer.setTranslationY(fragment.dpToPx(12f));
                        fragment.contentContainer.animate().alpha(1f).translationY(0f).setDuration(180L).start();
                    }
                    if (fragment.headerView != null) {
                        fragment.headerView.animate().cancel();
                        fragment.headerView.setAlpha(0f);
                        fragment.headerView.setTranslationY(fragment.dpToPx(8f));
                        fragment.headerView.animate().alpha(1f).translationY(0f).setDuration(200L).start();
                    }
                    fragment.animateOnLoad = false;                } else if (!contentChanged) {
                    fragment.restoreSelection();
                }
                fragment.chainedLoad = chainedOperation;
                fragment.updateLoadingState();
                if (fragment.focusAssist != null) {
                    fragment.focusAssist.requestRedraw();
                }            }
            break;
            case 1:
                fragment.currentPlaylist = (PlaylistEntity) eventObject;
                fragment.updatePlaylistHeader();
                break;

            case 2:
            {
                // A null value becomes -1. Any other value must be a Long, or the cast fails.
                long id = eventObject == null ? -1L : (long) eventObject;
                if (id != fragment.selectedPlaylistId) {
                    fragment.selectedPlaylistId = id;
                    // With all playlists enabled the new id is only remembered; the override and
                    // reload wait for a later profile or mode change.
                    if (!fragment.allPlaylists) {
                        fragment.viewModel.setOverrideTime(id);
                        fragment.reloadContent();
                    }
                }
                break;
            }
            case 3:
            {
                long id = eventObject == null ? -1L : (long) eventObject;
                if (id != fragment.profileId) {
                    fragment.profileId = id;
                    // The override becomes 0 when all playlists are enabled for the profile,
                    // otherwise the selected playlist id, and content reloads in both cases.
                    fragment.allPlaylists = MyWaveUtils.allPlaylistsEnabled(fragment.requireContext(), id);
                    fragment.viewModel.setOverrideTime(fragment.allPlaylists ? 0L : fragment.selectedPlaylistId);
                    fragment.updatePlaylistHeader();
                    fragment.reloadContent();
                }
            }
            break;

            case 4:
            {
                Long trakt = (Long) eventObject;
                // Only positive ids equal to the active user count, and the Long is unboxed for
                // the comparison. Everything is reset and fully refreshed only when the rebuilt
                // account key differs from the stored one.
                if (trakt != null && trakt > 0L) {
                    if (trakt == fragment.session.getActiveUserId()) {
                        String currentKey = fragment.viewModel.buildAccountKey();
                        String previousKey = fragment.viewModel.accountKey;
                        if (!currentKey.equals(previousKey)) {
                            fragment.viewModel.accountKey = currentKey;
                            fragment.clearContent();
                            fragment.viewModel.clearState();
                            // After clearState, sourceMode is resolved again from its previous
                            // value before the forced refresh.
                            fragment.viewModel.sourceMode = fragment.viewModel.resolveSourceMode(fragment.viewModel.sourceMode);
                            fragment.viewModel.refresh(true);

                            TraktSyncSettings data = (TraktSyncSettings) fragment.viewModel.statusLiveData.getValue();
                            fragment.updateSyncIndicator();
                        }
                    }
                }
            }
                break;
            case 5:
                if (eventObject != null) {
                    long traktId = (Long) eventObject;
                    // An id of -1 matches any user. In source mode 3, a resolved source type other
                    // than 3 triggers a full reset; otherwise only a positive id gets a light
                    // refresh, so -1 refreshes nothing. The sync indicator updates in every mode.
                    if (traktId == -1L || traktId == fragment.session.getActiveUserId()) {
                        if (fragment.viewModel.sourceMode == 3) {
                            if (fragment.viewModel.resolveSourceType() != 3) {
                                fragment.clearContent();
                                fragment.viewModel.clearState();
                                fragment.viewModel.sourceMode = fragment.viewModel.resolveSourceMode(fragment.viewModel.sourceMode);
                                fragment.viewModel.refresh(true);
                            } else if (traktId > 0) {
                                fragment.viewModel.refresh(false);
                            }
                        }
                        TraktSyncSettings data = (TraktSyncSettings) fragment.viewModel.statusLiveData.getValue();
                        fragment.updateSyncIndicator();
                    }
                }
                break;
            case 6:
            {
                Long trakt = (Long) eventObject;

                // The null check comes first so the unboxing comparison cannot throw. The sync
                // indicator is updated even for null or another user's id.
                if (eventObject != null && trakt == fragment.session.getActiveUserId()) {
                    if (fragment.viewModel.sourceMode == 4) {
                        fragment.viewModel.refresh(false);
                    }
                }
                TraktSyncSettings data = (TraktSyncSettings) fragment.viewModel.statusLiveData.getValue();
                fragment.updateSyncIndicator();
            }
            break;
            case 7:
            {
                Long trakt = (Long) eventObject;
                if (trakt != null && trakt == fragment.session.getActiveUserId()) {
                    if (fragment.viewModel.sourceMode == 3) {
                        fragment.viewModel.refresh(false);
                    }
                }
            }
                break;
            case 8:
            {
                TraktSyncSettings last = (TraktSyncSettings) eventObject;
                fragment.updateSyncIndicator();

                // The first status only seeds the timestamp. A later, newer one refreshes only in
                // source mode 2, and in other modes the timestamp is not advanced. Example: stored
                // 100, status 150 arrives in mode 3, nothing changes; after a switch to mode 2,
                // the next status at 150 refreshes and stores 150.
                if (last != null) {
                    long lastTimeStamp = last.lastSyncAt;
                    if (fragment.lastSyncTimestamp == 0L) {
                        fragment.lastSyncTimestamp = lastTimeStamp;
                    } else if (lastTimeStamp > fragment.lastSyncTimestamp && fragment.viewModel.sourceMode == 2) {
                        fragment.lastSyncTimestamp = lastTimeStamp;
                        fragment.viewModel.refresh(false);
                    }
                }
            }
            break;

            case 9:
            {
                // Branch 9 only refreshes the sync indicator.
                TraktSyncSettings data = (TraktSyncSettings) fragment.viewModel.statusLiveData.getValue();
                fragment.updateSyncIndicator();
            }
            break;

            // Branch 10 and all higher values behave the same way.
            case 10: {
                fragment.onContentUpdated();
            }
            break;

            default: {
                fragment.onContentUpdated();
            }
            break;
        }
    }
}
