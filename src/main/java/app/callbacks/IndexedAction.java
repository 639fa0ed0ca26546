package app.callbacks;

import android.view.View;

import com.albevo.wave_iptv.player.ui.PlayerFocusLabelView;

/**
 * End action chosen by kind, carrying a target, a number captured when it was made and an
 * argument. Only kind 7 is known (PreDrawListener kind 1); other kinds do nothing.
 */
public final class IndexedAction implements Runnable {
    public final Object target;
    public final int index;
    public final Object argument;
    public final int kind;

    public IndexedAction(Object target, int index, Object argument, int kind) {
        this.target = target;
        this.index = index;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                // End of the label's fade-out: the label is shown for the new anchor only while no
                // newer anchor change or hide has bumped the generation since the fade began.
                PlayerFocusLabelView view = (PlayerFocusLabelView) target;
                if (view.hideGeneration == index) {
                    view.showFor((View) argument);
                }
                return;
            }
            default:
                return;
        }
    }
}
