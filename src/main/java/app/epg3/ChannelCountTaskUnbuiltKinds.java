// The last call of ChannelCountTask's code 0 (built by M3ULoadingActivity when no user and playlist are active): a
// warm-up on a warmupDao() that this tree's AppDatabase has not (no such DAO exists anywhere). Set apart as it is,
// out of the build; the staying code 0 runs the three count queries.
package app.epg3;

import com.albevo.wave_iptv.M3ULoadingActivity;

final class ChannelCountTaskUnbuiltKinds {
    final M3ULoadingActivity activity;

    ChannelCountTaskUnbuiltKinds(M3ULoadingActivity activity) {
        this.activity = activity;
    }

    final void warmUp() {
                activity.database.warmupDao().warmUp();
    }
}
