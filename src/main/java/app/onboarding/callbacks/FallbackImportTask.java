package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.json.JSONArray;

/**
 * Reports a loading step that finished through the full-list fallback of CacheLoadRunnable. Kind 1
 * reports series, any other kind films; the total is the length of the list that was imported and
 * the progress is the owner's count for that step.
 */
public final class FallbackImportTask implements Runnable {
    public final IntroPlaylistImportTask owner;
    public final JSONArray items;
    public final int kind;

    public FallbackImportTask(IntroPlaylistImportTask owner, JSONArray items, int kind) {
        this.owner = owner;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int total = this.items != null ? this.items.length() : 0;
        if (this.kind == 1) {
            AppIntroActivity.updateLoadingModal(this.owner.activity, "series", Math.max(0, this.owner.serieCount), total, true);
        } else {
            AppIntroActivity.updateLoadingModal(this.owner.activity, "films", Math.max(0, this.owner.filmCount), total, true);
        }
    }
}
