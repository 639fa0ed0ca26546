// EpgFragmentAction4's kind 2 (channel ordering), reached: EpgOptionsJob builds kind 1 (the options popup's "channel
// ordering" row, shown for the favourites group or a custom group with two visible channels: loadEntryContext), which
// posts kind 2. It stays out, as it is, because it launches an app.sports.EpgCoroutine (the guide's reorder mode) that
// no file holds, over reorder state (EpgChannelReorderState, ChannelOrderSaveCoroutine, EpgFocusListener2, all out of
// the build) of another version of the screen.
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
