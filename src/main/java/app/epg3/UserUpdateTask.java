/*
 * Looks up the user by id in the activity's database, writes the new name and avatar back through
 * the DAO, and then hands control to the UI thread. When the user is found, a PlaylistRenameTask
 * continues with the playlist, the dialog, the import task and the three replace flags. When no
 * user is found, a LoadingUiAction receives the dialog and import task instead.
 */
package app.epg3;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.onboarding.callbacks.PlaylistRenameTask;
import androidx.appcompat.app.AlertDialog;


/**
 * Runnable for M3ULoadingActivity that stores the user's name and avatar,
 * then continues on the UI thread.
 */
public final class UserUpdateTask implements Runnable {
    public final long userId;
    public final String name;
    public final String avatar;
    public final AlertDialog callback;
    public final M3uPlaylistImportTask loader;
    public final PlaylistEntity playlist;
    public final boolean replaceChannels;
    public final boolean replaceEpg;
    public final boolean replaceVod;

    public final M3ULoadingActivity activity;

    public UserUpdateTask(M3ULoadingActivity activity, long userId, String name, String avatar,
                   AlertDialog callback, M3uPlaylistImportTask loader,
                   PlaylistEntity playlist, boolean replaceChannels, boolean replaceEpg, boolean replaceVod) {
        this.activity       = activity;
        this.userId         = userId;
        this.name           = name;
        this.avatar         = avatar;
        this.callback       = callback;
        this.loader         = loader;
        this.playlist       = playlist;
        this.replaceChannels = replaceChannels;
        this.replaceEpg     = replaceEpg;
        this.replaceVod     = replaceVod;
    }

    @Override
    public final void run() {
        M3ULoadingActivity activity = this.activity;
        // The DAO read and update run on whatever thread executes this task. Only the follow-up is
        // moved with runOnUiThread.
        UserEntity user = activity.database.userDao().findById(this.userId);
        AlertDialog callback = this.callback;
        M3uPlaylistImportTask loader = this.loader;
        if (user != null) {
            user.setName(this.name);
            user.setAvatar(this.avatar);

            // The update is issued before the UI task is queued, so PlaylistRenameTask runs after
            // the stored user has changed.
            activity.database.userDao().updateUser(user);

            activity.runOnUiThread(new PlaylistRenameTask(this.playlist, callback, loader,
                    this.replaceChannels, this.replaceEpg, this.replaceVod));
        } else {
            activity.runOnUiThread(new LoadingUiAction(activity, callback, loader, 16));
        }
    }
}
