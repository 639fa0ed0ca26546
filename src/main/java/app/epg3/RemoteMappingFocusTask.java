package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

/**
 * Posted work of the remote-mapping screen. Kinds 0, 1 and 2 move focus into the EPG, VOD and TV
 * player content after that section opens; kind 3 is the panel's section-hide callback and syncs
 * the rows.
 */
public final class RemoteMappingFocusTask implements Runnable {
    public final RemoteControlMappingFragment fragment;
    public final int kind;

    public RemoteMappingFocusTask(RemoteControlMappingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                focusContent(fragment.contentEpg);
                return;
            case 1:
                focusContent(fragment.contentVodPlayer);
                return;
            case 2:
                focusContent(fragment.contentTvPlayer);
                return;
            case 3:
                fragment.syncRows();
                return;
            default:
        }
    }

    // A ViewGroup hands the focus to its first focusable child.
    private static void focusContent(View content) {
        if (content != null && content.getVisibility() == View.VISIBLE) {
            content.requestFocus();
        }
    }
}
