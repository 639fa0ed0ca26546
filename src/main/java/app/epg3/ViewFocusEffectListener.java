/*
 * Applies one focus effect, chosen by kind, when a view gains or loses focus: scaling, background
 * and elevation changes, time-bar colours, the selected state or a posted action. Kinds 0, 1, 4,
 * 6, 7 and 11 have no effect; 6 and 7 break out of the switch, which ends the method just as a
 * return would.
 */
package app.epg3;

import android.view.View;

import com.albevo.wavetvplayer.R;

import app.callbacks.ViewActionRunnable;
import app.player.controls.PlayerControlsTheme;

public final  class ViewFocusEffectListener implements View.OnFocusChangeListener {
    public final int kind;

    public  ViewFocusEffectListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (this.kind){
            case 0:
                return;
            case 1:
                return;
            case 2:
                PlayerControlsTheme.applyTimeBarFocusColor(view, hasFocus);
                return;
            case 3:
                // Kind 3 scales to 108% in 150 ms on focus and back to full size in 100 ms.
                if (hasFocus) {
                    view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
                return;
            case 4:
                return;
            case 5:
                view.setSelected(hasFocus);
                return;
            case 6:
                break;
            case 7:
                break;
            case 8:
                PlayerControlsTheme.applyTimeBarFocusColor(view, hasFocus);
                return;

            case 9:
                // Kind 9 scales to 110% over 200 ms and pairs the focus border with a higher
                // elevation, 8 instead of 4.
                float f = hasFocus ? 1.1f : 1.0f;
                view.animate().scaleX(f).scaleY(f).setDuration(200).start();

                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.focus_border);
                    view.setElevation(8f);
                } else {
                    view.setBackgroundResource(0);
                    view.setElevation(4f);
                }
                return;
            case 10:
                // Kind 10 cancels any running animation before scaling to 104% in 160 ms on focus,
                // or back to full size in 120 ms.
                view.animate().cancel();
                view.animate().scaleX(hasFocus ? 1.04f : 1f).scaleY(hasFocus ? 1.04f : 1f)
                        .setDuration(hasFocus ? 160 : 120).start();
                return;
            case 11:
                return;

            case 12:
                if (hasFocus) {
                    // The posted action runs only on focus gain, later on the view's message queue
                    // rather than inside this callback.
                    view.post(new ViewActionRunnable(view, 21));
                }
                return;

            default:
                // Unlisted kinds behave like kind 5 and mirror focus into the view's selected
                // state.
                view.setSelected(hasFocus);
                return;
        }
    }
}
