// Kinds of PlaybackAdjustmentRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

public final class PlaybackAdjustmentRunnableUnbuiltKinds implements Runnable {
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object argument;
    public final /* synthetic */ float amount;
    public final /* synthetic */ int kind;

    public /* synthetic */ PlaybackAdjustmentRunnableUnbuiltKinds(Object obj, Object obj2, float f, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
        this.amount = f;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EpgFragment fragment = (EpgFragment) this.target;
                PlayerOverlayViews state = (PlayerOverlayViews) this.argument;
                float scale = this.amount;
                fragment.applyOverlayScale(state, scale);
                return;
        }
    }
}
