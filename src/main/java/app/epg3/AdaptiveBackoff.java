/*
 * Keeps a fixed list of scroll stages and the timing window derived from one of them. The
 * constructor and reset both rebuild the window from the first stage, and reset also zeroes index
 * and elapsed.
 */
package app.epg3;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class AdaptiveBackoff {
   public static final List PRESETS = CollectionsKt.listOf(new ScrollStage[]{
      new ScrollStage(0L, 220L), new ScrollStage(700L, 180L), new ScrollStage(1500L, 140L), new ScrollStage(2700L, 115L), new ScrollStage(4200L, 95L)
   });

   public final List steps;

   public ScrollTiming window;

   public int index;

   public long elapsed;

   public AdaptiveBackoff() {
      this.steps = PRESETS;
      this.window = windowFor((ScrollStage)CollectionsKt.first(this.steps));
   }

   /**
    * The window end is scrollDurationMs plus 35 percent, kept between 60 and 180 ms past the
    * duration. For 220 that gives 297. For 95 the sum is 128, which is raised to the floor of 155.
    */
   public static ScrollTiming windowFor(ScrollStage stage) {
      long scrollDurationMs = stage.scrollDurationMs;
      long earliestEndDelayMs = RangesKt.coerceAtLeast((long)(scrollDurationMs * 0.35F) + scrollDurationMs, scrollDurationMs + 60L);
      long coercedMax = RangesKt.coerceAtMost(earliestEndDelayMs, stage.scrollDurationMs + 180L);
      long scrollDurationMs2 = stage.scrollDurationMs;
      ScrollTiming timing = new ScrollTiming(scrollDurationMs2, coercedMax);
      return timing;
   }

   public final void reset() {
      this.index = 0;
      this.elapsed = 0L;
      this.window = windowFor((ScrollStage)CollectionsKt.first(this.steps));
   }
}
