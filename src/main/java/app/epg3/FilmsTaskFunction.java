/*
 * Builds a CompletableFuture from an input that differs by kind: an XtreamApiClient for kinds 0
 * and 1, or the full list of SimklAction for the chunk branch. The first constructor takes kind
 * from its caller. The second always uses 2, which falls to the chunk branch.
 */
package app.epg3;

import android.os.Parcelable;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import app.cache2.ResultMapper;
import app.dao.SyncManager;
import app.database.dao.MultiCallback;
import app.ratings.XtreamApiClient;
import app.ui.StreamKey;

import actions.SubtitleTask;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

/** Loads film details, series details, or runs one chunk of pending Simkl actions, depending on kind. */
public final class FilmsTaskFunction implements Function {
    public final int kind;

    public final int offset;

    public final Object owner;
    public final Object name;
    public final Object payload;
    /**
     * For kinds 0 and 1, offset is passed on to InfoFillConsumer; in the chunk branch it is the
     * requested chunk start.
     */
    public FilmsTaskFunction(int offset, int kind, Parcelable movie, FilmsActivity activity, String listCategoryId) {
        this.kind = kind;
        this.offset = offset;
        this.owner = activity;
        this.name = listCategoryId;
        this.payload = movie;
    }
    public FilmsTaskFunction(int offset, Fragment startResult, StreamKey sortBy, SyncManager dataHelper2) {
        this.kind = 2;
        this.offset = offset;
        this.owner = dataHelper2;
        this.name = sortBy;
        this.payload = startResult;
    }


    @Override
    public final Object apply(Object asyncApiClient) {
        return switch (this.kind) {
            case 0 -> {
                FilmsActivity activity = (FilmsActivity) this.owner;
                String playlistId = (String) this.name;
                FilmEntity movie = (FilmEntity) this.payload;
                XtreamApiClient c = (XtreamApiClient) asyncApiClient;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Without a client the fallback task runs on the UI thread and an already
                // completed future holding null is returned, so callers can chain on it either
                // way.
                if (c == null) {
                    activity.runOnUiThread(new FilmFavoriteTask(activity, playlistId, movie, 1));
                    yield CompletableFuture.completedFuture(null);
                }
                // The film is looked up by movie.type. Failures in the lookup or in
                // InfoFillConsumer are handed to ResultMapper 9 through exceptionally.
                yield c.getVodInfo(movie.type)
                        .thenAccept(new InfoFillConsumer(this.offset, 1, movie, activity, playlistId))
                        .exceptionally(new ResultMapper(9));
            }
            case 1 -> {
                FilmsActivity activity = (FilmsActivity) this.owner;
                String playlistId = (String) this.name;
                SerieEntity series = (SerieEntity) this.payload;
                XtreamApiClient c = (XtreamApiClient) asyncApiClient;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (c == null) {
                    activity.runOnUiThread(new FilmSeriesAction(activity, playlistId, series, 0));
                    yield CompletableFuture.completedFuture(null);
                }
                // Series are looked up by providerId, and InfoFillConsumer gets 0 here instead of
                // the film branch's 1.
                yield c.getSeriesInfo(series.providerId)
                        .thenAccept(new InfoFillConsumer(this.offset, 0, series, activity, playlistId))
                        .exceptionally(new ResultMapper(9));
            }
            default -> {
                SyncManager dataHelper2 = (SyncManager) this.owner;
                StreamKey sortBy = (StreamKey) this.name;
                Fragment startResult = (Fragment) this.payload;
                List<SimklAction> actions = (List<SimklAction>) asyncApiClient;
                int total = actions.size();
                // Chunks hold 50 actions, and start is clamped to the last chunk's start. For
                // example, 120 actions with offset 150 gives (119 / 50) * 50 = 100, so actions 100
                // to 119 run. An empty list gives start 0 for a non-negative offset and an empty
                // chunk.
                int start = Math.min(this.offset, Math.max(0, ((total - 1) / 50) * 50));
                // The chunk is copied so it no longer depends on the subList view of the source
                // list.
                ArrayList<SimklAction> chunk = new ArrayList<>(actions.subList(start, Math.min(start + 50, total)));
                ArrayList<CompletableFuture> batchFutures = new ArrayList<>();
                for (SimklAction action : chunk)
                    batchFutures.add(SyncManager.runAsync((ExecutorService) dataHelper2.lockMap, new MultiCallback(dataHelper2, sortBy, action, 21)));
                // allOf waits for every action in the chunk and completes at once for an empty
                // chunk. SubtitleTask then receives the chunk, its futures, the start and the full
                // list.
                yield CompletableFuture.allOf(batchFutures.toArray(new CompletableFuture[0]))
                        .thenRun(new SubtitleTask(startResult, dataHelper2, sortBy, chunk, batchFutures, start, actions, 0));
            }
        };
    }
}
