/*
 * Runs one of four channel-menu actions for the guide fragment, picked by kind when the object is
 * invoked as a no-argument function. Kinds 0 and 1 are the menu entries: each dismisses the popup
 * and posts a new instance with kind 3 or 2, so the real work runs in a later call. Kinds 2 and 3
 * first check that the selected time, or the fragment's default, is not restricted. They then read
 * the current time and a guide snapshot and launch a coroutine in the view lifecycle scope. Every
 * branch returns Unit.
 */
package app.epg3;

import app.sports.EpgCoroutine;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import coroutines.CoroutineLauncher;

/**
 * Keeps the fragment, channel name and schedule entry so a reposted copy can reuse them with a
 * different kind.
 */
public final class ChannelMenuAction implements Function0 {
    public final EpgFragment fragment;
    public final String name;
    public final ProgramGuideSchedule payload;
    public final int kind;

    public ChannelMenuAction(EpgFragment epgFragment, String str, ProgramGuideSchedule programEntry, int i) {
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
        // Any kind other than 0, 1 or 2 runs the default branch, and kind 3 is the value posted by
        // case 0.
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                epgFragment.dismissPopup();
                // The work runs in a later posted call, after dismissPopup, not inside this one.
                EpgFragment.postAction(epgFragment, new ChannelMenuAction(epgFragment, str, programEntry, 3));
                return Unit.INSTANCE;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                epgFragment.dismissPopup();
                // Works like kind 0, but the posted instance runs the kind 2 branch.
                EpgFragment.postAction(epgFragment, new ChannelMenuAction(epgFragment, str, programEntry, 2));
                return Unit.INSTANCE;
            case 2:
                Regex regex3 = EpgFragment.REGEX;
                EpgFragment current = epgFragment;
                Long l = current.selectedTimeMs();
                // A null selected time falls back to defaultTimeMs. A restricted time only shows a
                // toast and launches nothing.
                if (!current.isTimeRestricted(l != null ? l.longValue() : current.defaultTimeMs)) {
                    // Kind 2 also does nothing unless no overlay is active and the fragment is in
                    // EPG view mode.
                    if (current.activeOverlay == null && current.viewMode == ViewMode.EPG) {
                        current.hideOverlays();
                        current.focusState.reset();
                        long longValue;
                        // If the fragment's clock throws, the system wall clock is used so the
                        // coroutine still gets a timestamp.
                        try {
                            longValue = current.clock.millis();
                        } catch (Throwable th) {
                            longValue = System.currentTimeMillis();
                        }
                        DisplayedProgramGuideSnapshot snapshot = current.getGuideSnapshot();
                        // With zero or one channel in the snapshot, a toast is shown instead of
                        // launching the coroutine.
                        if (snapshot.getChannels().size() <= 1) {
                            kotlin.collections.unsigned.CommonHelpers.toast(current, R.string.toast_channel_reorder_unavailable, 0);
                        } else {
                            CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(current), null, new EpgCoroutine(current, snapshot, longValue, str, programEntry, null), 3);
                        }
                    }
                } else {
                    current.showRestrictedToast();
                }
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
                    // Unlike kind 2, this branch runs no overlay, view-mode or channel-count check
                    // before launching.
                    CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(target), null, new ChannelActionJob(target, snapshot2, longValue2, str, programEntry, null), 3);
                } else {
                    target.showRestrictedToast();
                }
                return Unit.INSTANCE;
        }
    }
}
