package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * A films-screen step run on the UI thread. Kind 12: the group menu's lock entry was left without
 * a change (its PIN dialog cancelled, or no parental PIN to check): the screen gets its focus back.
 */
public final class FilmsUiTask implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsUiTask(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                activity.restoreFocus();
                return;
            default:
                throw new IllegalStateException("No recovered films step for kind " + kind);
        }
    }
}
