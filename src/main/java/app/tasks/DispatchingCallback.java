/*
 * Bundles several unrelated callbacks into one class: the fields target, extra and payload hold
 * values captured at creation, and each interface method casts them to the types it needs, while
 * sequence carries a number (an id or timestamp) that the method compares or forwards. apply and
 * perform work on a media reference against stored progress and local bindings, then chains a
 * playlist pull, run either completes a device-code sign-in or reads section snapshots, and accept
 * updates a search result row after an error. The kind field picks the branch inside run and
 * accept.
 */
package app.tasks;


import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GeneralHelpers;

import app.ui.ContentType;
import app.ui.StreamKey;

import app.sports.WatchSyncHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.privavia.PrivaViaSyncWorker;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import app.epg3.SearchResultViewHolder;
import app.epg3.SyncTask;
import app.epg3.ThrowHelper;


import org.json.JSONException;
import org.json.JSONObject;

import app.ui3.PrivaViaSyncClient;

import app.dao.SyncStep;
import app.dao.SyncManager;
import app.dao.MediaRef;
import app.dao.ProgressAction;


import account.IdListener;

import app.privavia.sync.AuthStore;
import app.privavia.sync.DeviceCode;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;

import trakt.sync.ListType;
import trakt.sync.DatabaseStep;
import trakt.sync.TraktSyncManager;

import app.privavia.PrivaViaSyncManager;

import io.reactivex.functions.Consumer;

import app.history.WatchHistorySync;

import app.time.TimestampSource;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.TransportContext;

public final class DispatchingCallback implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, OnSuccessListener, IdListener, Consumer, SyncStep, ProgressAction, SuccessContinuation, ThrowingTask, DatabaseStep {
    // Selects which of the merged callbacks this instance performs.
    public final int kind;
    /**
     * Captured receiver; its type depends on the method called, e.g. a SyncManager in apply and
     * perform, a WatchSyncHelper in then, an entity in accept.
     */
    public final Object target;
    /**
     * Compared against stored updatedAt values in apply, against entity ids in perform and accept,
     * and passed on as an id in then and run.
     */
    public final long sequence;
    public final Object extra;
    public final Object payload;

