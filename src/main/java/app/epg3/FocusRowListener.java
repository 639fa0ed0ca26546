package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import java.util.List;

import kotlin.text.Regex;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * While the drawer is open, every listed row moves right to the channel-groups list. Closing it
 * hands focus back to the channel list. State changes and slides are ignored.
 */
public final class FocusRowListener implements DrawerLayout.DrawerListener {
    public final EpgFragment fragment;
    public final List views;

    public FocusRowListener(List list, EpgFragment epgFragment) {
        this.views = list;
        this.fragment = epgFragment;
    }

    @Override
    public final void onDrawerOpened(View view) {
        // getClass throws NullPointerException on a null view.
        view.getClass();
        for (View row : (List<View>) this.views) {
            row.setNextFocusRightId(R.id.recyclerViewChannelGroups);
        }
    }

    @Override
    public final void onDrawerClosed(View view) {
        view.getClass();
        Regex regex = EpgFragment.NAME_REGEX;
        this.fragment.restoreChannelFocus();
    }

    @Override
    public final void onDrawerStateChanged(int i) {
    }

    @Override
    public final void onDrawerSlide(View view, float f) {
        view.getClass();
    }
}
