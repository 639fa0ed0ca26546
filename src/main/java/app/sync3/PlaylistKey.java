/*
 * Composite key of user id, playlist id and source key for hash-based collections. equals needs
 * all three to match and calls sourceKey.equals on this side, so sourceKey must be non-null.
 * hashCode goes through Objects.hash, so the two stay consistent.
 */
package app.sync3;

import java.util.Objects;

public final class PlaylistKey {
   public final long userId;
   public final long playlistId;
   public final String sourceKey;

   public PlaylistKey(long userId, long playlistId, String sourceKey) {
      this.userId = userId;
      this.playlistId = playlistId;
      this.sourceKey = sourceKey;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (other instanceof PlaylistKey) {
         PlaylistKey key = (PlaylistKey)other;
         if (this.userId == key.userId && this.playlistId == key.playlistId && this.sourceKey.equals(key.sourceKey)) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      long userId = this.userId;
      long playlistId = this.playlistId;
      return Objects.hash(userId, playlistId, this.sourceKey);
   }
}
