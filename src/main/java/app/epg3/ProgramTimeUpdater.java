/*
 * Runs timed work for a program list adapter, with the mode picking the task. In mode 0, it keeps
 * the adapter's live program current for today's list. While the live entry is still airing, it
 * posts that entry's progress percentage through the adapter's handler. Once the entry has ended,
 * it searches for the program airing now and posts a focus move from the old index to the new one.
 * Other modes mark the adapter as focused and long-click its focused view.
 */
package app.epg3;

import android.os.Handler;
import android.view.View;

import androidx.media3.effect.ViewActionTask;
import app.callbacks.UiFocusTask;
import app.core.TimeFormatUtils;

import java.util.List;
import org.threeten.bp.format.DateTimeFormatter;

public final class ProgramTimeUpdater
        implements Runnable {
    public final int mode;
    public final ProgramListAdapter adapter;

    public ProgramTimeUpdater(ProgramListAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                ProgramListAdapter adapter = this.adapter;
                Handler handler = adapter.handler;
                // When isToday is false, nothing is updated.
                if (adapter.isToday()) {
                    int liveIndex = adapter.liveIndex;
                    // A liveIndex of -1, or one past the end of the list, skips the update
                    // entirely.
                    if (liveIndex >= 0 && liveIndex < adapter.getItemCount()) {
                        TimeWindow current = (TimeWindow) adapter.getCurrentList().get(adapter.liveIndex);
                        DateTimeFormatter clock = TimeFormatUtils.formatter;
                        long now = System.currentTimeMillis();
                        long end = current.rangeEnd;
                        // Example: an entry ending at 20:00 that is checked at 20:01 triggers the
                        // search, while a check at 19:30 posts its progress instead.
                        if (now > end) {
                            // The live program ended: look for the one airing now
                            List programs = adapter.getCurrentList();
                            // The scan starts at index 0, and the first window containing now
                            // wins. If none matches, index becomes -1, which clears liveIndex
                            // below.
                            int index = 0;
                            while (true) {
                                if (index >= programs.size()) {
                                    index = -1;
                                    break;
                                }
                                TimeWindow candidate = (TimeWindow) programs.get(index);
                                if (TimeFormatUtils.isWithin(candidate.rangeStart, candidate.rangeEnd, now)) {
                                    int previousIndex = adapter.liveIndex;
                                    // liveIndex is updated before the posted task runs, which is
                                    // why the previous index is passed to the task explicitly.
                                    adapter.liveIndex = index;
                                    handler.post(new UiFocusTask(previousIndex, index, 8, adapter));
                                    break;
                                }
                                index++;
                            }
                            if (index == -1) {
                                adapter.liveIndex = -1;
                            }
                            return;
                        }
                        // Progress is derived from the live entry's start, its end and the current
                        // time. The result is posted and not applied here.
                        int progress = TimeFormatUtils.progressPercent(current.rangeStart, end, now);
                        handler.post(new ViewActionTask(adapter, progress, 28));
                    }
                }
            }
            default -> {
                View focusedView = this.adapter.focusedView;
                // A null focusedView skips both steps. Otherwise, hasFocus is set to true before
                // the long click is performed.
                if (focusedView != null) {
                    this.adapter.hasFocus = true;
                    focusedView.performLongClick();
                }
            }
        }
    }
}
