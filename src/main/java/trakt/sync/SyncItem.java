/*
 * Pairs an int count with one ProgressEntry in final fields.
 */
package trakt.sync;

public final class SyncItem {
   public final int count;
   public final ProgressEntry item;

   public SyncItem(int count, ProgressEntry item) {
      this.count = count;
      this.item = item;
   }
}
