// The guide load that EPGGuideActivity.onCreate starts, which cannot compile here: EpgGuideLoadTask builds a class ChannelGroupLoader that exists nowhere (app/epg3/ChannelGroupLoader.kt holds only a function loadChannelGroups, which itself needs app.sports.EpgCoroutine and ChannelEpgRepository.withOneRetry, both missing); set apart as it is (only the line that moved, and its import), out of the build.
// Nothing starts EPGGuideActivity (the manifest declares it exported=false, and no intent, class literal or name in the tree starts it), so onCreate never runs; running code only reads its static timelineStart (PreviewAdapter, MultiTypeAdapter) and casts to it (SwitchingFocusListener, ActionClickListener). EpgGuideLoadTask and ChannelGroupLoader.kt stay whole, as recovered, and out of the build.
package com.albevo.wave_iptv;

import app.epg3.EpgGuideLoadTask;

final class EPGGuideActivityUnbuiltKinds {
    // At the end of EPGGuideActivity.onCreate(Bundle), after the timeline adapter is set; `this` there
    // is the activity.
    void startGuideLoad() {
        new EpgGuideLoadTask(this).execute(new Void[]{});
    }
}
