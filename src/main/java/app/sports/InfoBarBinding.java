package app.sports;

import android.view.View;

import com.albevo.wavetvplayer.R;

/**
 * The views of the player's info bar (PlayerOverlayViews.infoBar): channel title, time, logo, the channel's
 * programme list and the channel list. bind gives null when there is no info bar.
 */
public final class InfoBarBinding {
    public final View root;
    public final View titleView;
    public final View timeView;
    public final View logoView;
    public final View programList;
    public final View channelList;

    public InfoBarBinding(View root) {
        this.root = root;
        titleView = root.findViewById(R.id.infoBarTitle);
        timeView = root.findViewById(R.id.infoBarTime);
        logoView = root.findViewById(R.id.infoBarLogo);
        programList = root.findViewById(R.id.infoBarProgramList);
        channelList = root.findViewById(R.id.infoBarChannelList);
    }

    public static InfoBarBinding bind(View root) {
        return root != null ? new InfoBarBinding(root) : null;
    }
}
