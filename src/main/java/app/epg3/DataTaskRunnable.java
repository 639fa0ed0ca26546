/*
 * Does the follow-up work for two screens on whatever thread runs it. For an episode toggle it
 * writes the watched state and the series roll-up with one timestamp and asks SyncManager to sync
 * the user and playlist. It may also queue a Trakt history entry, then reloads the episode list
 * and reports the change to a listener or a store. For a PrivaVia page it drops results from
 * requests that are no longer current. Otherwise it merges the parsed items into the page state
 * LiveData and ends the loading phase. Checked exceptions leave run() unwrapped.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

import app.common.media.MediaUtils;
import app.privavia.Page;
import app.privavia.sync.PagedResponse;
import app.sync3.SyncManager;
import app.ui.ContentType;
import bb.WatchedChangeStore;
import listeners.ChannelListener;
import trakt.sync.MediaIds;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncUtils;
import app.core.AppUtils;
import app.core.SyncDaoImpl;
import app.util.ArrayUtils;

/**
 * Runnable with two modes chosen by the constructor. Type 0 applies an episode watched toggle;
 * type 1 applies an PrivaVia page result to the view model's UI state. The fields are untyped and
 * cast back in run().
 */
public final class DataTaskRunnable implements Runnable {
    public final int type;
    /**
     * SerieDetailsActivity for type 0, PrivaViaLibraryViewModel for type 1.
     */
    public final Object owner;
    /**
     * EpisodeEntity for type 0; for type 1 the request's failure, or null on success.
     */
    public final Object payload;
    /**
     * Watched flag for type 0; append flag for type 1, where false replaces the loaded records.
     */
    public final boolean checked;
    /**
     * SyncDaoImpl for type 0; for type 1 the Page snapshot taken when the request started.
     */
    public final Object state;
    /**
     * For type 0 the id passed on to the listener or store; for type 1 the request id compared by
     * isCurrent.
     */
    public final long id;
    /**
     * SerieEntity for type 0, PagedResponse for type 1.
     */
    public final Object extra;

    public DataTaskRunnable(SerieDetailsActivity activity, EpisodeEntity episode, boolean watched, SyncDaoImpl sync, long id, SerieEntity serie) {
        this.type = 0;
        this.owner = activity;
        this.payload = episode;
        this.checked = watched;
        this.state = sync;
        this.id = id;
        this.extra = serie;
    }

    public DataTaskRunnable(PrivaViaLibraryViewModel privaViaLibraryViewModel, long id, Throwable th, Page pageState, PagedResponse pagedResponse, boolean append) {
        this.type = 1;
        this.owner = privaViaLibraryViewModel;
        this.id = id;
        this.payload = th;
        this.state = pageState;
        this.extra = pagedResponse;
        this.checked = append;
    }

