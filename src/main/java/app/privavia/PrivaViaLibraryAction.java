/*
 * Each invoke either starts an asynchronous repository request and passes the resulting
 * CompletableFuture on, or acts directly on the controller's dialog and fragment. A future goes to
 * the controller's observeFuture or to a completion callback. All state comes from the shared
 * PrivaViaSyncController: its item, repository, accountId, slug, itemJson and fragment. Every
 * branch returns Unit.INSTANCE, so outcomes reach the UI only through the controller.
 */
package app.privavia;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment;
import com.albevo.wavetvplayer.R;

import app.content.CallbackDispatcher;
import app.epg3.EpgActionFunction;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.SyncTask;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

import org.json.JSONObject;

/**
 * Menu actions of PrivaViaSyncController, chosen by mode: 0 sends a watchlist request, 1 opens the
 * rating dialog, 2 runs a read request, 3 syncs the slug, 4 returns the item to the parent
 * fragment, and any other value sends rating 0.
 */
public final class PrivaViaLibraryAction implements Function0 {
    public final int mode;
    public final PrivaViaSyncController owner;

    /**
     * mode is fixed at construction. Mode 5 is the value the rating dialog uses for its remove
     * entry.
     */
    public PrivaViaLibraryAction(PrivaViaSyncController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        PrivaViaSyncController owner = this.owner;
        switch (mode) {
            case 0: {
                MediaId item = new MediaId(owner.item.mediaType, owner.item.tmdbId, owner.item.imdbId, null, null, owner.item.playlistId, owner.item.contentId);
                PrivaViaRepository repository = owner.repository;
                long accountId = owner.accountId;
                boolean isMovie = owner.isMovie;
                repository.getClass();
                // When isMovie is false the add endpoint is used; when it is true the remove
                // endpoint is used.
                String endpoint = !isMovie ? "/watchlist/items/add" : "/watchlist/items/remove";
                CompletableFuture future;
                // Building the payload or starting the request may throw. The exception becomes an
                // already-failed future, so observeFuture receives failures the same way as
                // completed requests.
                try {
                    JSONObject payload = item.toHistoryJson(null, null);
                    future = repository.fetchAsync((ExecutorService) repository.ratingExecutor, accountId, new com.google.firebase.remoteconfig.internal.DispatchCallback(repository, item, "watchlist:", endpoint, payload, 9));
                } catch (Exception exception) {
                    future = new CompletableFuture<>();
                    future.completeExceptionally(exception);
                }
                future.getClass();
                owner.observeFuture(future);
                return Unit.INSTANCE;
            }
            case 1: {
                // Rating choices 1..10 followed by a "remove rating" entry
                Fragment fragment = owner.fragment;
                Format formatter = NumberFormat.getIntegerInstance();
                Iterable<Integer> ratingRange = new IntRange(1, 10);
                // Labels come from the default-locale integer format, giving 1 through 10. The
                // remove label is then appended as the eleventh option.
                ArrayList ratingValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ratingRange, 10));
                Iterator<Integer> ratingIterator = ratingRange.iterator();
                while (ratingIterator.hasNext()) {
                    ratingValues.add(formatter.format(Integer.valueOf(((IntIterator) ratingIterator).nextInt())));
                }
                List optionLabels = CollectionsKt.toMutableList(ratingValues);
                optionLabels.add(fragment.getString(R.string.privavia_rating_remove));
                String dialogTitle = fragment.getString(R.string.privavia_rate);
                dialogTitle.getClass();
                Iterable<Integer> actionRange = new IntRange(1, 10);
                ArrayList actions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(actionRange, 10));
                Iterator<Integer> actionIterator = actionRange.iterator();
                while (actionIterator.hasNext()) {
                    int rating = ((IntIterator) actionIterator).nextInt();
                    // Each callback keeps its own rating, so option index i (0-based) maps to
                    // rating i+1. Index 10 maps to the mode 5 action, which sends rating 0.
                    actions.add(new EpgActionFunction(owner, rating, 5));
                }
                // optionLabels and callbacks both have 11 entries, in the same order.
                List callbacks = CollectionsKt.plus(actions, (Iterable) CollectionsKt.listOf(new PrivaViaLibraryAction(owner, 5)));
                owner.showChoiceDialog(dialogTitle, optionLabels, callbacks);
                return Unit.INSTANCE;
            }
            case 2: {
                // This request runs on the repository's readExecutor, while the watchlist request
                // uses ratingExecutor.
                CompletableFuture future = owner.repository.fetchAsync((ExecutorService) owner.repository.readExecutor, owner.accountId, new SyncTask(owner.repository, 5));
                PrivaViaSyncErrorHandler handler = new PrivaViaSyncErrorHandler(owner, 0);
                // The completion goes to PrivaViaSyncErrorHandler mode 0, which posts the response
                // and error to the controller's handler.
                future.whenComplete(new CallbackDispatcher(handler, 12));
                return Unit.INSTANCE;
            }
            case 3: {
                // false is passed as the second argument to syncItem.
                owner.syncItem(owner.slug, false);
                return Unit.INSTANCE;
            }
            case 4: {
                FragmentManager fragmentManager = ((PrivaViaLibraryDialogFragment) owner.fragment).getParentFragmentManager();
                Bundle result = new Bundle();
                // Whatever reads this result must use the same keys: "privavia_media" for the
                // result and "item_json" for the item.
                result.putString("item_json", owner.itemJson.toString());
                Unit unit = Unit.INSTANCE;
                fragmentManager.setFragmentResult("privavia_media", result);
                ((PrivaViaLibraryDialogFragment) owner.fragment).dismiss();
                owner.cancel();
                return Unit.INSTANCE;
            }
            default: {
                // Sends rating 0, which is what the remove entry of the rating dialog maps to.
                CompletableFuture future = owner.repository.sendRating(owner.accountId, owner.item, 0);
                future.getClass();
                owner.observeFuture(future);
                return Unit.INSTANCE;
            }
        }
    }
}
