/*
 * Holds a snapshot of one profile's cached sync state and checks it against stored values. isValid
 * requires three things: the entry's profile is the current one with a matching stored profile
 * revision, IntegrationStore records no transition for the profile, and IntegrationStore's
 * revision equals this entry's revision.
 */
package app.sync3;

import android.content.Context;

import integration.IntegrationStore;

public final class CacheEntry {
   public final long profileId;
   public final long revision;
   public final long profileRevision;
   public final boolean enabled;
   public final boolean pending;

   public CacheEntry(long profileId, long revision, long profileRevision, boolean enabled, boolean pending) {
      this.profileId = profileId;
      this.revision = revision;
      this.profileRevision = profileRevision;
      this.enabled = enabled;
      this.pending = pending;
   }

   public final boolean isValid(Context context, long currentProfileId) {
      return this.isRevisionCurrent(context, currentProfileId)
         && !IntegrationStore.hasTransition(context, this.profileId)
         && this.revision == IntegrationStore.getRevision(context, this.profileId);
   }

   public final boolean isRevisionCurrent(Context context, long currentProfileId) {
      // A missing profile_revision preference reads as 0, so an entry built with profileRevision 0
      // matches when nothing has been stored.
      return this.profileId == currentProfileId
         && this.profileRevision
            == PlaylistSyncUtils.getPolicyPrefs(context).getLong(PlaylistSyncUtils.userScopedKey(this.profileId, "profile_revision"), 0L);
   }
}