    @Override
    public final void run() {
        try {
            switch (this.type) {
                case 0: {
                    SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.owner;
                    EpisodeEntity episodeEntity = (EpisodeEntity) this.payload;
                    SyncDaoImpl syncDaoImpl = (SyncDaoImpl) this.state;
                    SerieEntity serieEntity = (SerieEntity) this.extra;

                    AppDatabase db = serieDetailsActivity.database;
                    long pl = serieDetailsActivity.playlistId;
                    long auth = serieDetailsActivity.userId;
                    SerieEntity serie = serieDetailsActivity.serie;
                    // One clock read serves the episode write and the series refresh, so both
                    // carry the same time.
                    long nowMillis = System.currentTimeMillis();
                    Date watchedAt = new Date(nowMillis);
                    boolean watched = this.checked;

                    if (watched) {
                        AppUtils.markEpisodeWatched(db, auth, pl, episodeEntity, watchedAt, nowMillis);
                    } else {
                        AppUtils.markEpisodeUnwatched(db, auth, pl, episodeEntity, nowMillis);
                    }
                    // Runs after the episode write and uses the activity's series, not the extra
                    // field.
                    AppUtils.refreshSeriesWatchState(db, auth, pl, serie, nowMillis);

                    // A sync is requested on every toggle, whether or not Trakt is involved.
                    SyncManager manager = SyncManager.getInstance(serieDetailsActivity.getApplicationContext());
                    manager.requestSync(serieDetailsActivity.userId, serieDetailsActivity.playlistId);

                    MediaIds targetIds = serieDetailsActivity.getTraktItem();
                    // Trakt history is queued only when connected, with known ids, a season
                    // number of 0 or more and an episode above 0. Other episodes change only
                    // locally.
                    if (serieDetailsActivity.canSyncWithTrakt() && targetIds != null && episodeEntity.seasonNumber >= 0 && episodeEntity.episodeNumber > 0) {
                        TraktActionQueue actionQueue = serieDetailsActivity.traktRepository.localCache;
                        long playlistId = serieDetailsActivity.playlistId;
                        long accountId = serieDetailsActivity.userId;
                        // Taken from a second clock read; unwatched entries carry no timestamp.
                        String watchedAtStr = watched ? TraktSyncUtils.formatIsoUtc(System.currentTimeMillis()) : null;
                        Integer episodeNumber = episodeEntity.episodeNumber;
                        Integer seasonNumber = episodeEntity.seasonNumber;
                        int serieId = serieDetailsActivity.serie.providerId;

                        actionQueue.enqueueHistory(accountId, playlistId, ContentType.TV, targetIds, watched, watchedAtStr, true, seasonNumber, episodeNumber, serieId);
                    }

                    // Keyed by episodeKey and started after the database writes above.
                    serieDetailsActivity.refreshEpisodesAsync(episodeEntity.episodeKey);

                    // The listener receives the episode number before the season number, while the
                    // store's put takes season before episode; keep this order when editing either
                    // call.
                    Integer episodeNumber = episodeEntity.episodeNumber;
                    Integer seasonNumber = episodeEntity.seasonNumber;

                    // The listener in sink is preferred. When it is null, source must be a
                    // WatchedChangeStore, or the cast fails.
                    ChannelListener channelListener = (ChannelListener) syncDaoImpl.sink;
                    long id = this.id;
                    if (channelListener != null) {
                        channelListener.onEpisodeWatchedChanged(id, serieEntity, episodeNumber, seasonNumber, watched);
                    } else {
                        ((WatchedChangeStore) syncDaoImpl.source).put(id, serieEntity, seasonNumber, episodeNumber, watched, false);
                    }
                    return;
                }
                default: {
                    PrivaViaLibraryViewModel privaViaLibraryViewModel = (PrivaViaLibraryViewModel) this.owner;
                    Throwable error = (Throwable) this.payload;
                    Page pageState = (Page) this.state;
                    PagedResponse pagedResponse = (PagedResponse) this.extra;
                    // Stale responses are ignored entirely, including the loading flag and the
                    // refresh below.
                    boolean isCurrent = privaViaLibraryViewModel.isCurrent(this.id);
                    androidx.lifecycle.MutableLiveData uiState = privaViaLibraryViewModel.getPageState();
                    if (isCurrent) {
                        if (error != null) {
                            // The error is applied on top of the live state, or on the request
                            // snapshot when the LiveData holds no value yet; the message comes
                            // from ArrayUtils.errorMessage.
                            Page lastState = (Page) uiState.getValue();
                            uiState.setValue(Page.copy(lastState == null ? pageState : lastState, null, null, false, ArrayUtils.errorMessage(error), null, 0L, false, 0, 3999));
                        } else {
                            JSONObject jSONObject = pagedResponse.json;
                            jSONObject.getClass();
                            // If the response JSON yields no items, the raw items value is wrapped
                            // under an "items" key and parsed again.
                            ArrayList items = MediaUtils.parseItems(jSONObject);
                            if (items.isEmpty()) {
                                JSONObject put = new JSONObject().put("items", pagedResponse.items);
                                put.getClass();
                                items = MediaUtils.parseItems(put);
                            }
                            boolean append = this.checked;
                            // In append mode the snapshot's records come first, then the new
                            // items.
                            Iterable iterablePlus = (Iterable) (append ? CollectionsKt.plus((Collection) pageState.getRecords(), items) : items);
                            // Duplicates by item key are dropped and the first occurrence is kept:
                            // keys A,B followed by B,C give A,B,C.
                            HashSet hashSet = new HashSet();
                            ArrayList arrayList = new ArrayList();
                            for (Object element : iterablePlus) {
                                if (hashSet.add(MediaUtils.itemKey((JSONObject) element))) {
                                    arrayList.add(element);
                                }
                            }
                            JSONObject jSONObject2 = pagedResponse.json;
                            jSONObject2.getClass();
                            // The total is never below the loaded count. Appending 20 items to 40
                            // loaded, with a reported next offset of 0, gives 60. The count uses the
                            // page size before duplicates are removed.
                            uiState.setValue(Page.copy(pageState, arrayList, jSONObject2, false, null, pagedResponse.nextCursor, Math.max(pagedResponse.nextOffset, (append ? pageState.getOffset() : 0L) + items.size()), pagedResponse.hasMore, 0, 3079));
                        }
                        // Runs after both the error and the success branch; loading is cleared
                        // once and the refresh task is posted to the main handler rather than run
                        // inline.
                        if (privaViaLibraryViewModel.getLoading()) {
                            privaViaLibraryViewModel.setLoading(false);
                            privaViaLibraryViewModel.mainHandler.post(privaViaLibraryViewModel.getRefreshTask());
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged from run().
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
