/*
 * Completion callback for a Trakt watchlist request. It receives a Flag and an error, and it posts
 * a DeferredAction to the view model's mainHandler. That action carries the view model, requestId,
 * type, error, flag, itemId and startedAt. The handling therefore runs through that handler rather
 * than on the calling thread.
 */
package trakt;

import app.content.DeferredAction;

import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;

import java.util.function.BiConsumer;

import trakt.sync.Flag;

public final class WatchlistConsumer implements BiConsumer {
    public final long requestId;
    public final long itemId;
    public final long startedAt;
    public final TraktWatchlistViewModel viewModel;
    public final String type;

    public WatchlistConsumer(TraktWatchlistViewModel viewModel, long requestId, String type, long itemId, long startedAt) {
        this.requestId = requestId;
        this.itemId = itemId;
        this.startedAt = startedAt;
        this.viewModel = viewModel;
        this.type = type;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // The casts are unchecked, so arguments of other types throw ClassCastException before
        // anything is posted.
        Flag flag = (Flag) obj;
        Throwable error = (Throwable) obj2;
        TraktWatchlistViewModel traktWatchlistViewModel = this.viewModel;
        traktWatchlistViewModel.mainHandler.post(new DeferredAction(traktWatchlistViewModel, this.requestId, this.type, error, flag, this.itemId, this.startedAt));
    }
}
