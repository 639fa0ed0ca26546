// Methods of DispatchingCallback that no built instance reaches and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.tasks;

import app.callbacks.DispatchHandler;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.exoplayer.analytics.v_2;
import app.ui.ContentType;
import app.ui.StreamKey;
import app.sports.WatchSyncHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.database.connection.PersistentConnectionImpl;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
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
import app.epg3.FilmAdapter;
import app.epg3.SearchResultViewHolder;
import app.epg3.SyncTask;
import app.epg3.ThrowHelper;
import app.epg3.EpgFragmentCallback;
import app.epg3.FilmOptionsPopupTask;
import app.epg3.PlaylistManagementRunnable;
import app.epg3.PlaylistManagementListener;
import app.epg3.FilmsActivityHandler;
import app.overlay.FetchSportsApiCall;
import org.json.JSONException;
import org.json.JSONObject;
import app.ui3.PrivaViaSyncClient;
import app.dao.SyncStep;
import app.dao.SyncManager;
import app.dao.MediaRef;
import app.dao.ProgressAction;
import app.core.PlaylistUtils;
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
import app.auth.AuthFailures;
import app.progress.ProgressPusher;
import app.film.FilmDaoImpl;
import app.support.AppUtils;
import app.time.TimestampSource;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import storage.StorageTask;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Callback holder whose five constructor fields take a different meaning in each callback method:
 * each method casts target, extra and payload to the types its caller packed, and only onIdChanged
 * and setFlagAndRun read kind.
 */
public final class DispatchingCallbackUnbuiltKinds {
    /**
     * In onIdChanged, 3 picks the EPG fragment, 4 the films screen, and any other value the
     * playlist screen. In setFlagAndRun, 5 picks the film adapter and any other value the sports
     * call. The other methods ignore it.
     */
    public final int kind;
    public final Object target;
    /**
     * Serves as a delay in runStorageTask, a value handed to the PIN dialog's confirm callback in
     * onIdChanged, and a dismissal-count snapshot in setFlagAndRun. handle and onSuccess pass it
     * through unchanged.
     */
    public final long sequence;
    public final Object extra;
    public final Object payload;

    /**
     * No argument is checked here. A field packed with the wrong type fails with
     * ClassCastException only when the method that casts it runs.
     */
    public DispatchingCallbackUnbuiltKinds(Object target, long sequence, Object extra, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.sequence = sequence;
        this.extra = extra;
        this.payload = payload;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        // Target and extra must be Strings and payload a StaticSessionData. The provider is
        // forwarded with them as received.
        CrashlyticsNativeComponentDeferredProxy.a((String) this.target, (String) this.extra, this.sequence, (StaticSessionData) this.payload, provider);
    }

    /**
     * Bumps the attempt counter of the given events, then stores the next request time. The two
     * writes run in separate transactions, in this order.
     */
    @Override // storage.StorageTask
    public Object runStorageTask() {
        // Target must carry both the event store and the clock. The same object supplies the store
        // for both transactions below.
        DownloadResult downloadResult = (DownloadResult) this.target;
        Iterable iterable = (Iterable) this.extra;
        TransportContext storeEventsRequest = (TransportContext) this.payload;
        SQLiteEventStore eventStore = (SQLiteEventStore) downloadResult.eventStore;
        // An empty id list skips the UPDATE. The next request time is still written.
        if (iterable.iterator().hasNext()) {
            // toIdList builds the text that follows IN from the event ids, so the UPDATE touches
            // only these events.
            String ids = SQLiteEventStore.toIdList(iterable);
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in ");
            sb.append(ids);
            String query = sb.toString();
            // Mode 17 of DispatchHandler runs the built query inside the store's transaction.
            eventStore.inTransaction(new DispatchHandler(eventStore, query, 17));
        }
        // sequence acts as a delay added to the current clock value. For example, a clock at 1000
        // and a sequence of 500 give 1500.
        long nextRequestTime = ((TimestampSource) downloadResult.clock).getTimestamp() + this.sequence;
        // Because this is a second transaction, the attempt bump above is already committed if
        // this write throws.
        eventStore.inTransaction(new androidx.media3.exoplayer.upstream.experimental.LongTargetCallback(nextRequestTime, storeEventsRequest, 1));
        // The storage task has no result to report.
        return null;
    }

