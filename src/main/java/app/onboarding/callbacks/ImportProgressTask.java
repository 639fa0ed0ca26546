package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Reports the progress of a paged film (kind 0) or series (any other kind) import after each page
 * that StreamImportCallback has processed. The step is not marked done here; IntroNavTask does
 * that once the whole list is in.
 */
public final class ImportProgressTask implements Runnable {
    public final IntroPlaylistImportTask owner;
    public final int total;
    public final int done;
    public final int kind;

    public ImportProgressTask(IntroPlaylistImportTask owner, int total, int done, int kind) {
        this.owner = owner;
        this.total = total;
        this.done = done;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String section = this.kind == 0 ? "films" : "series";
        AppIntroActivity.updateLoadingModal(this.owner.activity, section, Math.max(0, this.done), Math.max(0, this.total), false);
    }
}
