package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.json.JSONArray;

public final class ShowCountTask implements Runnable {
    public final int kind;
    public final IntroPlaylistImportTask owner;
    public final JSONArray array;

    public ShowCountTask(IntroPlaylistImportTask importTask, JSONArray jSONArray, int n) {
        this.kind = n;
        this.owner = importTask;
        this.array = jSONArray;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // The total is the larger of the array length and the stored count, so it never
                // falls below progress. With 120 entries and 118 stored, the modal shows 118 of
                // 120.
                AppIntroActivity.updateLoadingModal(this.owner.activity, "films", this.owner.filmCount, Math.max(this.array.length(), this.owner.filmCount), true);
                return;
            }
            case 0: 
        }
        AppIntroActivity.updateLoadingModal(this.owner.activity, "series", this.owner.serieCount, Math.max(this.array.length(), this.owner.serieCount), true);
    }
}
