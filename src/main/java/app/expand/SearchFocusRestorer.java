package app.expand;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.AnyChangeObserver;

import app.epg3.DeferredTargetRunnable;
import app.epg3.GlobalSearchAdapter;
import app.epg3.SearchResult;
import app.epg3.SearchResultAdapter;
import app.ui2.LayoutListener;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;

import search.CooldownState;

import account.SessionManager;

/**
 * Stellt den letzten Focus bei Rückkehr in die Suchergebnisse wieder her.
 */
public final class SearchFocusRestorer {

    public final GlobalSearchActivity activity;
    public final RecyclerView resultsView;
    public final SearchResultAdapter channelAdapter;
    public final GlobalSearchAdapter programAdapter;
    public final DeferredTargetRunnable layoutRunnable = new DeferredTargetRunnable(this, 27);
    public final LayoutListener layoutListener = new LayoutListener(this, 3);
    public final AnyChangeObserver dataObserver = new AnyChangeObserver(this, 6);

    public boolean attached;
    public boolean stopped;
    public boolean restorePending;
    public boolean restoreReady;
    public int originChannelId = -1;
    public long originPlaylistId = -1L;
    public long originUserId = -1L;
    public String focusKey;
    public int focusedPosition = -1;
    public ViewTreeObserver layoutObserver;

