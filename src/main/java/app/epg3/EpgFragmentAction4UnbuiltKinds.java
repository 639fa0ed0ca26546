// EpgFragmentAction4's kinds 3 (hide / show the popup's channel) and 2 (channel ordering). Both are reached: EpgOptionsJob
// builds kinds 0 and 1 (the options popup's "hide / show channel" and "channel ordering" rows, shown when the guide shows
// the favourites group or a custom group: loadEntryContext), which post kinds 3 and 2. They stay out, as they are, because:
// - both bodies are guarded by EpgFragment.isTimeRestricted(selectedTimeMs() or defaultTimeMs) / showRestrictedToast(),
//   named by no other line, string or class of the tree: what the restriction is can't be worked out, and a guard moves
//   unchanged, so it is not written from nothing;
// - kind 3 launches `new ChannelActionJob(target, snapshot, timeMs, channelId, programEntry, null)`; this tree's
//   ChannelActionJob (epg3-a, excluded, 59 errors) is another version (10 parameters, variant-based, FavoriteItem /
//   ChannelSelection / findProgramEntry that exist nowhere);
// - kind 2 launches an app.sports.EpgCoroutine (the guide's reorder mode) that no file holds, over reorder state
//   (favourites reorder overlay, MultiActionClickListener2UnbuiltKinds) of another version of the screen.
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
