package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Reports a finished loading step for films or series, passing the count as both progress and
 * total.
 */
public final class IntroNavTask implements Runnable {
    public final IntroPlaylistImportTask owner;
    public final int kind;

    public IntroNavTask(IntroPlaylistImportTask importTask, int n) {
        this.kind = n;
        this.owner = importTask;
    }

    @Override
    public final void run() {
        // Kind 0 reports series, any other kind films. The total is floored at zero and the step
        // is always marked done.
        switch (this.kind) {
            default: {
                AppIntroActivity.updateLoadingModal(this.owner.activity, "films", this.owner.filmCount, Math.max(0, this.owner.filmCount), true);
                return;
            }
            case 0: 
        }
        AppIntroActivity.updateLoadingModal(this.owner.activity, "series", this.owner.serieCount, Math.max(0, this.owner.serieCount), true);
    }
}
