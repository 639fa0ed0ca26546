/*
 * Tracks whether the selected item is on the user's synced watchlist and offers an add or remove
 * menu entry for it. Each request increments requestSeq, clears item, onRequest and inWatchlist,
 * and passes the new number into its async chain. The two constructors fill the Object fields with
 * different kinds of values. Which methods apply depends on the constructor used, because each
 * method casts the fields to the types that one constructor stores.
 */
package app.epg3;

import android.content.Context;

import app.core.PlaylistCloner;
import app.dao.SyncApiException;
import app.dao.MediaRef;
import app.dao.ObjectFactory;
import app.dao.SyncManager;
import app.focus.SwitchObserver;
import app.sports.SportsFragmentAction;
import app.sports.RecordingFunctionRef;
import app.sports.TaggedFunction2;
import app.ui.StreamKey;
import account.SessionManager;
import actions.ResultFunction;
import actions.ResultMapper;
import films.adapter.ActionItem;
import integration.IntegrationStore;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class WatchlistController {
    public final Object context;
    public boolean inWatchlist;
    public Object item;
    public final Object onBeforeSync;
    public final Object onClear;
    public Object onRequest;
    public long requestSeq;
    public Object selection;

    /**
     * Stores the callbacks that clearPending and confirmRemove cast later. item, selection and
     * inWatchlist start out empty.
     */
    public WatchlistController(TaggedFunction2 taggedFunction2, EpgEventHandler epgEventHandler, SportsFragmentAction sportsFragmentAction, RecordingFunctionRef recordingFunctionRef) {
        this.context = taggedFunction2;
        this.onClear = epgEventHandler;
        this.onBeforeSync = sportsFragmentAction;
        this.onRequest = recordingFunctionRef;
    }

    /**
     * With listenForSync set, this listens for sync updates only when a proxy is configured or the active user
     * has Simkl linked.
     */
    public WatchlistController(Context context, androidx.lifecycle.LifecycleOwner owner, Runnable runnable, boolean listenForSync) {
        this.context = context;
        this.onClear = owner;
        this.onBeforeSync = runnable;
        if (listenForSync) {
            if (PlaylistCloner.isProxyConfigured() || IntegrationStore.isSimklLinked(context, SessionManager.getInstance(context).getActiveUserId())) {
                // The observer is bound to owner's lifecycle, so it stops receiving updates when
                // that lifecycle ends.
                SyncManager.getInstance(context).updates.observe(owner, new SwitchObserver(this, 12));
            }
        }
    }

    public void addMenuItem(ArrayList arrayList) {
        Context context = (Context) this.context;
        StreamKey key = (StreamKey) this.item;
        // No entry is added until both an item and a request result are set and the sync manager
        // reports the key as current.
        if (key == null || ((MediaRef) this.onRequest) == null || !SyncManager.getInstance(context).isCurrent(key)) {
            return;
        }
        // The text and icon follow inWatchlist: "remove" with a checked icon when true, "add" with
        // an add icon otherwise.
        arrayList.add(new ActionItem(90204L, context.getString(this.inWatchlist ? R.string.simkl_watchlist_remove : R.string.simkl_watchlist_add), this.inWatchlist ? R.drawable.ic_detail_watchlist_checked_outline : R.drawable.ic_detail_watchlist_add_outline, true, this.inWatchlist, false, false));
    }

    public void addToWatchlist(Object obj) {
        this.selection = obj;
        Context context = (Context) this.context;
        long activeUserId = SessionManager.getInstance(context).getActiveUserId();
        // The new sequence number is captured before the async work starts, so the chain carries
        // this request's value.
        long seq = this.requestSeq + 1;
        this.requestSeq = seq;
        this.onRequest = null;
        this.item = null;
        this.inWatchlist = false;
        ((Runnable) this.onBeforeSync).run();
        // Both conditions must hold here, while the constructor starts listening when either one
        // holds.
        if (IntegrationStore.isSimklLinked(context, activeUserId) && PlaylistCloner.isProxyConfigured()) {
            SyncManager manager = SyncManager.getInstance(context);
            try {
                // Lets the catch clause compile; the lookup may throw this without declaring it.
                if (false) {
                    throw (SyncApiException) null;
                }
                StreamKey session = manager.sessionById(activeUserId);
                this.item = session;
                // Failures in the chain are mapped by ObjectFactory instead of being thrown to the
                // caller.
                manager.fetchLocalDetails(session, SessionManager.getInstance(context).getActivePlaylistId(), obj, null, null).thenCompose(new ResultMapper(this, manager, session, seq)).exceptionally(new ObjectFactory(14));
            } catch (SyncApiException unused) {
            }
        }
    }

    public void clearPending() {
        Object pending = this.selection;
        // The pending selection is handed to onClear before being dropped. With no selection, only
        // the field is cleared.
        if (pending != null) {
            ((EpgEventHandler) this.onClear).invoke(pending);
        }
        this.selection = null;
    }

    /**
     * Casts onBeforeSync to SportsFragmentAction and onRequest to RecordingFunctionRef, as set by the
     * first constructor.
     */
    public void confirmRemove() {
        clearPending();
        // inWatchlist is set before onBeforeSync is asked. Only a true answer passes the current
        // sequence to onRequest.
        this.inWatchlist = true;
        if (((Boolean) ((SportsFragmentAction) this.onBeforeSync).invoke()).booleanValue()) {
            long seq = this.requestSeq;
            ((RecordingFunctionRef) this.onRequest).invoke(new EpgActionSupplier(this, seq, 2));
        }
    }

    public void reset() {
        clearPending();
        this.item = null;
        this.inWatchlist = false;
        // Increments the sequence as a new request would, without starting one.
        this.requestSeq++;
    }

    public void resync() {
        Context context = (Context) this.context;
        StreamKey streamKey = (StreamKey) this.item;
        Object obj = this.selection;
        // Both an item and a selection are required, or there is nothing to fetch again.
        if (streamKey == null || obj == null) {
            return;
        }
        SyncManager syncManager = SyncManager.getInstance(context);
        // Success and failure both go through ResultFunction with the same manager and key, and
        // the last argument (0 or 1) tells them apart.
        syncManager.fetchLocalDetails(streamKey, SessionManager.getInstance(context).getActivePlaylistId(), obj, null, null).thenCompose(new ResultFunction(this, syncManager, streamKey, 0)).exceptionally(new ResultFunction(this, syncManager, streamKey, 1));
    }
}
