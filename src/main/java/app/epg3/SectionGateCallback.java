package app.epg3;

import android.view.View;

import app.core.MenuCallback;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wavetvplayer.R;

/**
 * What a premium section gate does once it has answered; kind selects the section:
 * <ul>
 * <li>23: the live-TV side menu's My Wave TV and Sports entries (first the EpgFragment, second
 * the clicked entry). Access opens the My Wave panel, on its sports content for the Sports
 * entry.</li>
 * <li>24: a long press on a films group list item (first the FilmsActivity, second the
 * GroupRow). What the gate opens is not known; both answers do nothing.</li>
 * <li>25: the films screen's favorites entry (first the FilmsActivity, second the clicked
 * entry). Access shows the favorites.</li>
 * </ul>
 * A refusal hands the focus back to the clicked entry.
 */
public final class SectionGateCallback implements MenuCallback {

    public final Object first;
    public final Object second;
    public final int kind;

    public SectionGateCallback(Object first, Object second, int kind) {
        this(first, second, false, kind);
    }

    /** The flag is not read by any kind. */
    public SectionGateCallback(Object first, Object second, boolean flag, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onActionComplete() {
        switch (kind) {
            case 23: {
                EpgFragment fragment = (EpgFragment) first;
                View view = (View) second;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.showMyWavePanel(true);
                if (view != null && view.getId() == R.id.menuSportsClickable) {
                    TvMyWaveFragment panel = fragment.getTvMyWaveFragment();
                    if (panel != null) {
                        panel.showSportsContent(true, false);
                    }
                }
                return;
            }
            case 25: {
                FilmsActivity activity = (FilmsActivity) first;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.contentPanel = (View) second;
                activity.showFavorites();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onCancel2() {
        switch (kind) {
            case 23:
            case 25: {
                View view = (View) second;
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            default:
                return;
        }
    }
}
