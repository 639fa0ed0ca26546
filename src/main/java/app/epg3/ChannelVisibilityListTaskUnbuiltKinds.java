// Kinds of ChannelVisibilityListTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityListTaskUnbuiltKinds implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityListTaskUnbuiltKinds(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.mode = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 2:
                ChannelVisibilityListFragment fragment3 = this.fragment;
                // A refresh needs an attached fragment with a view and no session from hasSession.
                if (fragment3.isAdded() && fragment3.getView() != null && !fragment3.hasSession()) {
                    fragment3.refreshList();
                    return;
                }
                return;
        }
    }
}
