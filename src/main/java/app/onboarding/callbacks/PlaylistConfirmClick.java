/*
 * Click listener that closes the playlist confirmation dialog and moves on. In mode 0 the intro
 * activity loads the playlist. In mode 1 an import task renames the playlist to a default name on
 * its executor.
 */
package app.onboarding.callbacks;

import android.content.Context;
import android.view.View;

import app.epg3.M3uPlaylistImportTask;
import app.epg3.PlaylistRenamer;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Click handler for the playlist confirmation dialog. The constructor used sets the mode: mode 0
 * acts on the intro activity and mode 1 on a M3uPlaylistImportTask.
 */
public final class PlaylistConfirmClick implements View.OnClickListener {
   // 0: target is the intro activity, otherwise a M3uPlaylistImportTask
   public final int mode;
   public final boolean replaceExisting;
   public final boolean autoConnect;
   public final AlertDialog dialog;
   public final PlaylistEntity playlist;
   public final boolean reloadOnly;
   public final Object target;

   public PlaylistConfirmClick(AppIntroActivity introActivity, AlertDialog dialog, boolean replaceExisting, boolean autoConnect, PlaylistEntity playlist, boolean reloadOnly) {
      this.mode = 0;
      this.target = introActivity;
      this.dialog = dialog;
      this.replaceExisting = replaceExisting;
      this.autoConnect = autoConnect;
      this.playlist = playlist;
      this.reloadOnly = reloadOnly;
   }

   public PlaylistConfirmClick(PlaylistEntity playlist, AlertDialog dialog, M3uPlaylistImportTask task, boolean replaceExisting, boolean autoConnect, boolean reloadOnly) {
      this.mode = 1;
      this.target = task;
      this.dialog = dialog;
      this.playlist = playlist;
      this.replaceExisting = replaceExisting;
      this.autoConnect = autoConnect;
      this.reloadOnly = reloadOnly;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         AppIntroActivity activity = (AppIntroActivity)this.target;
         // The dialog is dismissed before loading, so it does not stay open over the next step.
         this.dialog.dismiss();
         activity.loadPlaylist(this.playlist.getPlaylistId(), this.playlist, this.replaceExisting, this.autoConnect, this.reloadOnly);
         break;
      }
      default: {
         M3uPlaylistImportTask task = (M3uPlaylistImportTask)this.target;
         // Uses cancel rather than dismiss, so any cancel listener set on the dialog also fires as
         // it closes.
         this.dialog.cancel();
         Context context = task.context;
         // The default name is the text_playlist_default string formatted with the playlist id,
         // and the rename runs on the task's executor, not inside this click.
         String name = context.getString(R.string.text_playlist_default, this.playlist.getPlaylistId());
         task.executor.execute(new PlaylistRenamer(task, this.playlist, name, this.replaceExisting, this.autoConnect, this.reloadOnly));
      }
      }

   }
}
