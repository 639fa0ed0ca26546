/*
 * Runnable that tells the FilmsActivity grid adapter the item at a given position changed, passing
 * a Bundle as the change payload. Both mode values make the same call.
 */
package app.epg3;

import android.os.Bundle;

import com.albevo.wave_iptv.FilmsActivity;

public final class NotifyItemChangedTask implements Runnable {

    public final int mode;
    public final FilmsActivity activity;
    public final int position;
    public final Bundle payload;

    public NotifyItemChangedTask(FilmsActivity filmsActivity, int position, Bundle bundle, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.position = position;
        this.payload = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The Bundle reaches the adapter's payload-aware bind, which can update part of
                // the row instead of rebinding it in full.
                this.activity.gridAdapter2.notifyItemChanged(this.position, this.payload);
                return;
            default:
                this.activity.gridAdapter2.notifyItemChanged(this.position, this.payload);
                return;
        }
    }
}
