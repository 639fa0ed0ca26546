/*
 * Deferred Boolean check on an EpgFragment. invoke passes the fragment and the three stored
 * timestamps to matchesTimeWindow when mode is 0, and to matchesAnchorWindow for any other mode
 * value, then returns that result.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;

public final class EpgCheckAction implements Function0 {
   public final int mode;
   public final EpgFragment fragment;
   public final long startMillis;
   public final long endMillis;
   public final long anchorMillis;

   public EpgCheckAction(EpgFragment fragment, long startMillis, long endMillis, long anchorMillis, int mode) {
      this.mode = mode;
      this.fragment = fragment;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
      this.anchorMillis = anchorMillis;
   }

   @Override
   public Object invoke() {
      int mode = this.mode;
      long endMillis = this.endMillis;
      long anchorMillis = this.anchorMillis;
      boolean matches;
      switch (mode) {
         case 0:
            matches = EpgFragment.matchesTimeWindow(this.fragment, this.startMillis, endMillis, anchorMillis);
            break;
         default:
            matches = EpgFragment.matchesAnchorWindow(this.fragment, this.startMillis, endMillis, anchorMillis);
            break;
      }
      // The boolean is autoboxed because Function0 returns Object.
      return matches;
   }
}
