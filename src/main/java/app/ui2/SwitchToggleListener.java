/*
 * Row click handler that flips the given switch. All three modes end in the same sw.toggle() call,
 * which also fires the switch's checked-change listener when one is set.
 */
package app.ui2;

import android.view.View;
import android.widget.Switch;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import kotlin.text.Regex;

/** Toggles the switch when its row is clicked. */
public final class SwitchToggleListener implements View.OnClickListener {
    public final int mode;
    public final Switch sw;
    public SwitchToggleListener(Switch sw, int mode) { this.sw = sw; this.mode = mode; }
    @Override public final void onClick(View v) {
        switch (mode) {
            case 0: sw.toggle(); break;
            case 1: Regex regex = EpgFragment.Ge; sw.toggle(); break;
            default: ExecutorService executorService2 = VideoPlayerActivity.G4; sw.toggle(); break;
        }
    }
}
