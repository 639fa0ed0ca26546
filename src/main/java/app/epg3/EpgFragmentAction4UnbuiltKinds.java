// EpgFragmentAction4's kind 3 body (the default branch: hide / show the popup's channel). EpgOptionsJob builds kind 0
// ("hide / show channel" row), which posts kind 3, so the kind is built by running code; but the body launches
// `new ChannelActionJob(target, snapshot2, longValue2, str, programEntry, null)`, a 6-argument shape that this tree's
// ChannelActionJob (10 parameters, variant-based, reading EpgFragment / ChannelMutationContext members and classes
// (FavoriteItem, ChannelSelection) that exist nowhere) doesn't have: another version. Set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.text.Regex;
import coroutines.CoroutineLauncher;

public final class EpgFragmentAction4UnbuiltKinds {
    public EpgFragment fragment;
    public String name;
    public ProgramGuideSchedule payload;

    public final Object invoke() {
        ProgramGuideSchedule programEntry = this.payload;
        String str = this.name;
        EpgFragment epgFragment = this.fragment;
                Regex regex4 = EpgFragment.REGEX;
                EpgFragment target = epgFragment;
                Long l2 = target.selectedTimeMs();
                if (!target.isTimeRestricted(l2 != null ? l2.longValue() : target.defaultTimeMs)) {
                    long longValue2;
                    try {
                        longValue2 = target.clock.millis();
                    } catch (Throwable th2) {
                        longValue2 = System.currentTimeMillis();
                    }
                    DisplayedProgramGuideSnapshot snapshot2 = target.getGuideSnapshot();
                    // Unlike kind 2, this path has no overlay, view-mode or channel-count checks
                    // before launching.
                    CoroutineLauncher.launch(kotlin.collections.unsigned.a_2.e(target), null, new ChannelActionJob(target, snapshot2, longValue2, str, programEntry, null), 3);
                } else {
                    target.showRestrictedToast();
                }
                return Unit.INSTANCE;
    }
}
