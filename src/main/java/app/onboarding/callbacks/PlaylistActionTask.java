package app.onboarding.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

public final class PlaylistActionTask implements Runnable {
    public final int kind;
    public final AppIntroActivity activity;
    public final PlaylistEntity entity;

    public PlaylistActionTask(AppIntroActivity appIntroActivity, PlaylistEntity playlistEntity, int n) {
        this.kind = n;
        this.activity = appIntroActivity;
        this.entity = playlistEntity;
    }

    @Override
    public final void run() {
        int n = this.kind;
        AppIntroActivity appIntroActivity = this.activity;
        PlaylistEntity playlistEntity = this.entity;
        switch (n) {
            default: {
                // The flag is read when the task runs, not when it is created, so a cancel
                // requested in between is reflected in the result.
                boolean bl = appIntroActivity.isCancelled.get();
                String string = appIntroActivity.getString(R.string.stalker_error_connection);
                appIntroActivity.handleImportResult(false, bl, playlistEntity, false, string);
                return;
            }
            case 0: 
        }
        appIntroActivity.handleImportResult(true, false, playlistEntity, true, null);
    }
}
