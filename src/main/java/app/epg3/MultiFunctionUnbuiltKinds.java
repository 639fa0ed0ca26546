// Kind 1 of MultiFunction: nothing in this tree builds it (the builders pass kinds 0, 2, 3 and 4, the last the default lookup of MyWaveFragment.loadSubtitle), and it cannot compile here (ChannelActions exists nowhere); set apart as it is, out of the build.
package app.epg3;

import java.util.function.Function;

public final class MultiFunctionUnbuiltKinds implements Function {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public MultiFunctionUnbuiltKinds(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final Object apply(Object t) {
        switch (this.kind) {
            case 1: {
                ChannelActions channelService = (ChannelActions) this.owner;
                String groupId = (String) this.arg;
                Throwable ex = (Throwable) t;
                // Removing the group's pending entry before refreshing lets the group be requested
                // again.
                channelService.pendingRequests.remove(groupId);
                channelService.refresh();
                return null;
            }
            default:
                return null;
        }
    }
}
