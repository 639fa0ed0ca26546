/*
 * Bundles several unrelated helpers that all work through the one shared field: a step callback
 * that forwards to a stored function, an install-result relay, a full remote sync for a profile, a
 * restore-state latch, keyboard and focus helpers, a cached feature-flag check and a
 * wait-then-scroll helper for a RecyclerView. The sync method first checks the session, premium
 * access and availability and flushes the outbox. It then pulls activities and the journal,
 * refreshes watched, ratings and playback, and saves snapshots and the journal checkpoint. Last,
 * it refreshes a list of further paths and records a status. scrollWhenReady stores its new
 * scroller in the field, which cancelPending later reads to finish it.
 */
package activity.windowtracker;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.leanback.widget.GeneralHelpers;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ViewActionRunnable;
import app.dao.SyncApiException;
import app.epg3.AppUtils;
import app.epg3.ThrowHelper;
import app.expand.PositionFocusScroller;
import app.history.ChannelSyncManager;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRepository;
import app.onboarding.callbacks.LatencyCache;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import installer.ResultCallback;

import integration.IntegrationStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.google.common.base.Function;

import org.json.JSONException;
import org.json.JSONObject;

import paging.PageLoader;

import pipeline.StepFactory;

import stalker.StalkerCallbackHandler;

import app.core.PlaylistCloner;
import app.core.RestoreCancelledException;

import v4.JsonUtil;

/**
 * The single field holds a different type depending on which constructor or method set it:
 * Function, ProfileInstallReceiver, PrivaViaRepository, AtomicInteger, PositionFocusScroller,
 * View or SharedPreferences. Each method casts it, so calling a method on an instance holding
 * another type throws ClassCastException.
 */
public class BackupParserFactory implements ResultCallback, StepFactory {
    /**
     * Set by the constructors, and replaced by scrollWhenReady with each new scroller it starts.
     */
    public Object unused;

    /**
     * The int argument is ignored and the field stays null, so cancelPending, hideKeyboard and
     * requestFocusSafely do nothing on such an instance.
     */
    public BackupParserFactory(int variant) {
    }

    public BackupParserFactory(Object obj) {
        this.unused = obj;
    }

    /**
     * The step argument is ignored; only nextStep goes to the stored function, and its result is
     * returned.
     */
    @Override
    public Object apply3(Object step, Object nextStep) {
        return ((Function) unused).apply(nextStep);
    }

    /**
     * Every result code is passed on to the stored receiver; for codes 6, 7 and 8 the second
     * argument must be a Throwable or the cast throws first.
     */
    @Override
    public void onResult(int resultCode, Object throwable) {
        switch (resultCode) {
            case 6:
            case 7:
            case 8:
                Throwable error = (Throwable) throwable;
                break;
        }
        ((ProfileInstallReceiver) unused).setResultCode(resultCode);
    }

