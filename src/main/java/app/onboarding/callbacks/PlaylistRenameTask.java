package app.onboarding.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.epg3.M3uPlaylistImportTask;

/**
 * Runnable with two modes. Mode 0, from the activity constructor, renames the playlist in the
 * database and then continues on the UI thread. Mode 1, from the dialog constructor, dismisses the
 * dialog and opens the rename dialog. value holds a String in mode 0 and a M3uPlaylistImportTask in
 * mode 1.
 */
public final class PlaylistRenameTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object value;
    public final PlaylistEntity p;
    public final boolean replace;
    public final boolean notify;
    public final boolean reload;

    public PlaylistRenameTask(PlaylistEntity playlistEntity, androidx.appcompat.app.AlertDialog dialog, M3uPlaylistImportTask playlistLoadTask, boolean replace, boolean notify, boolean reload) {
        this.mode = 1;
        this.target = dialog;
        this.value = playlistLoadTask;
        this.p = playlistEntity;
        this.replace = replace;
        this.notify = notify;
        this.reload = reload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                AppIntroActivity appIntroActivity = (AppIntroActivity) this.target;
                PlaylistEntity playlistEntity = this.p;
                String str = (String) this.value;
                // The entity is changed before the update, so the same instance handed to
                // PlaylistRunnable already carries the new name.
                playlistEntity.setName(str);
                appIntroActivity.database.playlistDao().savePlaylist(playlistEntity);
                appIntroActivity.runOnUiThread(new PlaylistRunnable(appIntroActivity, this.replace, this.notify, playlistEntity, this.reload));
                return;
            default:
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.target;
                M3uPlaylistImportTask playlistLoadTask = (M3uPlaylistImportTask) this.value;
                dialog.dismiss();
                playlistLoadTask.showRenameDialog(this.p, this.replace, this.notify, this.reload);
                return;
        }
    }

    public PlaylistRenameTask(AppIntroActivity appIntroActivity, PlaylistEntity playlistEntity, String value, boolean replace, boolean notify, boolean reload) {
        this.mode = 0;
        this.target = appIntroActivity;
        this.p = playlistEntity;
        this.value = value;
        this.replace = replace;
        this.notify = notify;
        this.reload = reload;
    }
}
