// Members of LocalBindingManager that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.binding;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import content.ClockState;

import trakt.sync.MediaIds;

/** LocalBindingManager.bindContent, same shape: nothing calls it. */
public final class LocalBindingManagerUnbuiltKinds {
  /**
   * The database that bindings are written through; bindContent casts it to AppDatabase.
   */
  public final Object delegate;

  public LocalBindingManagerUnbuiltKinds(Object delegate) {
    this.delegate = delegate;
  }

  /**
   * Saves a confirmed binding from remote ids to one local playlist item. It reuses the row found
   * for user, content type and item key, or creates a new one. It returns false without writing
   * when an input is out of range or validateBinding refuses it.
   */
  public boolean bindContent(long userId, @NonNull ContentType contentType, @NonNull MediaIds ids,
                             long playlistId, long contentId, @NonNull String source) {
    AppDatabase db = (AppDatabase) delegate;
    String itemKey = buildItemKey(ids);
    // contentId must fit an int because ClockState takes it as one: 2147483648 is rejected here
    // instead of being cast to a negative id.
    if (userId <= 0L || TextUtils.isEmpty(itemKey) || playlistId <= 0L
        || contentId <= 0L || contentId > Integer.MAX_VALUE) {
      return false;
    }

    ClockState node = new ClockState(playlistId, (int) contentId);
    if (!validateBinding(userId, contentType, ids.tmdb, node)) {
      return false;
    }

    long now = System.currentTimeMillis();
    TraktLocalBindingEntity entity = db.traktLocalBindingDao()
        .findBindingByRemote(userId, contentType.name(), itemKey);
    if (entity == null) {
      entity = new TraktLocalBindingEntity();
    }
    entity.userId = userId;
    entity.contentType = contentType.name();
    entity.itemKey = itemKey;
    entity.traktId = normalizeOrNull(ids.trakt);
    entity.slug = normalizeOrNull(ids.slug);
    entity.imdbId = normalizeOrNull(ids.imdb);
    entity.tmdbId = TraktSyncUtils.trimToNull(ids.tmdb);
    entity.playlistId = playlistId;
    entity.contentId = contentId;
    entity.status = "CONFIRMED";
    entity.source = source;
    // A reused row keeps the time of its first save; only updatedAt moves.
    if (entity.createdAt <= 0L) entity.createdAt = now;
    entity.updatedAt = now;
    // Clearing isDeleted brings back a reused row that had been marked deleted.
    entity.isDeleted = false;
    db.traktLocalBindingDao().saveBinding(entity);
    // The TMDB link is written only when the stored tmdb id is non-empty.
    if (!TextUtils.isEmpty(entity.tmdbId)) {
      db.tmdbLinkDao().linkTmdbId(userId, playlistId, contentId, contentType.name(),
          entity.tmdbId);
    }
    return true;
  }
}
