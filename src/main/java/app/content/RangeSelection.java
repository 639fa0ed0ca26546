/*
 * Pairs a start and end int with a list of entries, all fixed at construction.
 */
package app.content;

import java.util.List;

public final class RangeSelection {
   public final int end;
   public final List entries;
   public final int start;

   public RangeSelection(int start, int end, List entries) {
      this.start = start;
      this.end = end;
      this.entries = entries;
   }
}
