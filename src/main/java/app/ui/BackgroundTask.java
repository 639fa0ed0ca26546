/*
 * Packs many small background jobs into one Supplier: the constructor stores a target and a mode,
 * and get() switches on the mode to cast the target and run the matching job. The jobs include
 * running a throwing callback, checking a cancel flag, turning a Kotlin sequence into a stream,
 * reading playlists or film progress from the database, restoring a user and playlist session,
 * fetching a page of results, and building JSON search results. Checked exceptions from the jobs
 * are either wrapped in CompletionException or rethrown unchanged through sneakyThrow, so get()
 * can raise them without declaring them.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.app.LibraryThrowHelpers;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.dispatch2.MaskedDrawer;
import app.dao.SyncJob;
import app.privavia.sync.ThrowingTask;
import app.ratings.FeatureFlags;
import app.ratings.StreamInfo;
import account.FlagSet2;
import account.SessionManager;
import gradient.PaintRectDrawable;
import trakt.sync.GridPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTask implements Supplier {
    public final int mode;
    public final Object target;

    public BackgroundTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        try {
            switch (this.mode) {
                case 0:
                    try {
                        return ((ThrowingSupplier) this.target).get();
                    } catch (Exception e) {
                        // Checked failures are wrapped so they can leave get(), whose Supplier
                        // signature declares none. The outer catch then rethrows the wrapper as it
                        // is.
                        throw new CompletionException(e);
                    }
                case 1:
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.target;
                    // Yields FALSE as soon as the flag is set. With a null or clear flag it yields
                    // true unless the current thread is interrupted, so a running thread with no
                    // flag gives true.
                    return (atomicBoolean == null || !atomicBoolean.get()) ? Boolean.valueOf(true ^ Thread.currentThread().isInterrupted()) : Boolean.FALSE;
                case 2:
                    return StreamsKt.asStream((Sequence) this.target);
                case 3:
                    ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.target;
                    List userPlaylists = contentMoreInfoActivity.database.playlistDao().findByUser(contentMoreInfoActivity.userId);
                    return userPlaylists;
                case 4:
                    FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) this.target;
                    // Skips the query and yields null when the playlist or user id is the -1
                    // marker or no film is loaded. Otherwise it looks up progress by film type,
                    // user and playlist.
                    FilmProgressEntity filmProgress = (filmDetailsActivity.playlistId == -1 || filmDetailsActivity.film == null || filmDetailsActivity.userId == -1) ? null : filmDetailsActivity.database.filmProgressDao().findFilmProgress(filmDetailsActivity.film.type, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    return filmProgress;
                case 5:
                    return ((MyWaveFragment) this.target).findFocusTarget();
                case 6:
                    try {
                        return ((SyncJob) this.target).run();
                    } catch (Exception e) {
                        throw new CompletionException(e);
                    }
                case 7:
                    MaskedDrawer maskedDrawer = (MaskedDrawer) this.target;
                    return new PaintRectDrawable((RectF) maskedDrawer.rect, (Paint) maskedDrawer.paint);
                case 8:
                    SessionManager sessionManager = (SessionManager) this.target;
                    Context context = sessionManager.appContext;
                    // These are the four outcome flags for FlagSet2. If an exception ends the work
                    // early, each keeps the value it had reached.
                    boolean hasUsers = false;
                    boolean hasPlaylists = false;
                    boolean restored = false;
                    boolean failed = false;
                    try {
                        List users = AppDatabase.getInstance(context).userDao().findAll();
                        hasUsers = !users.isEmpty();
                        // First try the first playlist of every user
                        for (Object item : users) {
                            UserEntity userEntity = (UserEntity) item;
                            if (userEntity == null) {
                                continue;
                            }
                            List playlists = AppDatabase.getInstance(context).playlistDao().findByUser(userEntity.getUserId());
                            // Users without playlists are skipped, and only the first playlist of
                            // each user is tried. The first pair that runWithRetry accepts becomes
                            // active and stops the loop.
                            if (!playlists.isEmpty()) {
                                hasPlaylists = true;
                                PlaylistEntity playlistEntity = (PlaylistEntity) playlists.get(0);
                                long userId = userEntity.getUserId();
                                long playlistId = playlistEntity.getPlaylistId();
                                if (sessionManager.runWithRetry(userId, playlistId)) {
                                    sessionManager.setActiveUserId(userId, false);
                                    sessionManager.setActivePlaylistId(playlistId, false);
                                    sessionManager.cleanUpUser(userId);
                                    restored = true;
                                    break;
                                }
                            }
                        }
                        // Reached when there are no users, when no user has a playlist, or when
                        // every first playlist was refused. For example, two users whose first
                        // playlists both fail lead here.
                        if (!restored) {
                            // Fall back to any playlist whose owner still exists
                            List allPlaylists = AppDatabase.getInstance(context).playlistDao().findAllEnabled();
                            // Overwrites the first pass's value, so hasPlaylists ends up
                            // reflecting enabled playlists only.
                            hasPlaylists = !allPlaylists.isEmpty();
                            for (Object item : allPlaylists) {
                                PlaylistEntity playlistEntity = (PlaylistEntity) item;
                                if (playlistEntity == null) {
                                    continue;
                                }
                                long userOwnerId = playlistEntity.getUserOwnerId();
                                // Playlists with the -1 owner marker are skipped, and so are those
                                // whose owner id finds no user.
                                if (userOwnerId == -1) {
                                    continue;
                                }
                                UserEntity owner = AppDatabase.getInstance(context).userDao().findById(userOwnerId);
                                if (owner != null && sessionManager.runWithRetry(owner.getUserId(), playlistEntity.getPlaylistId())) {
                                    sessionManager.setActiveUserId(owner.getUserId(), false);
                                    sessionManager.setActivePlaylistId(playlistEntity.getPlaylistId(), false);
                                    sessionManager.cleanUpUser(owner.getUserId());
                                    restored = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, from the database or from runWithRetry, sets failed
                        // instead of propagating, so this mode always returns a FlagSet2.
                        failed = true;
                    }
                    return new FlagSet2(hasUsers, hasPlaylists, restored, failed);
                case 9:
                    try {
                        return ((ThrowingTask) this.target).run();
                    } catch (Exception e) {
                        throw new CompletionException(e);
                    }
                case 11:
                    GridPager gridPager = (GridPager) this.target;
                    try {
                        // The bounds collapse to a constant: min(50, 100) is 50 and max(1, 50) is
                        // 50, so every call asks for a page of 50.
                        return gridPager.nextPage(Math.max(1, Math.min(50, 100)));
                    } catch (Exception e) {
                        throw new CompletionException(e);
                    }
                default:
                    // Every mode not listed above, including 10, lands here and treats target as a
                    // search query string.
                    String query = (String) this.target;
                    Locale locale = Locale.getDefault();
                    List results = FeatureFlags.search(1, query, locale.toLanguageTag(), false).results;
                    // collectionSizeOrDefault presizes the list to the size of the results when
                    // they form a Collection, and to 10 otherwise.
                    ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(results, 10));
                    for (Object item : results) {
                        StreamInfo streamInfo = (StreamInfo) item;
                        // Each result becomes one JSON object, with kind under id, name under
                        // name, and path under profile. JSONObject.put declares JSONException,
                        // which reaches the outer catch.
                        items.add(new JSONObject().put("id", streamInfo.kind).put("name", streamInfo.name).put("profile", streamInfo.path));
                    }
                    return items;
            }
        } catch (Throwable t) {
            // Everything thrown above, including CompletionException wrappers and checked JSON
            // errors, leaves get() unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged, including checked ones, from get()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable is
        // thrown. The RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
