package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

/**
 * Click on a row of the remote-control mapping screen: opens the choice dialog of that row's
 * section. kind picks the section and the holder type: 9 player (VOD) row, 10 EPG row, 11 TV
 * player row, 12 gesture row.
 */
public final class RowClickListener implements View.OnClickListener {
    public final RemoteControlMappingFragment fragment;
    public final Object holder;
    public final int kind;

    public RowClickListener(RemoteControlMappingFragment fragment, Object holder, int kind) {
        this.fragment = fragment;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 9:
                fragment.showVodChoiceDialog((RowHolder) holder);
                return;
            case 10:
                fragment.showEpgChoiceDialog((RowBinder) holder);
                return;
            case 11:
                fragment.showTvChoiceDialog((ChannelInfoHolder) holder);
                return;
            case 12:
                fragment.showGestureChoiceDialog((MenuRowHolder) holder);
                return;
            default:
                // No other kind is built: nothing to do.
                return;
        }
    }
}