    /**
     * The three constructors differ only in argument order; all fill the same five fields.
     */
    public DispatchingCallback(Object target, long sequence, Object extra, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.sequence = sequence;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public Object apply(SimklDao dao) {
        SyncManager manager = (SyncManager) this.target;
        MediaRef media = (MediaRef) this.extra;
        StreamKey owner = (StreamKey) this.payload;
        AppDatabase db = AppDatabase.getInstance(manager.context);
        long playlistId = media.playlistId;
        Integer episode = media.episode;
        long contentId = media.contentId;
        // A non-positive playlist or content id gives FALSE at once; the upper bound is
        // Integer.MAX_VALUE because contentId is cast to int for the film lookup below.
        if (playlistId <= 0 || contentId <= 0 || contentId > 2147483647L) {
            return Boolean.FALSE;
        }
        long sequence = this.sequence;
        // For a movie the answer is whether saved film progress exists and is at least as new as
        // sequence: with sequence 1000, updatedAt 1000 gives true and 999 gives false.
        if ("movie".equals(media.type)) {
            FilmProgressEntity savedFilm = db.filmProgressDao().findFilmProgress((int) contentId, owner.ownerId, media.playlistId);
            return savedFilm != null && savedFilm.updatedAt >= sequence;
        }
        // A non-movie reference with no episode number has no episode row to look up, so it counts
        // as TRUE without touching the database.
        if (episode == null) {
            return Boolean.TRUE;
        }
        // The content id is passed as text, and the season and episode numbers resolve the
        // episodeKey that the progress table is keyed by.
        EpisodeEntity episodeEntity = db.episodeDao().findByNumber(owner.ownerId, media.playlistId, String.valueOf(contentId), media.season, episode);
        EpisodeProgressEntity saved = null;
        if (episodeEntity != null) {
            saved = db.episodeProgressDao().findProgress(owner.ownerId, media.playlistId, episodeEntity.episodeKey);
        }
        // No episode row or no progress row both give false.
        return saved != null && saved.updatedAt >= sequence;
    }

    public DispatchingCallback(Object target, Object extra, Object payload, long sequence, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
        this.sequence = sequence;
    }

    public DispatchingCallback(Object target, String extra, long sequence, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.sequence = sequence;
        this.payload = payload;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        // kinds nothing builds
    }

    @Override // SynchronizationGuard.CriticalSection
    public Object execute() {
        return null; // kinds nothing builds
    }

    /**
     * Runs after the previous task succeeds; its Void result is ignored and the returned pull task
     * continues the chain.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        WatchSyncHelper helper = (WatchSyncHelper) this.target;
        String akDebugValue = (String) this.extra;
        Long storedAt = (Long) this.payload;
        Void unused = (Void) obj;
        return app.sync3.SyncManager.getInstance(helper.context).filmDao.pullPlaylistSync(akDebugValue, this.sequence, storedAt, true, false);
    }

    /**
     * Checks that payload is the local entity bound to this reference, then persists the binding
     * and pushes watch history for the owner.
     */
    @Override
    public Object perform(StreamKey owner) throws JSONException {
        long remoteId;
        int localId;
        SyncManager manager = (SyncManager) this.target;
        MediaRef mediaRef = (MediaRef) this.extra;
        String str = mediaRef.type;
        Object localBinding = this.payload;
        // A FilmEntity is accepted only for type "movie" and a SerieEntity only for any other
        // type; every other pairing is reported as invalid_local_binding.
        if (!(localBinding instanceof FilmEntity) || !"movie".equals(str)) {
            if ((localBinding instanceof SerieEntity) && !"movie".equals(str)) {
                SerieEntity serieEntity = (SerieEntity) localBinding;
                // The entity's id field must equal sequence, so a binding for a different item is
                // rejected.
                if (serieEntity.serieId != this.sequence) {
                    ThrowHelper.throwFailure("invalid_local_binding");
                    return null;
                }
                // For a series the remote id comes from episodeNumber and the local id from
                // providerId; for a film from endTime and type.
                remoteId = serieEntity.episodeNumber;
                localId = serieEntity.providerId;
            } else {
                ThrowHelper.throwFailure("invalid_local_binding");
                return null;
            }
        } else {
            FilmEntity filmEntity = (FilmEntity) localBinding;
            if (filmEntity.startTime != this.sequence) {
                ThrowHelper.throwFailure("invalid_local_binding");
                return null;
            }
            remoteId = filmEntity.endTime;
            localId = filmEntity.type;
        }
        long localIdValue = localId;
        // Both ids must be positive; a film with endTime 0, for instance, fails here before
        // anything is saved.
        if (remoteId <= 0 || localIdValue <= 0) {
            ThrowHelper.throwFailure("invalid_local_binding");
            return null;
        }
        // The bound ref is built first so that saveBinding, the progress push and the scheduled
        // sync all see the same remote and local ids.
        MediaRef boundRef = GeneralHelpers.Companion.copyWithEpisode(mediaRef, null, null, remoteId, localIdValue);
        GeneralHelpers.Companion.saveBinding(manager, owner, boundRef);
        new WatchHistorySync(manager).syncWatchHistory(owner, boundRef);
        // Scheduling comes last, after the binding is saved and history is pushed.
        manager.scheduleSync(owner);
        return null;
    }

    /**
     * Kind 14 exchanges an PrivaVia device code for a token and links the account. Any other kind
     * reads a Trakt section snapshot. Checked exceptions pass through unwrapped.
     */
    @Override
    public Object run() {
        try {
            if (this.kind == 14) {
                PrivaViaSyncManager syncManager = (PrivaViaSyncManager) this.target;
                DeviceCode deviceCode = (DeviceCode) this.extra;
                CompletableFuture completableFuture = (CompletableFuture) this.payload;
                PrivaViaRepository repository = (PrivaViaRepository) syncManager.repository;
                long accountId = deviceCode.accountId;
                long sequence = this.sequence;
                // The same ensureActive check is repeated after each request below, always with
                // this sequence and account id.
                syncManager.ensureActive(sequence, accountId);
                // expiresAt is compared with the wall clock in epoch milliseconds; reaching it
                // exactly already counts as expired.
                if (System.currentTimeMillis() >= deviceCode.expiresAt) {
                    ThrowHelper.throwFailure("expired_token");
                    return null;
                }
                repository.requirePremium();
                PrivaViaSyncClient client = (PrivaViaSyncClient) repository.apiClient;
                repository.checkAvailable(true);
                // The device code is posted in the JSON body; the parsed response is read from the
                // purchase field.
                JSONObject token = (JSONObject) client.requestPrivaVia("POST", "/oauth/device/token", null, new JSONObject().put("device_code", deviceCode.deviceCode)).purchase;
                syncManager.ensureActive(sequence, accountId);
                // The token response is checked for an error before access_token is read from it
                // on the next line.
                PrivaViaSyncManager.throwIfError(token, null);
                JSONObject user = (JSONObject) client.requestPrivaVia("GET", "/api/user", token.getString("access_token"), null).purchase;
                syncManager.ensureActive(sequence, accountId);
                // Only the encrypted form of the token response is handed to the locked save task.
                String encryptedToken = AuthStore.encryptPayload(token);
                PrivaViaRepository.runLocked(new SyncTask(syncManager, deviceCode, user, sequence, encryptedToken, 3));
                PrivaViaSyncWorker.enqueueSync((Context) repository.context, sequence);
                // The future is completed only after saving and enqueuing; if an earlier step
                // throws, it is not completed here and the exception leaves run.
                completableFuture.complete(repository.getStatus(sequence));
                return null;
            }
            TraktSyncManager traktSyncManager = (TraktSyncManager) this.target;
            ContentType contentType = (ContentType) this.extra;
            ListType sectionKind = (ListType) this.payload;
            TraktSectionSnapshotDao dao = traktSyncManager.database.traktSectionSnapshotDao();
            String contentName = contentType.name();
            String sectionName = sectionKind.name();
            // Snapshots are looked up by sequence plus the enum names of the content type and list
            // type, so renaming an enum constant changes which rows match.
            return dao.findSnapshots(this.sequence, contentName, sectionName);
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves run as it was thrown.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onIdChanged(long id) {
        // kinds nothing builds
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Kind 6 handles a channel row, 7 a series row, and any other kind a film row; the three
        // branches differ only in the entity cast.
        int i = this.kind;
        long sequence = this.sequence;
        Object key = this.payload;
        Object extra = this.extra;
        Object target = this.target;
        if (i != 6) {
            if (i != 7) {
                FilmEntity filmEntity = (FilmEntity) target;
                SearchResultViewHolder filmViewHolder = (SearchResultViewHolder) extra;
                String str = (String) key;
                Throwable error = (Throwable) obj;
                // The group label is hidden only while matchesKey holds for this sequence and key;
                // a holder that no longer matches is left unchanged. The Throwable argument itself
                // is not read.
                if (filmViewHolder.matchesKey(sequence, str)) {
                    filmViewHolder.groupName.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            SerieEntity serieEntity = (SerieEntity) target;
            SearchResultViewHolder serieViewHolder = (SearchResultViewHolder) extra;
            String str2 = (String) key;
            Throwable error2 = (Throwable) obj;
            if (serieViewHolder.matchesKey(sequence, str2)) {
                serieViewHolder.groupName.setVisibility(View.GONE);
                return;
            }
            return;
        }
        ChaineTVEntity chaineEntity = (ChaineTVEntity) target;
        SearchResultViewHolder chaineViewHolder = (SearchResultViewHolder) extra;
        String str3 = (String) key;
        Throwable error3 = (Throwable) obj;
        if (chaineViewHolder.matchesKey(sequence, str3)) {
            chaineViewHolder.groupName.setVisibility(View.GONE);
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        // kinds nothing builds
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
