/*
 * Runs one of two delayed program-guide steps after focus lands on a channel: action 0 starts a
 * focus preview, and any other action switches a playing preview to fullscreen. Each run first
 * asks the fragment whether focus is still on the same channel and start time. It clears its
 * fragment slot (focusPreviewTask or autoFullscreenTask) when it gives up or goes ahead. While
 * RestoreRateLimiter.computeDelay returns a positive wait, the task in that slot is posted again
 * on the fragment's handler for that long. The preview itself runs in an EpgCoroutine on the view
 * lifecycle scope.
 */
package app.epg3;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.core.RestoreRateLimiter;
import app.core.StringUtils;
import app.sports.EpgCoroutine;
import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import coroutines.CoroutineLauncher;

public final class EpgRunnable implements Runnable {
    public final int action;
    public final EpgFragment fragment;
    public final String channelId;
    /**
     * Start time and channel identify the focused entry; every run compares both with the
     * fragment's current focus.
     */
    public final long startTime;
    /**
     * Passed to RestoreRateLimiter.computeDelay on each run to get the wait that is still left.
     */
    public final long delayMillis;
    public final ProgramGuideSchedule program;

    public EpgRunnable(EpgFragment epgFragment, String str, long j, long j2, ProgramGuideSchedule programGuideSchedule, int i) {
        this.action = i;
        this.fragment = epgFragment;
        this.channelId = str;
        this.startTime = j;
        this.delayMillis = j2;
        this.program = programGuideSchedule;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        long j = this.delayMillis;
        switch (i) {
            case 0: {
                Regex regex = EpgFragment.DEFAULT_REGEX;
                EpgFragment epgFragment = this.fragment;
                long j2 = this.startTime;
                String str = this.channelId;
                // Focus has moved, so the preview is dropped and the slot is freed for a later
                // task.
                if (!epgFragment.isFocusStillOn(j2, str)) {
                    epgFragment.focusPreviewTask = null;
                    return;
                }
                long computeDelay = RestoreRateLimiter.computeDelay(j);
                ProgramGuideSchedule programGuideSchedule = this.program;
                // A positive wait reposts whatever task the fragment holds, not necessarily this
                // instance; if the slot was cleared in the meantime, nothing is reposted and the
                // chain stops.
                if (computeDelay > 0) {
                    EpgRunnable epgRunnable = epgFragment.focusPreviewTask;
                    if (epgRunnable != null) {
                        epgFragment.handler.postDelayed(epgRunnable, computeDelay);
                    }
                    return;
                }
                epgFragment.focusPreviewTask = null;
                // With no view lifecycle owner (no view yet, or the view is destroyed) no job is
                // launched, though the slot has already been cleared.
                LifecycleOwner owner = epgFragment.getViewLifecycleOwnerLiveData().getValue();
                if (owner != null) {
                    epgFragment.focusPreviewJob = CoroutineLauncher.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(owner), null, new EpgCoroutine(epgFragment, programGuideSchedule, str, j2, null), 3);
                }
                return;
            }
            default: {
                Regex regex2 = EpgFragment.DEFAULT_REGEX;
                EpgFragment epgFragment2 = this.fragment;
                Context context = epgFragment2.getContext();
                // Auto fullscreen stops early if the setting is off, the fragment has no context,
                // focus has moved, or this channel's preview is not playing.
                if (context == null || !StringUtils.isFocusPreviewAutoFullscreen(context)) {
                    epgFragment2.autoFullscreenTask = null;
                    return;
                }
                long j3 = this.startTime;
                String channelId = this.channelId;
                if (!epgFragment2.isFocusStillOn(j3, channelId) || !epgFragment2.isPreviewPlaying(channelId)) {
                    epgFragment2.autoFullscreenTask = null;
                    return;
                }
                long computeDelay2 = RestoreRateLimiter.computeDelay(j);
                if (computeDelay2 > 0) {
                    EpgRunnable epgRunnable2 = epgFragment2.autoFullscreenTask;
                    if (epgRunnable2 != null) {
                        epgFragment2.handler.postDelayed(epgRunnable2, computeDelay2);
                    }
                    return;
                }
                epgFragment2.autoFullscreenTask = null;
                ProgramGuideSchedule program = this.program;
                // Prefers the stream already previewing, else the program's own URL
                String str2 = epgFragment2.previewStreamUrl;
                // For example, previewStreamUrl null and videoUrl blank leaves str3 null, so the
                // method returns without going fullscreen.
                if (str2 == null || StringsKt.isBlank(str2)) {
                    String str3 = null;
                    if (!StringsKt.isBlank(program.videoUrl)) {
                        str3 = program.videoUrl;
                    }
                    if (str3 == null) {
                        return;
                    }
                    str2 = str3;
                }
                epgFragment2.setAutoFullscreen(true);
                EpgFragment.startPlayback(epgFragment2, program, str2, false, null, null, null, 124);
                return;
            }
        }
    }
}
