/*
 * Carries a target, an int and two longs into a Runnable whose kind picks the action. The first
 * constructor always builds kind 0, an audio underrun report to the dispatcher. The second takes
 * the kind as an argument, and its arguments come in a different order. Kind 2 treats the target
 * as a Context and, after warming up TextMatcher, looks up an EPG channel assignment. Any other
 * kind does nothing.
 */
package androidx.media3.exoplayer.audio;

import android.content.Context;

import app.content.EpgChannelMatcher;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;

import app.core.TextMatcher;

import java.util.concurrent.ExecutorService;

public final class IdPairRunnable implements Runnable {
  public final int a;
  public final Object e;
  public final int c;
  public final long b;
  public final long d;

  public IdPairRunnable(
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
   * The same fields as the first constructor, but the index comes after the two longs.
   */
  public IdPairRunnable(Object target, long firstId, long secondId, int index, int kind) {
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
          // The matcher is warmed up before an EpgChannelMatcher is built, and both run inside the
          // try.
          TextMatcher.INSTANCE.warmUpMatcher();

          EpgChannelMatcher matcher = new EpgChannelMatcher(context);

          // Lookup runs only when the index and both ids are positive. A zero or negative value,
          // such as index 0, skips all matching.
          if (this.b > 0 && this.d > 0 && this.c > 0) {
            Object existingAssignment = matcher.getOrComputeAssignment(this.c, this.b, this.d);
            // Only when no assignment exists yet does candidate building start for the two ids.
            // Any exception in this block is caught and dropped.
            if (existingAssignment == null) {
              matcher.startCandidateBuild(this.b, this.d);
            }
          }
        } catch (Exception ignored) {
        }
        break;
      }
      // The FavoritesManager kind is built by nothing: IdPairRunnableUnbuiltKinds.
    }
  }
}
