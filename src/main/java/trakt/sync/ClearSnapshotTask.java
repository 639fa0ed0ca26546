/*
 * Wraps one DAO call as a DatabaseStep: run passes the user id, the cutoff and the enum names of
 * the media and list type to the section snapshot DAO's saveSnapshot, and returns null.
 */
package trakt.sync;

import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;

import app.ui.ContentType;

public final class ClearSnapshotTask implements DatabaseStep {
   public final TraktSyncManager owner;
   public final long userId;
   public final ContentType mediaType;
   public final ListType listType;
   public final long cutoff;

   public ClearSnapshotTask(final TraktSyncManager owner, final long userId, final ContentType mediaType, final ListType listType, final long cutoff) {
      this.owner = owner;
      this.userId = userId;
      this.mediaType = mediaType;
      this.listType = listType;
      this.cutoff = cutoff;
   }

   @Override
   public final Object run() {
      TraktSectionSnapshotDao dao = this.owner.database.traktSectionSnapshotDao();
      long userId = this.userId;
      // Both types are passed by enum name, so renaming a ContentType or ListType constant changes
      // the stored value.
      String mediaTypeName = this.mediaType.name();
      dao.saveSnapshot(userId, this.cutoff, mediaTypeName, this.listType.name());
      return null;
   }
}
