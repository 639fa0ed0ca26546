/*
 * Immutable pair of start and end times in milliseconds, with value-based equality, hashing and a
 * readable string form.
 */
package app.epg3;

public final class OriginalTimes {
   public final long startsAtMillis;

   public final long endsAtMillis;

   public OriginalTimes(long startsAtMillis, long endsAtMillis) {
      this.startsAtMillis = startsAtMillis;
      this.endsAtMillis = endsAtMillis;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OriginalTimes)) {
         return false;
      } else {
         OriginalTimes that = (OriginalTimes)other;
         if (this.startsAtMillis != that.startsAtMillis) {
            return false;
         } else {
            return this.endsAtMillis == that.endsAtMillis;
         }
      }
   }

   @Override
   public final int hashCode() {
      // The hash is 31 times the start hash plus the end hash. For start 1 and end 2 that is 31 +
      // 2 = 33, because Long.hashCode of a small non-negative value is the value itself.
      return Long.hashCode(this.endsAtMillis) + (Long.hashCode(this.startsAtMillis) * 31);
   }

   @Override
   public final String toString() {
      long startsAt = this.startsAtMillis;
      long endsAt = this.endsAtMillis;
      return "OriginalTimes(startsAtMillis=" + startsAt + ", endsAtMillis=" + endsAt + ")";
   }
}
