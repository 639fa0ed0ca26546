/*
 * Checks a playlist's account details for a connection test and exposes a stage-based
 * ConnectionState through LiveData. It owns a single-thread executor and a main-thread handler.
 * cancelPendingTest bumps testGeneration and cancels the stored future, and onCleared also stops
 * the executor and clears the handler. fetchAccountInfo reads expiry and connection counts either
 * from a Stalker client or from the JSON user_info object, turning missing or bad fields into
 * null.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.ratings.SessionHandle;

import app.core.AppUtils;

import stalker.AccountInfo;
import stalker.StalkerSessions;
import stalker.StalkerConfigException;

import app.playlist.ConnectionState;

import account.SessionManager;

public final class ConnectionTestViewModel extends AndroidViewModel {

    public final MutableLiveData stateLiveData =
            new MutableLiveData(ConnectionState.forStage(1));
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlaylistEntity playlist;
    public String lastUrl;
    public long testGeneration;
    public Future pendingTest;

    public ConnectionTestViewModel(Application application) {
        super(application);
    }


    /**
     * Returns a non-negative int read from a field holding a number or numeric text, or null
     * otherwise. A null object, a missing or JSON-null key, text that does not parse, and a
     * negative value all give null. For example, 3 with surrounding spaces gives 3, -1 gives null
     * and abc gives null.
     */
    public static Integer parseOptionalInt(JSONObject source, String key) {
        if (source == null || source.isNull(key)) return null;
        try {
            int value = Integer.parseInt(source.optString(key, "").trim());
            return value >= 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public final void onCleared() {
        // Cancelling first also bumps the generation, and shutdownNow then interrupts the worker.
        // Removing all handler callbacks leaves nothing queued for the main thread after clearing.
        cancelPendingTest();
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public final void cancelPendingTest() {
        // The counter rises even when no test is pending, so any value saved before this call no
        // longer equals it.
        testGeneration++;
        Future future = pendingTest;
        if (future != null) {
            // Passing true interrupts the task if it is already running.
            future.cancel(true);
            pendingTest = null;
        }
    }

    public final boolean isActivePlaylist(PlaylistEntity p) {
        SessionManager state = SessionManager.getInstance(getApplication());
        // A playlist is active only when both its owner user id and its playlist id equal the
        // stored active ids.
        return state.getActiveUserId() == p.getUserOwnerId()
                && state.getActivePlaylistId() == p.getPlaylistId();
    }

    public final ConnectionState fetchAccountInfo(PlaylistEntity p) throws StalkerConfigException {
        // Stalker playlists take their values from the client's account info; a
        // StalkerConfigException from it propagates to the caller.
        if (AppUtils.isStalkerPlaylist(p)) {
            AccountInfo account = StalkerSessions.getClient(getApplication(), p.getPlaylistId()).fetchAccountInfo();
            return new ConnectionState(
                    5,
                    account.expiryMillis,
                    account.activeConnections,
                    account.maxConnections);
        }
        // try-with-resources closes the response handle on every path, including exceptions.
        try (SessionHandle response = app.util.AppUtils.fetchPlaylistJson(getApplication(), p, 4L)) {
            JSONObject userInfo = response.payload.optJSONObject("user_info");
            Long expiry = null;
            // exp_date is in seconds. Values outside 1 to 253402300799 are dropped; others are
            // multiplied by 1000, so 1700000000 becomes 1700000000000 ms.
            if (userInfo != null && !userInfo.isNull("exp_date")) {
                try {
                    long exp = Long.parseLong(userInfo.optString("exp_date", "").trim());
                    if (exp > 0L && exp <= 253402300799L) {
                        expiry = exp * 1000L;
                    }
                } catch (NumberFormatException ignored) {
                    // Blank or non-numeric optional account metadata is not fatal.
                }
            }
            // With no user_info object every field ends up null, since parseOptionalInt returns
            // null for a null source.
            return new ConnectionState(
                    5,
                    expiry,
                    parseOptionalInt(userInfo, "active_cons"),
                    parseOptionalInt(userInfo, "max_connections"));
        }
    }

}
