/*
 * Toggles a media item's watchlist state from a dialog, with one of three behaviours chosen by the
 * view model's resolveSourceType. Type 4 flips the cached sync state through applyBinding. Type 3
 * disables the dialog button, sends an add or remove request asynchronously, and hands the outcome
 * to MyWaveResultConsumer. Any other type queues a local action for playable items and, when
 * sourceMode is 2, rebuilds the fragment's sections in place, so the watchlist section gains or
 * loses the item without a reload. A stale dialog is dismissed first; a non-playable item or one
 * without media ids gets a failure toast.
 */
package app.epg3;

import android.app.Dialog;
import android.view.View;

import integration.IntegrationStore;
import app.privavia.sync.PrivaViaRepository;
import app.query.AppProvider;
import trakt.sync.ListType;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSectionBuilder;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class WatchlistToggleListener implements View.OnClickListener {
    public final MyWaveFragment fragment;
    /**
     * userId and profileId were captured when the dialog opened; onClick compares them with the
     * current user and integration revision.
     */
    public final long userId;
    public final long profileId;
    public final Dialog dialog;
    public final app.ui.MediaItem2 item;

    public WatchlistToggleListener(MyWaveFragment fragment, long userId, long profileId,
                                   Dialog dialog, app.ui.MediaItem2 item) {
        this.fragment = fragment;
        this.userId = userId;
        this.profileId = profileId;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MyWaveFragment fragment = this.fragment;
        // The dialog is stale once the active user or the integration revision changed.
        if (!fragment.isAdded() || userId != fragment.settings.getActiveUserId()
                || profileId != IntegrationStore.getRevision(fragment.requireContext(), userId)) {
            dialog.dismiss();
            return;
        }
        MyWaveViewModel viewModel = fragment.viewModel;
        // With no view model, the click is ignored and the dialog stays open.
        if (viewModel == null) {
            return;
        }
        app.ui.MediaItem2 item = this.item;
        if (viewModel.resolveSourceType() == 4) {
            app.dao.MediaRef mediaRef = viewModel.getCachedEntry(item);
            MyWaveViewModel vmData = fragment.viewModel;
            boolean targetFlag = true;
            // The current state is read from syncCache.states by the item's key. A missing cache
            // or key counts as not saved, so the toggle requests true, and a stored TRUE requests
            // false.
            if (vmData.syncCache == null
                    || !Boolean.TRUE.equals(((ConcurrentHashMap) vmData.syncCache.states).get(item.buildKey()))) {
                targetFlag = false;
            }
            targetFlag = !targetFlag;
            androidx.leanback.widget.GeneralHelpers.Companion.applyBinding(fragment.requireContext(),
                    fragment.getViewLifecycleOwner(), mediaRef, targetFlag);
            return;
        }
        if (viewModel.resolveSourceType() == 3) {
            View button = dialog.findViewById(R.id.btnMyWaveUnavailableWatchlist);
            if (button != null) {
                // The button is disabled so the request is not sent twice; the button itself is
                // handed to MyWaveResultConsumer.
                button.setEnabled(false);
            }
            long currentUserId = fragment.settings.getActiveUserId();
            // The user, view generation and revision are captured now and passed to the consumer
            // along with the button and dialog.
            long requestGeneration = fragment.viewGeneration;
            long requestRevision = IntegrationStore.getRevision(fragment.requireContext(), currentUserId);
            app.ui.MediaItem2 mediaItem = this.item;
            MyWaveViewModel vmRef = fragment.viewModel;
            boolean watchlistFlag = vmRef.isSaved(mediaItem);
            app.privavia.sync.MediaId mediaId = vmRef.simklStore.resolveSourceId(mediaItem);
            CompletableFuture future;
            // Failing the recheck gives an already-failed future, so the same whenComplete path
            // handles it.
            if (vmRef.resolveSourceType() != 3 || mediaId == null) {
                future = new CompletableFuture<>();
                future.completeExceptionally(new IllegalStateException("integration_unavailable"));
            } else {
                // The request uses a copy of the id with its fourth and fifth components set to
                // null.
                app.privavia.sync.MediaId updatedMediaId = new app.privavia.sync.MediaId(mediaId.mediaType,
                        mediaId.tmdbId, mediaId.imdbId, null, null,
                        mediaId.playlistId, mediaId.contentId);
                PrivaViaRepository repository = vmRef.privaViaStore;
                long lockedUserId = vmRef.clock.getActiveUserId();
                // A saved item is removed and an unsaved one is added, so each click flips the
                // state.
                String watchlistRoute = watchlistFlag ? "/watchlist/items/remove" : "/watchlist/items/add";
                // Exceptions thrown while building the body or scheduling the request become a
                // failed future instead of escaping onClick.
                try {
                    JSONObject body = updatedMediaId.syncBody(null, null);
                    PrivaViaRepository repository2 = repository;
                    future = repository2.fetchAsync((ExecutorService) repository2.ratingExecutor,
                            lockedUserId,
                            new com.google.firebase.remoteconfig.internal.DispatchCallback(repository, updatedMediaId,
                                    "watchlist:", watchlistRoute, body, 9));
                } catch (Exception e) {
                    CompletableFuture failed = new CompletableFuture<>();
                    failed.completeExceptionally(e);
                    future = failed;
                }
            }
            future.whenComplete(new MyWaveResultConsumer(fragment, requestGeneration, currentUserId,
                    requestRevision, button, dialog));
            return;
        }
        // The new flag is the inverse of the item's current flagged value.
        boolean flagEnabled = !item.flagged;
        MyWaveViewModel viewModel2 = fragment.viewModel;
        if (viewModel2.isPlayable(item)) {
            long currentUserId = viewModel2.clock.getActiveUserId();
            // For example, if AppProvider is enabled and localId is 42, the playlist id is 42;
            // with localId 0 or AppProvider disabled, the active playlist is used.
            long playlistId = AppProvider.isEnabled(viewModel2.getEffectiveTime())
                    && item.localId > 0
                    ? item.localId : viewModel2.clock.getActivePlaylistId();
            trakt.sync.MediaIds mediaIds = MyWaveViewModel.buildSelection(item);
            // A null mediaIds skips everything below and ends at the failure toast.
            if (mediaIds != null) {
                TraktSectionBuilder localStore = viewModel2.localStore;
                app.ui.ContentType contentType = item.type;
                TraktActionQueue queue = localStore.repository.actionQueue;
                // The action code is 1 when adding and 2 when removing.
                queue.enqueueTask(currentUserId, playlistId,
                        flagEnabled ? 1 : 2, contentType, mediaIds, null,
                        true, null, null, 0, true, false, -1);
                ArrayList oldSections = fragment.sections;
                // Only sourceMode 2 edits the on-screen sections; other modes just toast and
                // dismiss.
                if (fragment.viewModel.sourceMode == 2) {
                    String mediaKey = item.buildKey();
                    app.ui.MediaItem2 watchlistItem = item.withFlag(flagEnabled);
                    ArrayList updatedSections = new ArrayList<>();
                    boolean watchlistSectionPresent = false;
                    boolean sectionChanged = false;
                    // Sections where the item is absent are kept as the same object. Only changed
                    // sections are rebuilt with a new item list.
                    for (int i = 0; i < oldSections.size(); i++) {
                        app.ui.SectionData section = (app.ui.SectionData) oldSections.get(i);
                        ListType listSection = null;
                        MyWaveViewModel vmContext = fragment.viewModel;
                        if (vmContext.sourceMode == 2) {
                            listSection = TraktSectionBuilder.sectionFromCode(
                                    vmContext.contentType, section.header);
                        }
                        boolean isWatchlistSection = listSection == ListType.WATCHLIST;
                        if (isWatchlistSection) {
                            watchlistSectionPresent = true;
                        }
                        // The extra slot covers the item being prepended to the watchlist section.
                        ArrayList updatedItems = new ArrayList<>(section.items.size() + 1);
                        boolean itemFound = false;
                        boolean itemChanged = false;
                        for (app.ui.MediaItem2 candidate : (List<app.ui.MediaItem2>) section.items) {
                            if (!mediaKey.equals(candidate.buildKey())) {
                                updatedItems.add(candidate);
                                continue;
                            }
                            itemFound = true;
                            itemChanged = true;
                            // A removed item drops out of the watchlist section itself.
                            if (!isWatchlistSection || flagEnabled) {
                                updatedItems.add(candidate.withFlag(flagEnabled));
                            }
                        }
                        // When adding to a watchlist section that lacks the item, it goes to the
                        // front.
                        if (isWatchlistSection && flagEnabled && !itemFound) {
                            updatedItems.add(0, watchlistItem);
                            itemChanged = true;
                        }
                        // An emptied watchlist section is dropped. If it came before the
                        // selection, the selection shifts down one: selected 3 with section 1
                        // dropped becomes 2, and Math.max keeps it from going below 0.
                        if (isWatchlistSection && updatedItems.isEmpty()) {
                            if (fragment.selectedSection != -1 && i < fragment.selectedSection) {
                                fragment.selectedSection = Math.max(0, fragment.selectedSection - 1);
                            }
                            sectionChanged = true;
                        } else {
                            updatedSections.add(itemChanged
                                    ? new app.ui.SectionData(section.header, section.title, updatedItems)
                                    : section);
                        }
                        if (itemChanged) {
                            sectionChanged = true;
                        }
                    }
                    // If there is no watchlist section when adding, one is created holding only
                    // this item, with custom id 900001 for movies and 901001 otherwise.
                    if (flagEnabled && !watchlistSectionPresent) {
                        app.ui.SectionData watchlistSection = new app.ui.SectionData(
                                app.ui.SectionId.ofCustom(
                                        900_000L
                                                + (fragment.viewModel.contentType == app.ui.ContentType.MOVIE ? 0L : 1_000L)
                                                + 1L),
                                fragment.getString(R.string.trakt_section_watchlist),
                                Collections.singletonList(watchlistItem));
                        ArrayList sectionOrder = ListType.sectionsFor(fragment.viewModel.contentType);
                        int watchlistOrder = sectionOrder.indexOf(ListType.WATCHLIST);
                        int insertIndex;
                        // If the content type's order has no watchlist entry, the new section goes
                        // at the end.
                        if (watchlistOrder == -1) {
                            insertIndex = updatedSections.size();
                        } else {
                            // Insert before the first section that is ordered after the watchlist.
                            insertIndex = updatedSections.size();
                            for (int i = 0; i < updatedSections.size(); i++) {
                                app.ui.SectionData existingSection = (app.ui.SectionData) updatedSections.get(i);
                                ListType existingListSection = null;
                                MyWaveViewModel vmContext = fragment.viewModel;
                                if (vmContext.sourceMode == 2) {
                                    existingListSection = TraktSectionBuilder.sectionFromCode(
                                            vmContext.contentType, existingSection.header);
                                }
                                // Sections that resolve to no ListType get -1 and are never chosen
                                // as the insert point. With order [A, WATCHLIST, B] and sections
                                // [A, B], B has order 2, which is above 1, so the watchlist goes
                                // at index 1.
                                int existingOrder = existingListSection == null
                                        ? -1
                                        : sectionOrder.indexOf(existingListSection);
                                if (existingOrder > watchlistOrder) {
                                    insertIndex = i;
                                    break;
                                }
                            }
                        }
                        updatedSections.add(insertIndex, watchlistSection);
                        // A section inserted at or before the selection pushes the selection one
                        // place down.
                        if (fragment.selectedSection != -1 && insertIndex <= fragment.selectedSection) {
                            fragment.selectedSection++;
                        }
                        sectionChanged = true;
                    }
                    if (sectionChanged) {
                        // The fragment's own list is updated in place, so anything holding the
                        // same list sees the new sections.
                        oldSections.clear();
                        oldSections.addAll(updatedSections);
                        ArrayList flatItems = fragment.items;
                        boolean changed = false;
                        // Every matching entry in the flat item list gets the new flag, not just
                        // the first.
                        for (int i = 0; i < flatItems.size(); i++) {
                            app.ui.MediaItem2 current = (app.ui.MediaItem2) flatItems.get(i);
                            if (mediaKey.equals(current.buildKey())) {
                                flatItems.set(i, current.withFlag(flagEnabled));
                                changed = true;
                            }
                        }
                        if (fragment.currentItem != null && mediaKey.equals(fragment.currentItem.buildKey())) {
                            fragment.currentItem = fragment.currentItem.withFlag(flagEnabled);
                            changed = true;
                        }
                        // The detail view is redrawn if either the flat list or the current item
                        // changed, as long as a current item exists.
                        if (changed && fragment.currentItem != null) {
                            fragment.showItem(fragment.currentItem, false);
                        }
                        if (fragment.sectionsAdapter != null && fragment.sectionsRecycler != null) {
                            Runnable refreshRunnable = new MyWaveTask(fragment, 0);
                            // While the recycler is computing layout, the refresh is posted for
                            // later; otherwise it runs at once.
                            if (fragment.sectionsRecycler.isComputingLayout()) {
                                fragment.sectionsRecycler.post(refreshRunnable);
                            } else {
                                refreshRunnable.run();
                            }
                        }
                    }
                }
                PlaylistUtils.makeWaveToast(fragment.requireContext(),
                        fragment.getString(flagEnabled
                                ? R.string.trakt_action_watchlist_added
                                : R.string.trakt_action_watchlist_removed),
                        0).show();
                // The pending-resume flag is cleared and the dialog is closed only after an action
                // was queued.
                fragment.resumeWatchPending = false;
                dialog.dismiss();
                return;
            }
        }
        // This is reached when the item is not playable or has no media ids, and it leaves the
        // dialog open.
        PlaylistUtils.makeWaveToast(fragment.requireContext(),
                fragment.getString(R.string.trakt_action_failed), 0).show();
    }
}
