// Kinds of IdPairRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio;

import android.content.Context;

import app.epg3.FavoritesManager;
import app.sync3.SyncManager;
import app.ui.SyncRepository;

import com.albevo.wave_iptv.AppDatabase;

/**
 * Runnable whose kind in a picks the work: kind 1 asks a SyncRepository to sync, and every other
 * kind removes a favorite through a FavoritesManager, using the two long ids in b and d and the
 * int index in c.
 */
public final class IdPairRunnableUnbuiltKinds implements Runnable {
  public final int a;
  public final Object e;
  public final int c;
  public final long b;
  public final long d;

  /**
   * Always builds kind 1. The index comes before secondId here, while the general constructor
   * below takes both ids first and the index last.
   */
  public IdPairRunnableUnbuiltKinds(SyncRepository repository, long firstId, int index, long secondId) {
    this.a = 1;
    this.e = repository;
    this.b = firstId;
    this.c = index;
    this.d = secondId;
  }

  public IdPairRunnableUnbuiltKinds(Object target, long firstId, long secondId, int index, int kind) {
    this.a = kind;
    this.e = target;
    this.b = firstId;
    this.d = secondId;
    this.c = index;
  }

  @Override
  public final void run() {
    int kind = this.a;
    Object target = this.e;

    switch (kind) {
      case 1: {
        SyncRepository repo = (SyncRepository) target;
        int index = this.c;
        long firstId = this.b;
        long secondId = this.d;

        // The index goes first, ahead of the two ids, which differs from the field order.
        repo.requestSync(index, firstId, secondId);
        break;
      }
      default: {
        FavoritesManager favoritesManager = (FavoritesManager) target;
        int index = this.c;

        Context context = favoritesManager.context;
        // A -1 in either id skips the whole removal: nothing is deleted, no flags change and no
        // sync is requested.
        if (this.b != -1 && this.d != -1) {
          // An exception in any step ends the run quietly and skips the steps after it. For
          // example, a failed delete leaves the cached ids, the favorite flags and the sync
          // untouched.
          try {
            AppDatabase db = AppDatabase.getInstance(context);
            db.favoriteDao().delete(index, this.b, this.d);

            // The cached series id is dropped only when both cached keys equal this pair. For
            // example, cached keys 5 and 9 with ids 5 and 9 remove the entry at index, while ids 5
            // and 8 keep it.
            if (favoritesManager.cachedFirstKey == this.b &&
                favoritesManager.cachedSecondKey == this.d) {
              favoritesManager.favoriteSerieIds.remove(index);
            }
            // After the row is deleted, the series and TV favorite states for the same pair are
            // both set to false, and then a sync is requested for the pair.
            favoritesManager.setSerieFavorite(this.b, index, this.d, false);
            favoritesManager.updateTvFavorite(this.b, index, this.d, false);
            SyncManager.getInstance(context).requestSync(this.b, this.d);
          } catch (Exception ignored) {
          }
        }
        break;
      }
    }
  }
}