    /**
     * Kind 3 serves the EPG fragment, kind 4 the films screen, and any other kind the playlist
     * screen. An id of zero or less means no PIN is set, so an error is shown and the busy flag is
     * cleared.
     */
    @Override
    public void onIdChanged(long id) {
        int i = this.kind;
        Object localPin = this.payload;
        Object owner = this.extra;
        // Neutral local names are used because each branch casts them differently: target is the
        // screen, extra the profile name, and payload the action to run after the PIN is verified.
        Object childScrollInfo = this.target;
        if (i == 3) {
            EpgFragment epgFragment = (EpgFragment) childScrollInfo;
            String profileName = (String) owner;
            Function0 onVerified = (Function0) localPin;
            Regex regex = EpgFragment.FILTER_REGEX;
            // If the host is already gone, only the busy flag is reset so that a later attempt is
            // not blocked.
            if (!epgFragment.isAdded()) {
                // No toast or dialog is shown for a detached fragment.
                epgFragment.pinCheckInProgress = false;
            } else if (id <= 0) {
                // The error toast is shown first, then the flag is cleared so a later PIN check is
                // not blocked.
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(epgFragment, R.string.error_pin_not_configured, epgFragment.requireContext(), 1);
                epgFragment.pinCheckInProgress = false;
            } else {
                FragmentActivity activity = epgFragment.requireActivity();
                // The dialog is built on the hosting activity with the id and the profile name in
                // its message. Its first callback carries sequence and onVerified, and the two
                // EpgFragmentCallback kinds 21 and 22 are its other two callbacks.
                AppUtils.showPinConfirmDialog(activity, activity, id, epgFragment.getString(R.string.dialog_parental_verify_title), epgFragment.getString(R.string.dialog_profile_pin_verify_message, profileName), epgFragment.getString(R.string.dialog_parental_verify_button), new v_2(epgFragment, this.sequence, onVerified, 4), new EpgFragmentCallback(epgFragment, 21), new EpgFragmentCallback(epgFragment, 22));
            }
        } else if (i != 4) {
            PlaylistManagementActivity playlistManagementActivity = (PlaylistManagementActivity) childScrollInfo;
            String profileName = (String) owner;
            PlaylistManagementRunnable runnable = (PlaylistManagementRunnable) localPin;
            int requestCode = PlaylistManagementActivity.REQUEST_CODE;
            // This branch checks both finishing and destroyed, while the films branch checks only
            // isFinishing.
            if (playlistManagementActivity.isFinishing() || playlistManagementActivity.isDestroyed()) {
                playlistManagementActivity.isNavigating = false;
            } else if (id <= 0) {
                PlaylistUtils.makeWaveToast(playlistManagementActivity, playlistManagementActivity.getString(R.string.error_pin_not_configured), 1).show();
                playlistManagementActivity.isNavigating = false;
                // Only the playlist screen closes itself when no PIN is configured.
                playlistManagementActivity.finish();
            } else {
                PlaylistManagementActivity activity2 = playlistManagementActivity;
                // Both remaining dialog callbacks are separate PlaylistManagementListener
                // instances on the same activity.
                AppUtils.showPinConfirmDialog(activity2, activity2, id, playlistManagementActivity.getString(R.string.dialog_parental_verify_title), playlistManagementActivity.getString(R.string.dialog_profile_pin_verify_message, profileName), playlistManagementActivity.getString(R.string.dialog_parental_verify_button), new v_2(activity2, this.sequence, runnable, 6), new PlaylistManagementListener(activity2), new PlaylistManagementListener(activity2));
            }
        } else {
            FilmsActivity filmsActivity = (FilmsActivity) childScrollInfo;
            String profileName = (String) owner;
            Runnable runnable2 = (Runnable) localPin;
            DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
            if (filmsActivity.isFinishing()) {
                // Here hideWatched is the flag that is reset, in the place of the busy flag the
                // other screens clear.
                filmsActivity.hideWatched = false;
            } else if (id <= 0) {
                kotlin.collections.unsigned.CommonHelpers.toastString(filmsActivity, R.string.error_pin_not_configured, filmsActivity, 1);
                filmsActivity.hideWatched = false;
            } else {
                // FilmsActivityHandler kinds 9 and 10 serve as the dialog's other two callbacks,
                // in the same way as the EPG branch.
                AppUtils.showPinConfirmDialog(filmsActivity, filmsActivity, id, filmsActivity.getString(R.string.dialog_parental_verify_title), filmsActivity.getString(R.string.dialog_profile_pin_verify_message, profileName), filmsActivity.getString(R.string.dialog_parental_verify_button), new v_2(filmsActivity, this.sequence, runnable2, 5), new FilmsActivityHandler(filmsActivity, 9), new FilmsActivityHandler(filmsActivity, 10));
            }
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        // Target must be a PersistentConnectionImpl, and extra and payload must be Tasks. The
        // value is then forwarded with sequence.
        PersistentConnectionImpl connection = (PersistentConnectionImpl) this.target;
        Task firstTask = (Task) this.extra;
        Task secondTask = (Task) this.payload;
        // A cast to Void succeeds only for null, so any non-null success value throws here.
        Void result = (Void) obj;
        PersistentConnectionImpl.b(connection, this.sequence, firstTask, secondTask, result);
    }

    /**
     * Acts only when sequence still equals the current dismissCount, so callbacks from an earlier
     * dismissal are dropped. The flag goes through the shared array so that the runnable can read
     * it.
     */
    public void setFlagAndRun(boolean canStart) {
        // Any kind other than 5 treats target as the sports API call. Kind 5 uses the film adapter
        // below.
        if (this.kind != 5) {
            FetchSportsApiCall apiCall = (FetchSportsApiCall) this.target;
            boolean[] flags = (boolean[]) this.extra;
            FilmOptionsPopupTask runnable = (FilmOptionsPopupTask) this.payload;
            long dismissCount = apiCall.dismissCount;
            long sequence = this.sequence;
            if (sequence == dismissCount) {
                // The flag is written before the runnable runs so that the runnable reads the new
                // value. For example, a sequence of 2 against a dismissCount of 3 leaves both the
                // flag and the runnable untouched.
                flags[0] = canStart;
                runnable.run();
                return;
            }
            return;
        }
        FilmAdapter adapter = (FilmAdapter) this.target;
        boolean[] flags2 = (boolean[]) this.extra;
        FilmOptionsPopupTask filmOptionsDialogTask = (FilmOptionsPopupTask) this.payload;
        // The same stale-dismissal check as above, made against the adapter's own counter.
        if (this.sequence == adapter.dismissCount) {
            flags2[0] = canStart;
            filmOptionsDialogTask.run();
        }
    }
}
