/*
 * Renames a playlist and saves it on the calling thread, then queues a DismissAndOpenTask on the
 * UI thread with the dialog and three flags. The save finishes before the UI step is queued, so
 * that step works with the stored entity. If the save throws, run() ends and no UI step is queued.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

public final class PlaylistSaveTask implements Runnable {
    public final AppIntroActivity activity;
    public final PlaylistEntity playlist;
    public final String name;
    public final AlertDialog dialog;
    public final boolean isNew;
    public final boolean isSilent;
    public final boolean notify;

    public PlaylistSaveTask(
            AppIntroActivity activity,
            PlaylistEntity playlist,
            String name,
            AlertDialog dialog,
            boolean isNew,
            boolean isSilent,
            boolean notify
    ) {
        this.activity = activity;
        this.playlist = playlist;
        this.name = name;
        this.dialog = dialog;
        this.isNew = isNew;
        this.isSilent = isSilent;
        this.notify = notify;
    }

    @Override
    public final void run() {
        Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
        final AppIntroActivity appIntroActivity = this.activity;
        final PlaylistEntity playlistEntity =  this.playlist;
        // Mutates the passed entity in place, so the caller's object and the one given to
        // DismissAndOpenTask both carry the new name.
        playlistEntity.setName(name);
        appIntroActivity
                .database
                .playlistDao()
                .savePlaylist(playlistEntity);
        appIntroActivity
                .runOnUiThread(
                        new DismissAndOpenTask(
                                appIntroActivity,
                                dialog,
                                isNew,
                                isSilent,
                                playlistEntity,
                                notify
                        )
                );
    }
}
