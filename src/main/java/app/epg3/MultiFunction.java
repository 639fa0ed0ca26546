/*
 * A single Function whose behaviour depends on kind, with owner and arg cast differently in each
 * case. Kinds 0 and 2 ignore the incoming throwable and post a follow-up task for the given
 * playlist id on the UI thread. Kind 3 returns an already-completed future when the pending future
 * is still the client's hostsFuture, and otherwise waits for hosts. Every other kind gets, or
 * creates and caches, an async lookup per media item and language, then maps its outcome together
 * with the media item.
 */
package app.epg3;

import app.content.ChannelLoader;
import app.content.MyWaveLookup;
import app.content.TextLoader;
import app.ratings.XtreamApiClient;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.ResultCallback;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class MultiFunction implements Function {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public MultiFunction(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final Object apply(Object t) {
        // Any kind other than 0, 2 or 3 runs the default branch, which expects owner to be the
        // view model and t to be a media item.
        switch (this.kind) {
            case 0: {
                FilmDetailsActivity activity = (FilmDetailsActivity) this.owner;
                String playlistId = (String) this.arg;
                Throwable ex = (Throwable) t;
                activity.mainHandler.post(new FilmDetailsTask(activity, playlistId, 1));
                return null;
            }
            case 2: {
                SplashActivity activity = (SplashActivity) this.owner;
                String playlistId = (String) this.arg;
                Throwable ex = (Throwable) t;
                int i = SplashActivity.LAUNCH_MODE_UNKNOWN;
                activity.runOnUiThread(new SplashStartupTask(activity, playlistId, 0));
                return null;
            }
            case 3: {
                XtreamApiClient apiClient = (XtreamApiClient) this.owner;
                CompletableFuture<?> pending = (CompletableFuture<?>) this.arg;
                // The comparison runs under the client's lock, so it sees hostsFuture as other
                // synchronized code on the client leaves it.
                synchronized (apiClient) {
                    if (pending == apiClient.hostsFuture) {
                        return CompletableFuture.completedFuture(null);
                    }
                }
                return apiClient.awaitHosts();
            }
            default: {
                MyWaveViewModel viewModel = (MyWaveViewModel) this.owner;
                String lang = (String) this.arg;
                MediaItem2 media = (MediaItem2) t;
                MyWaveLookup provider = viewModel.provider;
                ContentType type = media.type;
                String id = media.tmdbId;
                provider.getClass();
                String key = MyWaveLookup.buildCacheKey(type, id, lang);
                CompletableFuture<ChannelLoader> future;
                // A null cache key gives an immediately completed future holding a loader with
                // all-null fields, so the mapping step below still receives a value.
                if (key == null) {
                    future = CompletableFuture.completedFuture(new ChannelLoader((String) null, (String) null, (String) null, (String) null, (String) null, (String) null));
                } else {
                    HashMap hashMap = provider.visibilityCache;
                    // The check and the insert happen under the cache lock, so concurrent calls
                    // for the same key share one future instead of starting two lookups.
                    synchronized (hashMap) {
                        future = (CompletableFuture) provider.visibilityCache.get(key);
                        if (future == null) {
                            future = CompletableFuture.supplyAsync(new TextLoader(provider, type, id, lang, 2), provider.searchExecutor);
                            provider.visibilityCache.put(key, future);
                            // The completion callback is registered after the insert and receives
                            // the key and the future it was stored under.
                            future.whenComplete(new ResultCallback(provider, key, future, 3));
                        }
                    }
                }
                // handle runs on both success and failure, so the mapping receives either the
                // loader or the error.
                return future.handle(new MappingFunction(media, 5));
            }
        }
    }
}
