package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import io.reactivex.functions.Consumer;
import trakt.sync.ThrowingRunnable;

/**
 * The two ends of the intro's last step for a remote playlist (PlaylistImportTask mode 0): kind 2
 * is the work run on the background scheduler, which opens the main interface as a local source
 * does at once; any other kind (3) takes that work's failure on the main thread and shows its
 * message on the intro screen.
 */
public final class IntroAction implements ThrowingRunnable, Consumer<Throwable> {
    public final AppIntroActivity activity;
    public final int kind;

    public IntroAction(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** Kind 2: opens the main interface (the summary first when films were imported). */
    @Override
    public void run() {
        activity.openMainInterface();
    }

    /** Kind 3: the failure of kind 2, shown as the intro screen's message. */
    @Override
    public void accept(Throwable error) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String message = error != null ? error.getMessage() : null;
        activity.showError(message != null ? message : String.valueOf(error));
    }
}
