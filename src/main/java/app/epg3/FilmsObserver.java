/*
 * Reacts to values emitted by the observed streams for FilmsActivity; eventType, fixed per
 * instance, picks which branch handles each value. Case 0 handles the playlist entity, 1 and 4
 * handle load or refresh times with first-value detection, and 2 and 3 start history tasks. Cases
 * 5 to 9 apply update states, refreshes and an external id, and 10 ignores its value. Case 11 and
 * the default branch apply favorite changes for films and for series. All state is read and
 * written on the activity's fields, and several branches reset the same caches and flags.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.content.AppContextHolder;
import app.core.AppUtils;
import app.playlist.KeyValuePair;
import app.ui.state.UpdateState;

import java.util.concurrent.CompletableFuture;

public final class FilmsObserver implements Observer {
    /**
     * Selects the branch in onChanged; 10 does nothing, and any value other than 0 to 11 lands in
     * the series favorites branch.
     */
    public final int eventType;
    public final FilmsActivity activity;

    public FilmsObserver(FilmsActivity activity, int eventType) {
        this.eventType = eventType;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object newValue) {
        switch(this.eventType) {
            case 0: {
                FilmsActivity activity = this.activity;
                PlaylistEntity entity = (PlaylistEntity)newValue;
                // The title is refreshed even when the emitted entity is null.
                activity.refreshTitle();
                if (entity != null) {
                    long playlistId = entity.getPlaylistId();
                    // Caches the result of the isStalkerPlaylist check under the playlist id
                    // before refreshFocusState runs for that id.
                    activity.groupCache.put(playlistId, AppUtils.isStalkerPlaylist(entity));
                    activity.refreshFocusState(playlistId);
                }
                return;
            }
            case 1: {
                FilmsActivity activity = this.activity;
                Long value = (Long)newValue;
                // A null emission is treated as -1.
                long l = -1L;
                if (value != null) {
                    l = value;
                }
                // hasFavorites is false until the first value arrives. The first value only clears
                // the hint text, a repeat of the last value does nothing, and a different value
                // resets state. For example, emissions 5, 5, 7 give a hint clear, then nothing,
                // then a full reset.
                boolean isPendingFirstSubscription = activity.hasFavorites;
                boolean isLoadTimeChanged = isPendingFirstSubscription && activity.lastLoadTime != l;
                activity.hasFavorites = true;
                activity.lastLoadTime = l;
                if (!isPendingFirstSubscription || isLoadTimeChanged) {
                    if (!isLoadTimeChanged) {
                        activity.clearHintText();
                    } else {
                        // On a changed value it bumps the counter, resets FavoritesManager and
                        // both count caches, and clears the cancel, loading and active flags
                        // before clearing the hint.
                        activity.requestCounter4.incrementAndGet();
                        FavoritesManager.getOrCreate(activity).reset();
                        VodSerieCountCache.invalidateCounts();
                        FilmsActivity.invalidateCaches();
                        activity.cancelled = false;
                        activity.loadingFlag.set(false);
                        activity.isActive = false;
                        activity.clearHintText();
                    }
                }
                return;
            }
            case 2: {
                FilmsActivity activity = this.activity;
                Boolean flag = (Boolean)newValue;
                if (flag != null && flag.booleanValue()) {
                    String filterTitle = activity.currentTitle;
                    // The history task runs only when the current title equals the history label
                    // string and the content type is films or all; FilmsActionTask 17 runs on the
                    // activity's executor.
                    if (filterTitle != null && filterTitle.equals(activity.getString(R.string.text_historique_de_lecture)) && (activity.contentType.equals("films") || activity.contentType.equals("all"))) {
                        CompletableFuture.runAsync(new FilmsActionTask(activity, 17), activity.executor);
                    }
                }
                return;
            }
            case 3: {
                FilmsActivity activity = this.activity;
                Boolean flag = (Boolean)newValue;
                if (flag != null && flag.booleanValue()) {
                    String filterTitle = activity.currentTitle;
                    // Series counterpart of case 2: it needs content type series or all and runs
                    // FilmsActionTask 15.
                    if (filterTitle != null && filterTitle.equals(activity.getString(R.string.text_historique_de_lecture)) && (activity.contentType.equals("series") || activity.contentType.equals("all"))) {
                        CompletableFuture.runAsync(new FilmsActionTask(activity, 15), activity.executor);
                    }
                }
                return;
            }
            case 4: {
                FilmsActivity activity = this.activity;
                Long selected = (Long)newValue;
                long selectedId;
                if (selected != null) {
                    selectedId = selected;
                } else {
                    selectedId = -1L;
                }
                // Same first-value pattern as case 1, using pendingRefresh2 and refreshTime. A
                // repeat of the last value skips everything below.
                boolean wasPending = activity.pendingRefresh2;
                boolean refreshTimeChanged = wasPending && activity.refreshTime != selectedId;
                activity.pendingRefresh2 = true;
                activity.refreshTime = selectedId;
                if (!wasPending || refreshTimeChanged) {
                    if (refreshTimeChanged) {
                        // Same reset sequence as case 1, minus the hint clear.
                        activity.requestCounter4.incrementAndGet();
                        FavoritesManager.getOrCreate(activity).reset();
                        VodSerieCountCache.invalidateCounts();
                        FilmsActivity.invalidateCaches();
                        activity.cancelled = false;
                        activity.loadingFlag.set(false);
                        activity.isActive = false;
                    }
                    // Only a real selection (not null and not -1) reloads preferences and rebuilds
                    // the detail panel. Otherwise the profile header is reset and the filter is
                    // hidden.
                    if (selected != null && selected.longValue() != -1L) {
                        activity.loadPreferences();
                        try {
                            SharedPreferences sp2 = activity.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE);
                            String withUserSuffix2 = activity.withUserSuffix("vod_compact_grid_mode");
                            // The per-user key wins when present; otherwise the shared key is
                            // read, and both default to false.
                            activity.compactGridMode = sp2.contains(withUserSuffix2) ? sp2.getBoolean(withUserSuffix2, false) : sp2.getBoolean("vod_compact_grid_mode", false);
                        } catch (Exception e) {
                            // Any failure while reading preferences leaves compact grid mode off.
                            activity.compactGridMode = false;
                        }
                        activity.updateViewToggles();
                        activity.animateDetailsPanel();
                        activity.selectById(selected);
                        activity.updateFilterVisibility(activity.shouldShowFilter(activity.currentTitle));
                        activity.refreshLayout();
                        if (refreshTimeChanged) {
                            activity.updateContent();
                        }
                    } else {
                        activity.resetProfileHeader();
                        activity.updateFilterVisibility(false);
                    }
                    // Runs after either branch whenever the value changed from the previous one.
                    if (refreshTimeChanged) {
                        activity.updateContent();
                    }
                }
                return;
            }
            case 5: {
                FilmsActivity activity = this.activity;
                UpdateState state = (UpdateState)newValue;
                activity.applyUpdateState(state);
                return;
            }
            case 6: {
                FilmsActivity activity = this.activity;
                Long long2 = (Long)newValue;
                // The emitted Long is not read; any emission reloads content.
                activity.updateContent();
                return;
            }
            case 7: {
                FilmsActivity activity = this.activity;
                Long long3 = (Long)newValue;
                // The header title is updated before the content reloads.
                activity.updateHeaderTitle();
                activity.updateContent();
                return;
            }
            case 8: {
                FilmsActivity activity = this.activity;
                Boolean flag = (Boolean)newValue;
                // The Boolean value is ignored; every emission refreshes and schedules the second
                // refresh.
                activity.refresh();
                activity.scheduleRefresh2();
                return;
            }
            case 9: {
                FilmsActivity activity = this.activity;
                KeyValuePair scratch = (KeyValuePair)newValue;
                // Applies only when the selection is ready, the selected entity is a SerieEntity
                // and the pair's name equals the key built for it.
                if (scratch != null && activity.isSelectionReady()) {
                    Object selectedEntity = activity.selectedEntity;
                    if (selectedEntity instanceof SerieEntity && scratch.name.equals(activity.buildEntityKey(selectedEntity))) {
                        SerieEntity serie = (SerieEntity)activity.selectedEntity;
                        // The pair's value is written only when normalizePositiveNumber returns
                        // null for the current external id.
                        if (AppContextHolder.normalizePositiveNumber(serie.externalId) == null) {
                            serie.setExternalId(scratch.value);
                        }
                    }
                }
                return;
            }
            case 10:
                // kinds nothing builds (FilmsObserverUnbuiltKinds)
                return;
            case 11: {
                FilmsActivity activity = this.activity;
                FavoriteChange favChange = (FavoriteChange)newValue;
                if (favChange != null) {
                    // While playback is active, an unfavorite removes matching entities (last flag
                    // false) and calls refreshIfReady instead of patching a row. Otherwise the
                    // matching row is sent the new favorite flag.
                    boolean playbackActive = activity.isPlaybackActive();
                    boolean isFavorite = favChange.isFavorite;
                    if (playbackActive && !isFavorite) {
                        activity.removeMatchingEntities(favChange.groupId, favChange.kind, favChange.itemId, false);
                    }
                    // A missing or empty grid adapter skips the row scan and falls through to the
                    // refresh check below.
                    if (activity.gridAdapter2 != null && activity.gridAdapter2.items.size() != 0) {
                        boolean filteredByFavorite = false;
                        int i = 0;
                        while (i < activity.gridAdapter2.items.size()) {
                            Object adapterItem = activity.gridAdapter2.getItemAt(i);
                            boolean matches = FilmsActivity.matchesFilm(favChange.kind, favChange.groupId, favChange.itemId, adapterItem);
                            if (matches) {
                                if (playbackActive && !isFavorite) {
                                    activity.refreshIfReady();
                                } else {
                                    Bundle newState = new Bundle();
                                    newState.putBoolean("isFavorite", isFavorite);
                                    // The isFavorite flag goes in a Bundle and is applied on the
                                    // UI thread through NotifyItemChangedTask mode 1, using the
                                    // row index found by the scan.
                                    activity.runOnUiThread(new NotifyItemChangedTask(activity, i, newState, 1));
                                }
                                filteredByFavorite = true;
                                // Only the first matching row is handled.
                                break;
                            } else {
                                i++;
                            }
                        }
                        // A refresh is still requested when no row matched.
                        if (playbackActive && !isFavorite && !filteredByFavorite) {
                            activity.refreshIfReady();
                        }
                        return;
                    }
                    if (playbackActive && !isFavorite) {
                        activity.refreshIfReady();
                    }
                }
                return;
            }
            default: {
                FilmsActivity activity = this.activity;
                FavoriteChange favChange = (FavoriteChange) newValue;
                if (favChange != null) {
                    boolean playbackActive = activity.isPlaybackActive();
                    boolean isFavorite = favChange.isFavorite;
                    // Unlike case 11, entities are removed only when the grid adapter has items,
                    // and the removal passes true.
                    if (activity.gridAdapter2 != null && activity.gridAdapter2.items.size() != 0) {
                        if (playbackActive && !isFavorite) {
                            activity.removeMatchingEntities(favChange.groupId, favChange.kind, favChange.itemId, true);
                        }

                        boolean filteredByFavorite = false;
                        int i = 0;
                        while (i < activity.gridAdapter2.items.size()) {
                            Object adapterItem = activity.gridAdapter2.getItemAt(i);
                            // Rows are compared with matchesSerie, and rows are patched through
                            // NotifyItemChangedTask mode 0.
                            boolean matches = FilmsActivity.matchesSerie(favChange.kind, favChange.groupId, favChange.itemId, adapterItem);
                            if (matches) {
                                if (playbackActive && !isFavorite) {
                                    activity.refreshIfReady();
                                } else {
                                    Bundle newState = new Bundle();
                                    newState.putBoolean("isFavorite", isFavorite);
                                    activity.runOnUiThread(new NotifyItemChangedTask(activity, i, newState, 0));
                                }
                                filteredByFavorite = true;
                                break;
                            } else {
                                i++;
                            }
                        }

                        if (playbackActive && !isFavorite && !filteredByFavorite) {
                            activity.refreshIfReady();
                        }
                        return;
                    }
                    // When the adapter is missing or empty, an unfavorite during playback still
                    // triggers refreshIfReady.
                    if (playbackActive && !isFavorite) {
                        activity.refreshIfReady();
                    }
                }
                return;
            }
        }
    }
}
