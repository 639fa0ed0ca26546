package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import coroutines.CoroutineLauncher;

/**
 * Deferred EPG menu action, where kind picks the step. Kinds 0 and 1 close the menu and post kinds
 * 3 and 2, which do the work later (the body of kind 2 is set apart: see its branch).
 */
public final class EpgFragmentAction4 implements Function0 {
    public final EpgFragment fragment;
    public final String name;
    public final ProgramGuideSchedule payload;
    public final int kind;

    public EpgFragmentAction4(EpgFragment epgFragment, String str, ProgramGuideSchedule programEntry, int i) {
        this.kind = i;
        this.fragment = epgFragment;
        this.name = str;
        this.payload = programEntry;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        ProgramGuideSchedule programEntry = this.payload;
        String str = this.name;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                epgFragment.dismissPopup();
                // The work runs in a later posted call, after dismissPopup, not inside this one.
                EpgFragment.postAction(epgFragment, new EpgFragmentAction4(epgFragment, str, programEntry, 3));
                return Unit.INSTANCE;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                epgFragment.dismissPopup();
                EpgFragment.postAction(epgFragment, new EpgFragmentAction4(epgFragment, str, programEntry, 2));
                return Unit.INSTANCE;
            case 2:
                // Kind 2 (channel ordering, posted by kind 1 from the options popup) is built, but its
                // recovered body launches an app.sports.EpgCoroutine that exists nowhere in this tree (the
                // guide's reorder start; nothing sets EpgFragment.reorderState). That body, with the time
                // check that guarded it, is set apart in EpgFragmentAction4UnbuiltKinds.kind2; here the popup
                // only closes (kind 1).
                return Unit.INSTANCE;
            default:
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
}
