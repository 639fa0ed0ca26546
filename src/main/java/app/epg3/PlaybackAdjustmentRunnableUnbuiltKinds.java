// Kinds of PlaybackAdjustmentRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

public final class PlaybackAdjustmentRunnableUnbuiltKinds implements Runnable {
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ float f$2;
    public final /* synthetic */ int switching_field;

    public /* synthetic */ PlaybackAdjustmentRunnableUnbuiltKinds(Object obj, Object obj2, float f, int i) {
        this.switching_field = i;
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = f;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                EpgFragment fragment = (EpgFragment) this.f$0;
                PlayerOverlayViews state = (PlayerOverlayViews) this.f$1;
                float scale = this.f$2;
                fragment.applyOverlayScale(state, scale);
                return;
        }
    }
}
