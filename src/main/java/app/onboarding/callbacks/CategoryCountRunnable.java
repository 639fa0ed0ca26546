package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Kind 0 reports films progress and any other value reports series. Both pass count before total
 * with the flag false.
 */
final public class CategoryCountRunnable implements Runnable {
    public final IntroPlaylistImportTask host;
    public final int total;
    public final int count;
    public final int kind;

    public CategoryCountRunnable(IntroPlaylistImportTask host, int total, int count, int kind) {
        this.kind = kind; this.host = host; this.total = total; this.count = count;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AppIntroActivity.updateLoadingModal(host.activity, "films", count, total, false);
                break;
            default:
                AppIntroActivity.updateLoadingModal(host.activity, "series", count, total, false);
                break;
        }
    }
}
