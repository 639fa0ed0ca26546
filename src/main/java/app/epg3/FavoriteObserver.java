/*
 * Applies favorite-state changes to a FilmAdapter. Type 0 handles films and any other value
 * handles series. Each change becomes a key that is deduplicated in seenIds under favoriteLock,
 * and a FilmCacheRemoveTask for that key is posted 150 ms later. Then, under listLock, the
 * matching row is found. In favorites mode, a matching row that is no longer a favorite is
 * removed. Otherwise, the row is refreshed with an isFavorite payload. If removing a row empties
 * the list, the activity shows its empty state.
 */
package app.epg3;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class FavoriteObserver implements Observer {
    /**
     * 0 selects the film branch, and every other value selects the series branch.
     */
    public final int type;
    public final FilmAdapter adapter;

    public FavoriteObserver(FilmAdapter filmAdapter, int changeType) {
        this.type = changeType;
        this.adapter = filmAdapter;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0: {
                FilmAdapter adapter = this.adapter;
                FavoriteChange change = (FavoriteChange) value;
                // A null change is ignored.
                if (change != null) {
                    String id = FilmAdapter.makeKey("film", change);
                    synchronized (adapter.favoriteLock) {
                        // If the key is already in seenIds, the change is dropped before it
                        // reaches the list.
                        if (adapter.seenIds.contains(id)) {
                            return;
                        }
                        adapter.seenIds.add(id);
                        // FilmCacheRemoveTask is posted to mainHandler to run 150 ms later, with
                        // this key and flag 0. The series branch uses flag 1.
                        adapter.mainHandler.postDelayed(new FilmCacheRemoveTask(adapter, id, 0), 150L);
                    }
                    // favoriteLock is released before listLock is taken, so this method never
                    // holds both locks at once.
                    synchronized (adapter.listLock) {
                        // With no rows loaded, nothing is looked up or notified.
                        if (!adapter.items.isEmpty()) {
                            boolean sameItem = false;
                            // false asks findPosition for film matching, while the series branch
                            // passes true. A result of -1 means no row matched.
                            int findPosition = adapter.findPosition(change, false);
                            boolean isFavorite = change.isFavorite;
                            FilmsActivity activity = adapter.activity;
                            if (findPosition != -1) {
                                // Removal is considered only in favorites mode and only when the
                                // change un-favorites the item. Every other case just refreshes
                                // the row.
                                if (activity != null && activity.favoritesMode && !isFavorite) {
                                    // Bounds check so items.get cannot run past the end of the
                                    // list.
                                    if (findPosition < adapter.items.size()) {
                                        Object row = adapter.items.get(findPosition);
                                        if (row instanceof FilmEntity) {
                                            FilmEntity filmEntity = (FilmEntity) row;
                                            // The row is removed only if it is a FilmEntity whose
                                            // type, startTime and endTime match the change. A
                                            // non-matching or non-film row gets the payload update
                                            // instead.
                                            sameItem = change.matches(filmEntity.type, filmEntity.startTime, filmEntity.endTime);
                                        }
                                    }
                                    if (sameItem) {
                                        adapter.items.size();
                                        adapter.items.remove(findPosition);
                                        adapter.items.size();
                                        adapter.notifyItemRemoved(findPosition);
                                        adapter.getItemCount();
                                        // Removing the last row while in favorites mode switches
                                        // the activity to its empty state.
                                        if (adapter.items.isEmpty()) {
                                            adapter.activity.showEmptyState();
                                        }
                                    } else {
                                        // A Bundle payload holding only isFavorite lets a bind
                                        // that handles payloads update that flag without rebinding
                                        // the whole row.
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isFavorite", change.isFavorite);
                                        adapter.notifyItemChanged(findPosition, bundle);
                                    }
                                } else {
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putBoolean("isFavorite", change.isFavorite);
                                    adapter.notifyItemChanged(findPosition, bundle2);
                                }
                            } else if (activity != null && activity.favoritesMode && !isFavorite && adapter.items.isEmpty()) {
                                adapter.activity.showEmptyState();
                            }
                        }
                    }
                }
                return;
            }
            // The series path follows the film flow, with three differences: the key uses the
            // "serie" prefix, the cache task gets flag 1, and findPosition gets true.
            default: {
                FilmAdapter adapter = this.adapter;
                FavoriteChange fav = (FavoriteChange) value;
                if (fav != null) {
                    String id2 = FilmAdapter.makeKey("serie", fav);
                    synchronized (adapter.favoriteLock) {
                        if (adapter.seenIds.contains(id2)) {
                            return;
                        }
                        adapter.seenIds.add(id2);
                        adapter.mainHandler.postDelayed(new FilmCacheRemoveTask(adapter, id2, 1), 150L);
                    }
                    synchronized (adapter.listLock) {
                        if (!adapter.items.isEmpty()) {
                            // true selects series matching in findPosition, and -1 again means no
                            // row.
                            int findPosition2 = adapter.findPosition(fav, true);
                            boolean isFavorite = fav.isFavorite;
                            FilmsActivity activity = adapter.activity;
                            if (findPosition2 != -1) {
                                if (activity != null && activity.favoritesMode && !isFavorite) {
                                    boolean sameItem = false;
                                    if (findPosition2 < adapter.items.size()) {
                                        Object row = adapter.items.get(findPosition2);
                                        if (row instanceof SerieEntity) {
                                            SerieEntity serieEntity = (SerieEntity) row;
                                            // Series rows match on providerId, serieId and
                                            // episodeNumber.
                                            sameItem = fav.matches(serieEntity.providerId, serieEntity.serieId, serieEntity.episodeNumber);
                                        }
                                    }
                                    // A matching SerieEntity that is no longer a favorite is
                                    // removed, with the same empty-state check as films.
                                    if (sameItem) {
                                        adapter.items.size();
                                        adapter.items.remove(findPosition2);
                                        adapter.items.size();
                                        adapter.notifyItemRemoved(findPosition2);
                                        adapter.getItemCount();
                                        if (adapter.items.isEmpty()) {
                                            adapter.activity.showEmptyState();
                                        }
                                    } else {
                                        // A non-matching row in favorites mode still gets only the
                                        // isFavorite payload.
                                        Bundle bundle3 = new Bundle();
                                        bundle3.putBoolean("isFavorite", fav.isFavorite);
                                        adapter.notifyItemChanged(findPosition2, bundle3);
                                    }
                                } else {
                                    Bundle bundle4 = new Bundle();
                                    bundle4.putBoolean("isFavorite", fav.isFavorite);
                                    adapter.notifyItemChanged(findPosition2, bundle4);
                                }
                            } else if (activity != null && activity.favoritesMode && !isFavorite && adapter.items.isEmpty()) {
                                adapter.activity.showEmptyState();
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
