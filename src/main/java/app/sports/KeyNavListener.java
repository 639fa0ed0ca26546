package app.sports;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wavetvplayer.R;

import app.epg3.GroupRailViewHolder;
import app.epg3.VodGroupAdapter;

/**
 * D-pad key listener shared by several screens. {@link #mode} selects the screen:
 * 0 = focus row, 1 = text view row, 2 = M3U loading tabs, any other = films group rail.
 */
public final class KeyNavListener implements View.OnKeyListener {
    /**
     * The branch chosen here casts owner to a different type in each case. Mode and owner type
     * must agree, or onKey throws ClassCastException.
     */
    public final int mode;
    public final Object owner;
    /**
     * This is the index of the listened view within its row, used for the edge checks.
     */
    public final int position;

    public KeyNavListener(Object owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the framework's own focus search does not run.
        // Returning false lets it move focus normally.
        switch (mode) {
            case 2: {
                M3ULoadingActivity activity = (M3ULoadingActivity) owner;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Tab 0 jumps to the load button only while the QR fragment exists. Without it,
                    // it falls into the else branch, matches neither 1 nor 2, and returns false.
                    if (position == 0 && activity.qrConnectionFragment != null) {
                        View loadButton = (Button) activity.findViewById(R.id.btnLoad);
                        // If the layout has no load button, the key is not consumed.
                        if (loadButton != null) {
                            loadButton.requestFocus();
                            return true;
                        }
                    } else {
                        if (position == 1) {
                            IdFragment fragment = activity.idFragment;
                            if (fragment != null) {
                                fragment.requestUrlFocus();
                                return true;
                            }
                        }
                        if (position == 2) {
                            DirectUrlFragment fragment = activity.directUrlFragment;
                            if (fragment != null) {
                                fragment.requestUrlFocus();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            default: return false; // kinds nothing builds
        }
    }
}
