package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class ContentNavTask implements Runnable {
    public final int kind;
    public final IntroPlaylistImportTask owner;
    public final int index;
    public final int total;
    public final int position;

    public ContentNavTask(IntroPlaylistImportTask importTask, int n, int n2, int n3, int n4) {
        this.kind = n4;
        this.owner = importTask;
        this.index = n;
        this.total = n2;
        this.position = n3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // With total 10, position 9 gives true and position 8 gives false.
                AppIntroActivity.updateLoadingModal(this.owner.activity, "films", this.index, this.total, this.position == this.total - 1);
                return;
            }
            case 1: {
                AppIntroActivity.updateLoadingModal(this.owner.activity, "series", this.index, this.total, this.position == this.total - 1);
                return;
            }
            case 0: 
        }
        AppIntroActivity.updateLoadingModal(this.owner.activity, "live", this.index, this.total, this.position == this.total - 1);
    }
}
