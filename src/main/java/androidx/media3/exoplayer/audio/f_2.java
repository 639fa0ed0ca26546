package androidx.media3.exoplayer.audio;

import android.content.Context;

import app.content.EpgChannelMatcher;
import app.epg3.FavoritesManager;
import app.sync3.SyncManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;

import app.core.TextMatcher;

import java.util.concurrent.ExecutorService;

/**
 * Carries two long ids and an int index for four kinds. The first two constructors fix kind 0 and
 * 1, and each orders its parameters differently.
 */
public final class f_2 implements Runnable {
  public final int a;
  public final Object e;
  public final int c;
  public final long b;
  public final long d;

  public f_2(
      AudioRendererEventListener.EventDispatcher dispatcher,
      int index,
      long firstId,
      long secondId) {
    this.a = 0;
    this.e = dispatcher;
    this.c = index;
    this.b = firstId;
    this.d = secondId;
  }

  /**
   * Argument order here is firstId, secondId, index, then kind.
   */
  public f_2(Object target, long firstId, long secondId, int index, int kind) {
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
      case 0: {
        AudioRendererEventListener.EventDispatcher dispatcher = (AudioRendererEventListener.EventDispatcher) target;
        int index = this.c;
        long firstId = this.b;
        long secondId = this.d;

        dispatcher.underrun(index, firstId, secondId);
        break;
      }
      case 2: {
        Context context = (Context) target;

        ExecutorService prepareExecutor = EpgChannelAssignmentActivity.prepareExecutor;
        try {
          TextMatcher.INSTANCE.warmUpMatcher();

          EpgChannelMatcher matcher = new EpgChannelMatcher(context);

          // All three values must be positive. Otherwise only the matcher warm-up runs.
          if (this.b > 0 && this.d > 0 && this.c > 0) {
            Object existingAssignment = matcher.getOrComputeAssignment(this.c, this.b, this.d);
            // Candidates are built only when no assignment already exists.
            if (existingAssignment == null) {
              matcher.startCandidateBuild(this.b, this.d);
            }
          }
        } catch (Exception ignored) {
        }
        break;
      }
      default: {
        FavoritesManager favoritesManager = (FavoritesManager) target;
        int index = this.c;

        Context context = favoritesManager.context;
        // -1 for either id means there is nothing to remove.
        if (this.b != -1 && this.d != -1) {
          try {
            AppDatabase db = AppDatabase.getInstance(context);
            db.favoriteDao().delete(index, this.b, this.d);

            // The cached id set changes only when its cached keys equal this pair.
            if (favoritesManager.cachedFirstKey == this.b &&
                favoritesManager.cachedSecondKey == this.d) {
              favoritesManager.favoriteSerieIds.remove(index);
            }
            // The database row goes first, then in-memory state and sync. An exception silently
            // skips the remaining steps.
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
