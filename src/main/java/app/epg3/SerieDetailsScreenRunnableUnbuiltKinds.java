// Kinds of SerieDetailsScreenRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

public final class SerieDetailsScreenRunnableUnbuiltKinds implements Runnable {
    public final int action;
    public final SerieDetailsActivity activity;

    public SerieDetailsScreenRunnableUnbuiltKinds(SerieDetailsActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SerieDetailsActivity activity = this.activity;
        switch (i) {
            case 9:
                View view = activity.overlayView;
                if (view != null) {
                    // 8 is View.GONE. The translation is reset to 0 so the overlay starts from its
                    // resting position when shown again.
                    view.setVisibility(8);
                    activity.overlayView.setTranslationY(0.0f);
                    return;
                }
                return;
        }
    }
}
