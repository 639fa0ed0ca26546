package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import java.util.List;

import kotlin.text.Regex;
import drawer.TransitionListener;

/**
 * While focus is inside, every listed row moves right to the channel-groups list. Losing focus
 * hands focus back to the channel list. Page and scroll events are ignored.
 */
public final class FocusRowListener implements TransitionListener {
    public final EpgFragment fragment;
    public final List views;

    public FocusRowListener(List list, EpgFragment epgFragment) {
        this.views = list;
        this.fragment = epgFragment;
    }

    @Override
    public final void onFocusGained(View view) {
        // getClass throws NullPointerException on a null view.
        view.getClass();
        for (View row : (List<View>) this.views) {
            row.setNextFocusRightId(R.id.recyclerViewChannelGroups);
        }
    }

    @Override
    public final void onFocusLost(View view) {
        view.getClass();
        Regex regex = EpgFragment.NAME_REGEX;
        this.fragment.restoreChannelFocus();
    }

    @Override
    public final void onPageChanged(int i) {
    }

    @Override
    public final void onScrolled(View view, float f) {
        view.getClass();
    }
}
