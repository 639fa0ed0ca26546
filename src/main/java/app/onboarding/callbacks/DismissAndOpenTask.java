/*
 * Runnable that dismisses a dialog and then hands a playlist back to the intro activity: mode 0
 * has the activity load it and mode 1 has it confirm it. Both constructors take the same values,
 * and only the order of their parameters decides which mode is set.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;

public final class DismissAndOpenTask implements Runnable {
   public final int mode;
   public final boolean autoConnect;
   public final AppIntroActivity activity;
   public final AlertDialog dialog;
   public final boolean reloadOnly;
   public final PlaylistEntity playlist;
   public final boolean keepExisting;

   public DismissAndOpenTask(AppIntroActivity activity, AlertDialog dialog, boolean autoConnect, boolean reloadOnly, PlaylistEntity playlist, boolean keepExisting) {
      this.mode = 0;
      this.activity = activity;
      this.dialog = dialog;
      this.autoConnect = autoConnect;
      this.reloadOnly = reloadOnly;
      this.playlist = playlist;
      this.keepExisting = keepExisting;
   }

   public DismissAndOpenTask(AppIntroActivity activity, AlertDialog dialog, PlaylistEntity playlist, boolean autoConnect, boolean reloadOnly, boolean keepExisting) {
      this.mode = 1;
      this.activity = activity;
      this.dialog = dialog;
      this.playlist = playlist;
      this.autoConnect = autoConnect;
      this.reloadOnly = reloadOnly;
      this.keepExisting = keepExisting;
   }

   @Override
   public final void run() {
      // Both branches dismiss the dialog before calling the activity, and both read the playlist,
      // so it must be non-null in either mode.
      switch(this.mode) {
      case 0:
         this.dialog.dismiss();
         this.activity.loadPlaylist(this.playlist.getPlaylistId(), this.playlist, this.autoConnect, this.reloadOnly, this.keepExisting);
         break;
      default:
         this.dialog.dismiss();
         this.activity.confirmPlaylist(this.playlist, this.autoConnect, this.reloadOnly, this.keepExisting);
      }

   }
}
