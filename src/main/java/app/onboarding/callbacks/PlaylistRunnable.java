/*
 * Captures a playlist and three flags so that a call to postDelayedResult can be run later as a
 * Runnable, for example when posted to a handler.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class PlaylistRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final boolean replaceExisting;
    public final boolean autoPlay;
    public final PlaylistEntity playlist;
    public final boolean showDialog;

    public PlaylistRunnable(AppIntroActivity appIntroActivity, boolean replaceExisting, boolean autoPlay, PlaylistEntity playlistEntity, boolean showDialog) {
        this.activity = appIntroActivity;
        this.replaceExisting = replaceExisting;
        this.autoPlay = autoPlay;
        this.playlist = playlistEntity;
        this.showDialog = showDialog;
    }

    @Override
    public final void run() {
        Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
        AppIntroActivity appIntroActivity = this.activity;
        boolean replaceExisting = this.replaceExisting;
        boolean autoPlay = this.autoPlay;
        PlaylistEntity playlistEntity = this.playlist;
        boolean showDialog = this.showDialog;
        // The playlist id is read when run() executes, not at construction, so an id assigned in
        // between is used. A null playlist throws NullPointerException here.
        appIntroActivity.postDelayedResult(playlistEntity.getPlaylistId(), playlistEntity, replaceExisting, autoPlay, showDialog);
    }
}
