/*
 * Saves the name typed in the naming dialog, or a default built from the playlist id when the
 * trimmed input is empty. Mode 0 queues the work through the intro activity's runInBackground.
 * Mode 1 always dismisses the dialog itself and runs a PlaylistRenamer on the import task's
 * executor.
 */
package app.onboarding.callbacks;

import android.view.View;
import android.widget.EditText;

import app.epg3.M3uPlaylistImportTask;
import app.epg3.PlaylistRenamer;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Handles OK in the playlist naming dialog. Mode 0 targets the intro activity and mode 1 a
 * M3uPlaylistImportTask.
 */
public final class PlaylistNameClick implements View.OnClickListener {
   public final int mode;
   public final boolean autoConnect;
   public final boolean keepExisting;
   public final AlertDialog dialog;
   public final Object target;
   /**
    * Text field read when OK is pressed; its trimmed content decides between the typed name and
    * the default name.
    */
   public final EditText nameInput;
   public final PlaylistEntity playlist;
   public final boolean reloadOnly;

   public PlaylistNameClick(AppIntroActivity introActivity, EditText nameInput, PlaylistEntity playlist, AlertDialog dialog, boolean autoConnect, boolean reloadOnly, boolean keepExisting) {
      this.mode = 0;
      this.target = introActivity;
      this.nameInput = nameInput;
      this.playlist = playlist;
      this.dialog = dialog;
      this.autoConnect = autoConnect;
      this.reloadOnly = reloadOnly;
      this.keepExisting = keepExisting;
   }

   public PlaylistNameClick(M3uPlaylistImportTask task, AlertDialog dialog, EditText nameInput, PlaylistEntity playlist, boolean autoConnect, boolean reloadOnly, boolean keepExisting) {
      this.mode = 1;
      this.target = task;
      this.dialog = dialog;
      this.nameInput = nameInput;
      this.playlist = playlist;
      this.autoConnect = autoConnect;
      this.reloadOnly = reloadOnly;
      this.keepExisting = keepExisting;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         AppIntroActivity activity = (AppIntroActivity)this.target;
         String name = kotlin.collections.unsigned.CommonHelpers.trimmedText(this.nameInput);
         // An empty name falls back to a default built from the playlist id. Only the custom-name
         // task receives the dialog; the default-name path dismisses it here.
         if (!name.isEmpty()) {
            activity.runInBackground(new PlaylistSaveTask(activity, this.playlist, name, this.dialog, this.autoConnect, this.reloadOnly, this.keepExisting));
         } else {
            this.dialog.dismiss();
            // The default name is text_ma_playlist_default formatted with the playlist id, passed
            // as a Long.
            String defaultName = activity.getString(R.string.text_ma_playlist_default,
                  Long.valueOf(this.playlist.getPlaylistId()));
            activity.runInBackground(new PlaylistRenameTask(activity, this.playlist, defaultName, this.autoConnect, this.reloadOnly, this.keepExisting));
         }
         break;
      }
      default: {
         M3uPlaylistImportTask task = (M3uPlaylistImportTask)this.target;
         // Mode 1 dismisses the dialog before reading the field; the EditText object still holds
         // its text after the dialog closes.
         this.dialog.dismiss();
         // Whitespace is trimmed, so input of only spaces counts as empty and gets the same
         // default name as in mode 0.
         String typed = this.nameInput.getText().toString().trim();
         String name = typed.isEmpty()
               ? task.context.getString(R.string.text_ma_playlist_default, Long.valueOf(this.playlist.getPlaylistId())) : typed;
         // The rename runs on the task's executor with the three flags in the order autoConnect,
         // reloadOnly, keepExisting.
         task.executor.execute(new PlaylistRenamer(task, this.playlist, name, this.autoConnect, this.reloadOnly, this.keepExisting));
      }
      }

   }
}