    /**
     * Needs the field to hold the repository; a failed check or request ends the sync by throwing,
     * and a 409 from the journal request is the only error turned into a full-sync request.
     */
    public void performSync(LatencyCache profile) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException, PrivaViaException {
        PrivaViaRepository privaViaRepository = (PrivaViaRepository) unused;
        privaViaRepository.checkSession(profile);
        PrivaViaRepository mLRepository = privaViaRepository;
        mLRepository.requirePremium();
        mLRepository.checkAvailable(false);
        // The outbox is flushed before any remote state is read, so pending local changes are sent
        // before the pull.
        new PrivaViaOutboxWorker(mLRepository).flushOutbox(profile);
        PrivaViaRepository mLRepository2 = (PrivaViaRepository) unused;
        PageLoader mLClient = new PageLoader(mLRepository2);
        // Activities are fetched straight through callApi rather than the page loader; the JSON is
        // in the response's purchase field.
        JSONObject activities = (JSONObject) mLRepository2.callApi(profile, "GET", "/sync/last_activities", null).purchase;
        // The previous activity and watched snapshots are loaded only to decide below whether a
        // full refresh is needed.
        JSONObject oldActivities = mLRepository2.loadSnapshot(profile, "/sync/last_activities");
        JSONObject cachedWatched = mLRepository2.loadSnapshot(profile, "/sync/watched");
        String since = ((SharedPreferences) mLRepository2.prefs).getString(profile.describe().concat(":journal"), "");
        // With no stored checkpoint the journal is requested from 86400 seconds, i.e. 24 hours,
        // before now.
        if (since.isEmpty()) {
            since = Instant.now().minusSeconds(86400L).toString();
        }
        JSONObject journal;
        try {
            // The timestamp is URL-encoded because its text contains colons, as in 12:30:00Z.
            journal = mLClient.load(profile, "/sync/journal?since=" + URLEncoder.encode(since, "UTF-8"));
        } catch (PrivaViaException exc) {
            if (exc.httpStatus != 409) {
                throw exc;
            }
            String serverTime = activities.optString("server_time", "");
            if (JsonUtil.parseTimestamp(serverTime) > 0) {
                journal = new JSONObject().put("requires_full_sync", true).put("server_time", serverTime);
            } else {
                StalkerCallbackHandler.throwFailure("missing_server_checkpoint");
                return;
            }
        }
        // A full refresh is needed when any activity timestamp moved or the cached state is incomplete.
        boolean changed = false;
        for (String key : new String[]{"watched_at", "season_watched_at", "episode_watched_at", "rated_at", "journal_at"}) {
            // A key missing on both sides compares as equal empty strings; for example a changed
            // watched_at alone sets changed.
            if (!activities.optString(key, "").equals(oldActivities.optString(key, ""))) {
                changed = true;
                break;
            }
        }
        // A full refresh is also forced when the cached watched snapshot lacks _complete, the
        // journal demands a full sync or the journal array has entries.
        changed = changed || !cachedWatched.optBoolean("_complete") || journal.optBoolean("requires_full_sync") || (journal.optJSONArray("journal") != null && journal.optJSONArray("journal").length() > 0);
        long pushTime = System.currentTimeMillis();
        // When nothing changed, the stored watched and ratings snapshots are reused; playback is
        // always fetched.
        JSONObject watched = changed ? mLClient.load(profile, "/sync/watched") : cachedWatched;
        JSONObject ratings = changed ? mLClient.load(profile, "/sync/ratings") : mLRepository2.loadSnapshot(profile, "/sync/ratings");
        JSONObject playback = mLClient.load(profile, "/sync/playback");
        // Receives the previous cached watched state alongside the new one, plus playback and the
        // journal.
        new ChannelSyncManager((PrivaViaRepository) unused).applyRemoteSync(profile, cachedWatched, watched, playback, journal);
        mLRepository2.saveSnapshot(profile, "/sync/watched", watched);
        mLRepository2.saveSnapshot(profile, "/sync/ratings", ratings);
        mLRepository2.saveSnapshot(profile, "/sync/playback", playback);
        // Saving last_activities makes these timestamps the baseline that the next run compares
        // against.
        mLRepository2.saveSnapshot(profile, "/sync/last_activities", activities);
        if (changed) {
            // pushTime was taken before the pulls and is used only when a full refresh happened.
            AppUtils.processOutboxSync(mLRepository2, profile, null, watched, pushTime);
        }
        mLRepository2.bumpSnapshotRevision(profile);
        String serverTime2 = journal.optString("server_time", "");
        // Without a parsable server_time no checkpoint is written, so the next run asks the
        // journal again from the old checkpoint.
        if (JsonUtil.parseTimestamp(serverTime2) <= 0) {
            StalkerCallbackHandler.throwFailure("missing_server_checkpoint");
            return;
        }
        synchronized (IntegrationStore.LOCK) {
            // The session is checked again inside the shared lock right before the checkpoint is
            // written.
            mLRepository2.checkSession(profile);
            ((SharedPreferences) mLRepository2.prefs).edit().putString(profile.describe() + ":journal", serverTime2).apply();
        }
        ArrayList<String> pathsToRefresh = new ArrayList<String>(Arrays.asList("/sync/now-playing", "/watchlist/items", "/upnext", "/upnext/upcoming", "/upnext/watchlist", "/lists/user", "/lists/liked", "/lists/official", "/people/favorites", "/user/stats"));
        // Ten fixed paths are followed by the per-list paths returned for this profile's maxSize.
        pathsToRefresh.addAll(mLRepository2.getListItems(profile.maxSize));
        boolean changedLocal = false;
        String lastEntityError = "";
        try {
            for (String path : pathsToRefresh) {
                // Checked before every request, not only once before the loop.
                mLRepository2.checkSession(profile);
                try {
                    long fetchTime = System.currentTimeMillis();
                    JSONObject data = mLClient.load(profile, path);
                    mLRepository2.saveSnapshot(profile, path, data);
                    changedLocal = true;
                    if ("/watchlist/items".equals(path)) {
                        GeneralHelpers.Companion.applyRemoteWatchlistSync(mLRepository2, profile, data, fetchTime);
                    }
                    if ("/sync/now-playing".equals(path)) {
                        AppUtils.processOutboxSync(mLRepository2, profile, data, null, fetchTime);
                    }
                } catch (PrivaViaException exc2) {
                    // 402, 403 and 404 only skip that path and remember its code, the last one
                    // winning; any other status ends the loop by rethrowing.
                    if (exc2.httpStatus == 402 || exc2.httpStatus == 403 || exc2.httpStatus == 404) {
                        lastEntityError = exc2.code;
                    } else {
                        throw exc2;
                    }
                }
            }
        } finally {
            // Runs even when the loop threw, bumping the revision if at least one path was saved
            // and the profile's session is still current.
            if (changedLocal && ((AuthStore) mLRepository2.session).isCurrentSession(profile)) {
                mLRepository2.bumpSnapshotRevision(profile);
            }
        }
        synchronized (IntegrationStore.LOCK) {
            mLRepository2.checkSession(profile);
            // A path error wins; otherwise the status error is used only when errorCount is above
            // zero, else the empty string. Example: no path failed and errorCount is 2, so the
            // status error is stored.
            String entityError = (!lastEntityError.isEmpty() || mLRepository2.getStatus(profile.maxSize).errorCount <= 0) ? lastEntityError : mLRepository2.getStatus(profile.maxSize).error;
            ((SharedPreferences) mLRepository2.prefs).edit().putLong(profile.describe() + ":synced", System.currentTimeMillis()).putString(profile.describe() + ":error", entityError).apply();
            mLRepository2.notifyChanged(profile.maxSize);
        }
    }

