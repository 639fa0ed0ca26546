// EpgFragmentAction4's kind 3 body (the default branch: hide / show the popup's channel). EpgOptionsJob builds kind 0
// ("hide / show channel" row), which posts kind 3, so the kind is built by running code; but the body launches
// `new ChannelActionJob(target, snapshot2, longValue2, str, programEntry, null)`, a 6-argument shape that this tree's
// ChannelActionJob (10 parameters, variant-based, reading EpgFragment / ChannelMutationContext members and classes
// (FavoriteItem, ChannelSelection) that exist nowhere) doesn't have: another version. Set apart as it is, out of the build.
// Kind 2's body (kind2: channel ordering, posted by kind 1 from the "channel ordering" row) launches an
// app.sports.EpgCoroutine that exists nowhere in this tree; set apart as it is, with its time check.
package app.epg3;

import app.sports.EpgCoroutine;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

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

    /** Kind 2's recovered body, as it was. */
    public final Object kind2() {
        ProgramGuideSchedule programEntry = this.payload;
        String str = this.name;
        EpgFragment epgFragment = this.fragment;
                Regex regex3 = EpgFragment.REGEX;
                EpgFragment current = epgFragment;
                Long l = current.selectedTimeMs();
                // Uses the selected time, or defaultTimeMs when none is selected. A restricted
                // time only shows a toast.
                if (!current.isTimeRestricted(l != null ? l.longValue() : current.defaultTimeMs)) {
                    // Runs only with no overlay open and the guide in EPG view mode; otherwise it
                    // does nothing at all.
                    if (current.activeOverlay == null && current.viewMode == ViewMode.EPG) {
                        current.hideOverlays();
                        current.focusState.reset();
                        long longValue;
                        try {
                            // Reading the fragment clock may throw; in that case the system wall
                            // clock is used instead.
                            longValue = current.clock.millis();
                        } catch (Throwable th) {
                            longValue = System.currentTimeMillis();
                        }
                        DisplayedProgramGuideSnapshot snapshot = current.getGuideSnapshot();
                        // Reordering needs at least two channels. With zero or one, a toast is
                        // shown and nothing is launched.
                        if (snapshot.getChannels().size() <= 1) {
                            kotlin.collections.unsigned.a_2.u(current, R.string.toast_channel_reorder_unavailable, 0);
                        } else {
                            CoroutineLauncher.launch(kotlin.collections.unsigned.a_2.e(current), null, new EpgCoroutine(current, snapshot, longValue, str, programEntry, null), 3);
                        }
                    }
                } else {
                    current.showRestrictedToast();
                }
                return Unit.INSTANCE;
    }
}
