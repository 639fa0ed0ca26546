/*
 * Each constructor fixes the mode: the DebouncedSearch constructor sets 0, the
 * ProgramGuideFragment constructor sets 1. owner and payload are typed Object and cast back in run
 * according to that mode, so a mode never meets the other mode's types. In mode 0, resolve runs on
 * whatever thread executes the task, and every outcome is posted to the main handler together with
 * the token. Mode 1 checks that the request is still current, scrolls by the difference from the
 * current offset, and for non-smooth scrolls then lines each visible grid row up with the
 * timeline.
 */
package app.epg3;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.film.PageResult;

import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.ProgramGuideTimelineRow;
import com.albevo.wavetvplayer.R;

/**
 * Runnable with two jobs chosen by mode. Mode 0 fetches one page for a DebouncedSearch and posts the
 * result back through the loader's main handler. Any other mode moves the program guide's timeline
 * row to a target scroll offset.
 */
public final class SearchPageOrTimelineScrollTask implements Runnable {
    /**
     * In mode 0 the token is only passed on to the result runnables; in mode 1 it must equal the
     * fragment's updateCounter or the scroll is skipped.
     */
    public final long token;
    public final Object owner;
    /**
     * Mode 0: page start passed to resolve; mode 1: target timeline scroll offset in pixels.
     */
    public final int offset;
    public final int mode;
    public final Object payload;
    public final boolean smooth;

    public SearchPageOrTimelineScrollTask(final long token, final ProgramGuideFragment owner, final ProgramGuideTimelineRow payload, final int offset, final boolean smooth) {
        this.mode = 1;
        this.token = token;
        this.owner = owner;
        this.payload = payload;
        this.offset = offset;
        this.smooth = smooth;
    }

    public SearchPageOrTimelineScrollTask(final DebouncedSearch owner, final String payload, final int offset, final long token, final boolean smooth) {
        this.mode = 0;
        this.owner = owner;
        this.payload = payload;
        this.offset = offset;
        this.token = token;
        this.smooth = smooth;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final DebouncedSearch pagingLoader = (DebouncedSearch)this.owner;
                final String query = (String)this.payload;
                final int offset = this.offset;
                final long token = this.token;
                final boolean smooth = this.smooth;
                final Handler mainHandler = pagingLoader.handler;
                try {
                    // Any Exception from resolve is reported through BackgroundTask2 with the same
                    // token and query; an Error is not caught and propagates from run.
                    final PageResult page = pagingLoader.listener.resolve(offset, pagingLoader.maxLength, query);
                    mainHandler.post((Runnable)new TaskRunnable(pagingLoader, token, query, offset, smooth, page));
                }
                catch (final Exception ex) {
                    mainHandler.post((Runnable)new BackgroundTask2(pagingLoader, token, query, smooth, 0));
                }
                return;
            }
            default: {
                final ProgramGuideFragment programGuideFragment = (ProgramGuideFragment)this.owner;
                final ProgramGuideTimelineRow programGuideTimelineRow = (ProgramGuideTimelineRow)this.payload;
                // Skipped when a newer scroll request has changed updateCounter, when the timeline
                // row was replaced, or when the fragment has no view.
                if (this.token == programGuideFragment.updateCounter && programGuideFragment.getTimeRowView() == programGuideTimelineRow && null != programGuideFragment.getView()) {
                    final boolean smooth = this.smooth;
                    if (!smooth) {
                        // An instant scroll first stops any scroll in progress, so the offset read
                        // next is settled.
                        programGuideTimelineRow.stopScroll();
                    }
                    final int currentScrollOffset = programGuideTimelineRow.getCurrentScrollOffset();
                    int delta = this.offset - currentScrollOffset;
                    // Differences of 3 px or less are ignored; for example, target 1000 with
                    // current 998 gives delta 2 and no scroll.
                    if (Math.abs(delta) > 3) {
                        // Example: a smooth delta of 250500 gives 125 chunks of 2000, leaving 500,
                        // which is sent as one last smoothScrollBy; a delta of -250500 leaves -500
                        // the same way.
                        if (Math.abs(delta) > 100000 && smooth) {
                            // Very long smooth scrolls are issued in chunks of 2000 px.
                            int step;
                            if (delta > 0) {
                                step = 2000;
                            }
                            else {
                                step = -2000;
                            }
                            final int steps = Math.abs(delta) / 2000;
                            for (int j = 0; j < steps; ++j) {
                                int stepDelta;
                                if (delta > 0) {
                                    stepDelta = step;
                                }
                                else {
                                    stepDelta = step;
                                }
                                // Layout direction 0 is left-to-right; in right-to-left layouts
                                // the sign is flipped so the same offset moves toward the same
                                // content.
                                if (programGuideTimelineRow.getLayoutDirection() == 0) {
                                    programGuideTimelineRow.smoothScrollBy(stepDelta, 0, null);
                                }
                                else {
                                    programGuideTimelineRow.smoothScrollBy(-stepDelta, 0, null);
                                }
                                delta -= stepDelta;
                            }
                            if (Math.abs(delta) > 3) {
                                if (programGuideTimelineRow.getLayoutDirection() == 0) {
                                    programGuideTimelineRow.smoothScrollBy(delta, 0, null);
                                }
                                else {
                                    programGuideTimelineRow.smoothScrollBy(-delta, 0, null);
                                }
                            }
                        }
                        else if (smooth) {
                            if (programGuideTimelineRow.getLayoutDirection() == 0) {
                                programGuideTimelineRow.smoothScrollBy(delta, 0, null);
                            }
                            else {
                                programGuideTimelineRow.smoothScrollBy(-delta, 0, null);
                            }
                        }
                        else if (programGuideTimelineRow.getLayoutDirection() == 0) {
                            programGuideTimelineRow.scrollBy(delta, 0);
                        }
                        else {
                            programGuideTimelineRow.scrollBy(-delta, 0);
                        }
                    }
                    // Only instant scrolls re-sync the rows here, because after scrollBy the
                    // timeline offset already holds its final value.
                    if (!smooth) {
                        final ViewGroup gridView = programGuideFragment.findGridView();
                        if (null != gridView) {
                            for (int childCount = gridView.getChildCount(), l = 0; l < childCount; ++l) {
                                final View child = gridView.getChildAt(l);
                                if (child != null) {
                                    // Children without a view of id row are skipped.
                                    final ProgramGuideRowGridView programGuideRowGridView = (ProgramGuideRowGridView)child.findViewById(R.id.row);
                                    if (null != programGuideRowGridView) {
                                        programGuideRowGridView.syncScrollOffset(programGuideTimelineRow.getCurrentScrollOffset());
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
