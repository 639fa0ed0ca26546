// Kinds of PreferencesUpdater2 that nothing in this tree builds (every caller passes mode 0 to 4) and that cannot compile here; set apart as they are, out of the build.
package app.epg3;

import android.widget.TextView;
import app.core.StringUtils;
import app.core.SyncPayload;
import app.onboarding.callbacks.TextSetTask;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PreferencesUpdater2UnbuiltKinds implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView textView;

    public PreferencesUpdater2UnbuiltKinds(PreferencesFragment preferencesFragment, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                this.fragment.refreshLabel(this.textView);
                return;
        }
    }
}