    public BackupParserFactory() {
        // The restore state starts at 0, the idle value that acquire claims.
        this.unused = new AtomicInteger(0);
    }

    /**
     * Returns at once for states 2 and 3; from 0 it retries until the compare-and-set wins.
     * Example: if another thread sets 1 between get and compareAndSet, the swap fails and the next
     * pass throws.
     */
    public void acquire() throws RestoreCancelledException {
        AtomicInteger restoreState = (AtomicInteger) this.unused;
        int state;
        // Claims the idle state (0 -> 2) unless it is already 2 or 3; state 1 means cancelled.
        do {
            state = restoreState.get();
            if (state == 1) {
                throw new RestoreCancelledException();
            }
        } while (state != 2 && state != 3 && !restoreState.compareAndSet(0, 2));
    }

    public void checkNotRunning() throws RestoreCancelledException {
        // Only state 1 throws; 0, 2 and 3 pass.
        if (((AtomicInteger) this.unused).get() == 1) throw new RestoreCancelledException();
    }

    public void cancelPending() {
        PositionFocusScroller helper = (PositionFocusScroller) this.unused;
        if (helper != null) {
            // Finishing with null ends the pending scroll; a null field means nothing is pending.
            helper.finish(null);
        }
    }

    public void hideKeyboard() {
        View view = (View) this.unused;
        if (view != null) {
            // The keyboard is hidden using the view's window token, so the view must be attached
            // for it to take effect.
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void requestFocusSafely() {
        View view = (View) this.unused;
        if (view != null) {
            View focusTarget = view;
            // Editable views take focus themselves; otherwise the view currently focused in the
            // root is used, falling back to the content view.
            if (view.isInEditMode() || view.onCheckIsTextEditor()) {
                view.requestFocus();
            } else {
                focusTarget = view.getRootView().findFocus();
            }
            if (focusTarget == null) {
                focusTarget = view.getRootView().findViewById(android.R.id.content);
            }
            // The action is posted only when the target's window has focus.
            if (focusTarget != null && focusTarget.hasWindowFocus()) {
                focusTarget.post(new ViewActionRunnable(focusTarget, 22));
            }
        }
    }

    /**
     * Synchronized, so a concurrent caller waits and then sees the updated "at" time instead of
     * fetching again.
     */
    public synchronized void refreshFeatures(PlaylistCloner playlistCloner) throws JSONException, SyncApiException {
        long now = System.currentTimeMillis();
        long lastFetch = ((SharedPreferences) this.unused).getLong("at", 0L);
        // Refetches when 900000 ms (15 minutes) have passed or the clock went back; with no stored
        // time (0) the first call always fetches.
        if (now < lastFetch || now - lastFetch >= 900000) {
            JSONObject features = playlistCloner.requestApi("GET", "/features", null, null, null).json();
            // Both keys must be present, otherwise it throws before writing, so the old cached
            // values remain.
            if (!features.has("visible") || !features.has("apiEnabled")) {
                throw new SyncApiException("invalid_feature_response");
            } else if (!((SharedPreferences) this.unused).edit().putBoolean("visible", features.getBoolean("visible")).putBoolean("api", features.getBoolean("apiEnabled")).putLong("at", now).commit()) {
                throw new SyncApiException("session_storage_failed");
            }
        }
    }

    public void ensureApiEnabled(PlaylistCloner playlistCloner) throws JSONException, SyncApiException {
        refreshFeatures(playlistCloner);
        // The flag defaults to false, so a missing value counts as disabled.
        if (!((SharedPreferences) this.unused).getBoolean("api", false)) {
            ThrowHelper.throwFailure("feature_disabled");
        }
    }

    /**
     * Any earlier pending scroll is cancelled first. The position must lie in 0..itemCount-1, with
     * a null adapter counting as zero items; otherwise onComplete gets false. Example: position 5
     * with 5 items gets false.
     */
    public void scrollWhenReady(RecyclerView recyclerView, Function0 positionProvider, boolean requestFocus, Integer offset, Function1 onComplete) {
        int itemCount;
        cancelPending();
        int position = ((Number) positionProvider.invoke()).intValue();
        if (position >= 0) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                itemCount = adapter.getItemCount();
            } else {
                itemCount = 0;
            }
            if (!(position >= itemCount)) {
                PositionFocusScroller positionFocusScroller = new PositionFocusScroller(this, recyclerView, positionProvider, requestFocus, offset, onComplete);
                // Stored so that the next call or cancelPending can finish this scroller.
                unused = positionFocusScroller;
                // Stops any running fling before jumping to the position.
                recyclerView.stopScroll();
                StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager = positionFocusScroller.stickyLayoutManager;
                if (stickyFocusLinearLayoutManager != null) {
                    stickyFocusLinearLayoutManager.stickyEnabled = false;
                }
                // The scroller follows pre-draw passes and attach-state changes of the list.
                positionFocusScroller.treeObserver.addOnPreDrawListener(positionFocusScroller);
                recyclerView.addOnAttachStateChangeListener(positionFocusScroller);
                positionFocusScroller.scrollToPosition(position);
                // Requests a frame so a pre-draw pass follows the scroll.
                recyclerView.postInvalidateOnAnimation();
                return;
            }
        }
        onComplete.invoke(Boolean.FALSE);
    }

    // Bit 4 of the mask selects the boolean option; the offset is always left out.
    public static void scrollWhenReadyWithMask(BackupParserFactory factory, RecyclerView recyclerView, Function0 positionProvider, Function1 onComplete, int mask) {
        // Example: mask 4 or 5 asks for focus, mask 2 does not.
        factory.scrollWhenReady(recyclerView, positionProvider, (mask & 4) != 0, null, onComplete);
    }
}
