// Kinds of app.content.DispatchTask that nothing in this tree builds and that cannot compile here: types 12 and 13,
// built only by app.ui.CloneSyncTask built by its PremiumManager constructor, which nothing calls, with
// applyRedeemResponse, which only type 13 reaches. Their device-match and premium checks moved with them, as they are.
// Set apart as they are, out of the build.
package app.content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.CloneSyncTask;
import app.ui.ContentType;
import bb.WatchedChangeStore;
import app.playback.OverlayHolder;
import app.history.WatchHistorySync;
import app.core.AppUtils;
import app.core.PlaylistCloner;
import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.sync3.EntitlementClient;
import app.sync3.RemoteCallException;
import app.sync3.RemoteResponse;
import app.sync3.SyncManager;
import account.PremiumManager;
import listeners.ChannelListener;
import trakt.sync.ListType;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncRunner;
import app.privavia.Page;
import app.privavia.Window;
import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PagedResponse;
import app.privavia.sync.SyncReporter;
import app.onboarding.callbacks.LatencyCache;
import app.common.media.MediaUtils;
import app.epg3.GuideChannelAdapter;
import app.epg3.EpgChannelReorderState;
import app.epg3.GlobalSearchViewHolder;
import kotlin.jvm.functions.Function0;
import app.epg3.PinDialogCallbacks;
import app.epg3.SearchSectionItemAdapter;
import app.epg3.ViewMode;
import entitlement.TrialManager;
import nortador.Monitor;
import nortador.Span;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import org.json.JSONObject;
import app.util.ArrayUtils;

/**
 * Holds a task kind and up to four untyped values, and run() dispatches on taskType. Kinds 12 and
 * 13 settle a redeem result for the PremiumManager behind a CloneSyncTask; any other kind returns
 * without doing anything.
 */
final class DispatchTaskUnbuiltKinds {
    public final int taskType;
    /**
     * target is the CloneSyncTask whose handler is the PremiumManager. playlistId carries the
     * request id, text the device key, payload the WatchHistorySync, and item the result: a
     * PlaylistCloner for kind 12, the response object for kind 13.
     */
    public final Object target;
    public final Object text;
    public final Object payload;
    public final long playlistId;
    public final Object item;

    /**
     * The argument order differs from the field order: playlistId comes second and taskType last.
     */
    DispatchTaskUnbuiltKinds(Object target, long playlistId, Object text, Object payload, Object item, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.payload = payload;
        this.playlistId = playlistId;
        this.item = item;
    }

    /**
     * Kind 13 passes the response to handleRedeemResponse only when the request id, device key and
     * WatchHistorySync still match the stored device. Otherwise observers are sent the current
     * isPremiumActive() value, so a stale answer changes nothing.
     */
    private final void applyRedeemResponse() {
        CloneSyncTask cloneSyncTask = (CloneSyncTask) this.target;
        long requestId = this.playlistId;
        String deviceKey = (String) this.text;
        WatchHistorySync watchHistorySync = (WatchHistorySync) this.payload;
        com.google.crypto.tink.internal.s response = (com.google.crypto.tink.internal.s) this.item;
        // The lock covers both the device check and what follows it, so the stored device cannot
        // change between them.
        synchronized (((PremiumManager) cloneSyncTask.handler).stateLock) {
            boolean matchesStoredDevice = PremiumManager.matchesStoredDevice((PremiumManager) cloneSyncTask.handler, requestId, deviceKey, watchHistorySync);
            Object handler = cloneSyncTask.handler;
            if (matchesStoredDevice) {
                PremiumManager premiumManager = (PremiumManager) handler;
                // Re-enters the lock this thread already holds; Java monitors are reentrant, so
                // this does not block.
                synchronized (premiumManager.stateLock) {
                    premiumManager.handleRedeemResponse(response, watchHistorySync, deviceKey, false);
                }
            } else {
                PremiumManager premiumManager2 = (PremiumManager) handler;
                premiumManager2.premiumStatus.postValue(premiumManager2.isPremiumActive());
            }
        }
    }

    /**
     * Kind 12 reads an ActivationError from the PlaylistCloner result. For a matching device, it
     * may revoke premium and post a status message.
     */
    public final void run() {
        int type = this.taskType;
        switch (type) {
            case 12: {
                CloneSyncTask cloneSyncTask = (CloneSyncTask) this.target;
                long requestId = this.playlistId;
                String deviceKey = (String) this.text;
                WatchHistorySync watchHistorySync = (WatchHistorySync) this.payload;
                PlaylistCloner result = (PlaylistCloner) this.item;
                synchronized (((PremiumManager) cloneSyncTask.handler).stateLock) {
                    boolean matchesStoredDevice = PremiumManager.matchesStoredDevice((PremiumManager) cloneSyncTask.handler, requestId, deviceKey, watchHistorySync);
                    PremiumManager premiumManager = (PremiumManager) cloneSyncTask.handler;
                    // A stale request only republishes the current premium state, as in
                    // applyRedeemResponse.
                    if (!matchesStoredDevice) {
                        premiumManager.premiumStatus.postValue(premiumManager.isPremiumActive());
                    } else {
                        Context context = premiumManager.context;
                        androidx.lifecycle.MutableLiveData statusMessage = (androidx.lifecycle.MutableLiveData) premiumManager.statusMessage;
                        // A null primary passes Objects.toString but makes ordinal() throw a
                        // NullPointerException. The monitor is released as the exception leaves
                        // the synchronized block.
                        ActivationError activationError = (ActivationError) result.primary;
                        Objects.toString(activationError);
                        int ordinal = activationError.ordinal();
                        // Ordinals 1, 2 and 6 revoke premium, ordinal 7 only posts the cooldown
                        // message, and any other ordinal posts nothing. Example: ordinal 7 fails
                        // this test, passes the inner one and posts the cooldown text.
                        if (ordinal != 1 && ordinal != 2 && ordinal != 6) {
                            if (ordinal == 7) {
                                statusMessage.postValue(context.getString(R.string.fire_redeem_status_error_cooldown));
                            }
                        } else {
                            premiumManager.revokePremium(true);
                            // revokePremium(true) has already run for all three ordinals. The
                            // revoked message is posted only when the error is one of these three
                            // named constants.
                            if (activationError == ActivationError.PERMISSION_DENIED || activationError == ActivationError.NOT_FOUND || activationError == ActivationError.EXPIRED) {
                                statusMessage.postValue(context.getString(R.string.fire_redeem_status_error_revoked));
                            }
                        }
                    }
                }
                return;
            }
            case 13:
                // Takes the same inputs as kind 12, but the result is a response object that
                // applyRedeemResponse hands on.
                applyRedeemResponse();
                return;
        }
    }
}