    /**
     * @param activity host activity
     * @param resultsView results list
     * @param channelAdapter channel result adapter
     * @param programAdapter program result adapter
     */
    public SearchFocusRestorer(@NonNull GlobalSearchActivity activity,
                        @NonNull RecyclerView resultsView,
                        @NonNull SearchResultAdapter channelAdapter,
                        @NonNull GlobalSearchAdapter programAdapter) {
        this.activity = activity;
        this.resultsView = resultsView;
        this.channelAdapter = channelAdapter;
        this.programAdapter = programAdapter;
        // One observer watches both adapters, because the results list can show either of them.
        this.channelAdapter.registerAdapterDataObserver(dataObserver);
        this.programAdapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Returns whether two optional database ids do not contradict each other.
     *
     * @param saved saved id
     * @param incoming incoming id
     * @return true if restoring can continue
     */
    public static boolean matchesId(long saved, long incoming) {
        // A non-positive id counts as unknown and matches anything: (0, 5) and (5, 5) pass, (3, 5)
        // does not.
        return saved <= 0L || incoming <= 0L || saved == incoming;
    }

    /**
     * Captures the focused result row as restore target.
     *
     * @param focusedView currently focused result row
     * @param display model backing that row
     */
    public void captureBeforePlay(@Nullable View focusedView, @Nullable Object display) {
        // Clearing first also removes the intent extras, so an older restore request cannot apply
        // to this capture.
        clearState();
        if (resultsView.getAdapter() != channelAdapter
                && resultsView.getAdapter() != programAdapter) {
            return;
        }

        CooldownState origin = resolveOrigin(display);
        boolean programResult = display instanceof EPGEntity
                || (display instanceof SearchResult
                && "program".equalsIgnoreCase(((SearchResult) display).type));
        // Program results go on without an origin; their ids stay -1 and the row is found again
        // through focusKey.
        if (origin == null && !programResult) {
            return;
        }

        restorePending = true;
        originChannelId = origin != null ? origin.channelId : -1;
        originPlaylistId = origin != null ? origin.playlistId : -1L;
        originUserId = origin != null ? origin.userId : -1L;
        focusKey = channelAdapter.itemKey(display);
        // The row position is only kept when the channel adapter is showing.
        focusedPosition = focusedView != null
                && resultsView.getAdapter() == channelAdapter
                ? ((RecyclerView.LayoutParams) focusedView.getLayoutParams()).getAbsoluteAdapterPosition()
                : -1;
        // Ready only once readRestoreIntent has confirmed the return.
        restoreReady = false;
    }

    /**
     * Reads the restore request from an intent.
     *
     * @param intent activity intent containing the restore extras
     */
    public void readRestoreIntent(@Nullable Intent intent) {
        if (intent == null
                || !intent.getBooleanExtra("restoreSearchResultFocus", false)) {
            return;
        }
        int channelId = intent.getIntExtra("searchOriginChannelId", -1);
        // Without a positive channel id the request is ignored and any captured state stays as it
        // is.
        if (channelId <= 0) {
            return;
        }
        long playlistId = intent.getLongExtra("searchOriginPlaylistId", -1L);
        long userId = intent.getLongExtra("searchOriginUserId", -1L);
        // On a mismatch the captured row key and position are dropped; isFocusTarget then matches
        // by the ids from the intent alone.
        if (!restorePending
                || !matchesId(originChannelId, channelId)
                || !matchesId(originPlaylistId, playlistId)
                || !matchesId(originUserId, userId)) {
            focusKey = null;
            focusedPosition = -1;
        }
        // The ids from the intent replace the captured ones, even when nothing was captured
        // before.
        restorePending = true;
        originChannelId = channelId;
        originPlaylistId = playlistId;
        originUserId = userId;
        restoreReady = true;
    }

    /**
     * Clears the pending restore request and its consumed intent extras.
     */
    public void clearState() {
        cancelRestore();
        restorePending = false;
        originChannelId = -1;
        originPlaylistId = -1L;
        originUserId = -1L;
        focusKey = null;
        focusedPosition = -1;
        restoreReady = false;
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        intent.removeExtra("restoreSearchResultFocus");
        intent.removeExtra("searchOriginChannelId");
        intent.removeExtra("searchOriginPlaylistId");
        intent.removeExtra("searchOriginUserId");
    }

    /**
     * Decides whether a bound model is the row that should regain initial focus.
     *
     * @param display model bound to the visited adapter position
     * @return true only for the captured origin target
     */
    public boolean isFocusTarget(@Nullable Object display) {
        if (display == null) {
            return false;
        }
        // When a row key exists it decides alone; the origin ids are only compared when no key was
        // captured.
        if (focusKey != null) {
            return focusKey.equals(channelAdapter.itemKey(display));
        }
        CooldownState origin = resolveOrigin(display);
        return origin != null
                && origin.channelId == originChannelId
                && matchesId(origin.playlistId, originPlaylistId)
                && matchesId(origin.userId, originUserId);
    }

    /**
     * Resolves channel, playlist and user id of a channel result. Missing ids are taken
     * from the search result, or for a bare channel id from the active session.
     * Program results and non-positive channel ids yield null.
     */
    @Nullable
    public CooldownState resolveOrigin(@Nullable Object display) {
        if (display instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) display;
            return channel.id > 0
                    ? new CooldownState(channel.id, channel.sourceId, channel.playlistId)
                    : null;
        }
        if (!(display instanceof SearchResult)) {
            return null;
        }
        SearchResult result = (SearchResult) display;
        if (!"channel".equalsIgnoreCase(result.type)) {
            return null;
        }
        Object payload = result.payload;
        if (payload instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) payload;
            // Non-positive ids on the entity fall back to the values on the search result.
            long sourceId = channel.sourceId > 0L ? channel.sourceId : result.sourceId;
            long userId = channel.playlistId > 0L ? channel.playlistId : result.startTime;
            return channel.id > 0
                    ? new CooldownState(channel.id, sourceId, userId) : null;
        }
        // A non-numeric id yields null instead of throwing.
        try {
            int channelId = Integer.parseInt(result.id);
            if (channelId <= 0) {
                return null;
            }
            SessionManager session = SessionManager.getInstance(activity);
            long playlistId = result.sourceId > 0L ? result.sourceId : session.getActivePlaylistId();
            long userId = result.startTime > 0L ? result.startTime : session.getActiveUserId();
            return new CooldownState(channelId, playlistId, userId);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Schedules the focus restore once the list is attached and a restore request is ready.
     */
    public void scheduleRestore() {
        // Every flag must be set; any missing one leaves the restore waiting for a later call.
        if (stopped || !attached || !restorePending || !restoreReady || !resultsView.isAttachedToWindow()) {
            return;
        }
        // The tree observer is fetched again when none is held or the held one is no longer alive,
        // because a dead observer cannot take listeners.
        if (layoutObserver == null || !layoutObserver.isAlive()) {
            layoutObserver = resultsView.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(layoutListener);
        }
        // Removing first keeps at most one copy of the runnable queued.
        resultsView.removeCallbacks(layoutRunnable);
        resultsView.post(layoutRunnable);
    }

    /**
     * Removes the scheduled restore work and layout listener.
     */
    public void cancelRestore() {
        resultsView.removeCallbacks(layoutRunnable);
        if (layoutObserver != null && layoutObserver.isAlive()) {
            layoutObserver.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutObserver = null;
    }
}
