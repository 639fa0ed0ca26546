/*
 * Maps guide time to pixels, repairs a channel's schedule list and picks which guide view should
 * take focus. Pixel conversions read the shared pixelsPerHour. mergeSchedules checks a list and,
 * when needed, sorts it and turns it into a run without overlaps, using withEndTime to stretch or
 * trim entries. findBestView gathers focusable descendants with collectFocusable, reads
 * pendingSchedule, and reads and then clears currentSchedule before falling back to on-screen
 * geometry. Instances hold only an index and also serve as an image resource transformer, a menu
 * callback and a frame-rate window.
 */
package app.epg3;

import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ResourceTransformer;
import app.core.MenuCallback;
import com.bumptech.glide.load.resource.SimpleResource;
import app.epg2.EpgSortComparator;
import app.framerate.FrameRateWindow;
import com.bumptech.glide.load.Options;
import app.picture.PictureHolder;
import com.bumptech.glide.load.engine.Resource;
import app.time.DateTime;

import com.albevo.wave_iptv.ProgramGuideItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GuideScheduleUtils implements MenuCallback, ResourceTransformer, FrameRateWindow {
    /**
     * Scale of the time axis. While it is zero or negative every conversion yields 0, so it must
     * be set before widths mean anything.
     */
    public static int pixelsPerHour;
    /**
     * Schedule the focus should aim for; findBestView reads it but never clears it.
     */
    public static ProgramGuideSchedule pendingSchedule;
    /**
     * Schedule whose item should regain focus. findBestView drops it when it is a gap and clears
     * it on every path out.
     */
    public static ProgramGuideSchedule currentSchedule;
    public final int index;

    public GuideScheduleUtils(int index) {
        this.index = index;
    }

    /**
     * Scales by pixelsPerHour with integer division, which truncates. Example: at 240 px per hour,
     * 1,800,000 ms gives 1,800,000 × 240 / 3,600,000 = 120.
     */
    public static final int toPixels(long millis) {
        int perHour = pixelsPerHour;
        if (perHour <= 0) {
            return 0;
        }
        return (int) ((millis * perHour) / 3600000L);
    }

    /**
     * Subtracts two absolute positions instead of converting the duration, so adjacent ranges
     * share their truncated edge and their widths add up exactly. Example at 100 px per hour: the
     * range 1,000,000 to 2,000,000 ms gives 55 − 27 = 28, while the duration alone would give 27.
     */
    public static final int rangeWidth(long start, long end) {
        if (pixelsPerHour <= 0) {
            return 0;
        }
        return toPixels(end) - toPixels(start);
    }

    /**
     * Builds a clickable, non-gap entry whose current, original and provider times all equal the
     * given start and end. A null title becomes "No program" and a null logoUrl becomes an empty
     * string.
     */
    public static ProgramGuideSchedule createSchedule(long id, DateTime startDate, DateTime endDate, String title, SimpleProgram details, String imageUrl, String logoUrl) {
        Long startMillis = startDate.getMillis();
        Long endMillis = endDate.getMillis();
        return new ProgramGuideSchedule(
                id,
                startDate.getMillis(),
                endDate.getMillis(),
                new OriginalTimes(startDate.getMillis(), endDate.getMillis()),
                true,
                title == null ? "No program" : title,
                details,
                imageUrl,
                logoUrl == null ? "" : logoUrl,
                false,
                startMillis,
                endMillis);
    }

    /**
     * Returns the same list when it is empty. When the scan finds nothing to repair it returns a
     * plain copy; otherwise it returns a rebuilt, sorted list whose kept entries have positive
     * length and do not overlap.
     */
    public static List mergeSchedules(List programs) {
        if (programs.isEmpty()) {
            return programs;
        }
        ProgramGuideSchedule last = null;
        // Only rebuild the list when an entry is empty, overlaps, or leaves a short hole or a short item.
        for (ProgramGuideSchedule item : (List<ProgramGuideSchedule>) programs) {
            // A hole counts as short from 1 ms to under 300,000 ms, and an item counts as short
            // under 60,000 ms. Both limits apply only when neither neighbour is a gap, and the
            // first entry is never checked for shortness. Example: an item ending at 10:00
            // followed by one starting at 10:02 leaves 120,000 ms and forces a rebuild.
            if (item.endsAtMillis > item.startsAtMillis) {
                if (last == null) {
                    last = item;
                    continue;
                }
                if (item.startsAtMillis >= last.endsAtMillis) {
                    if (last.isGap || item.isGap) {
                        last = item;
                        continue;
                    }
                    long hole = item.startsAtMillis - last.endsAtMillis;
                    if ((1L > hole || hole >= 300000L) && item.endsAtMillis - item.startsAtMillis >= 60000L) {
                        last = item;
                        continue;
                    }
                }
            }
            // The rebuild runs from inside the scan and returns directly, so the scan stops at the
            // first problem it finds.
            List<ProgramGuideSchedule> sorted = CollectionsKt.sortedWith(
                    (Iterable) programs,
                    new EpgSortComparator(
                            new EpgSortComparator(new AscendingFieldComparator(17), 14),
                            13));
            ArrayList arrayList = new ArrayList(sorted.size());
            for (ProgramGuideSchedule schedule : sorted) {
                long start = schedule.startsAtMillis;
                long originalStart = schedule.startsAtMillis;
                long end = schedule.endsAtMillis;
                if (end <= start) {
                    continue;
                }
                ProgramGuideSchedule previous = (ProgramGuideSchedule) CollectionsKt.lastOrNull(arrayList);
                // Gap entries never push real programmes aside. A gap's start moves to the
                // previous entry's end, and the gap is dropped if nothing of it remains.
                if (schedule.isGap) {
                    long max;
                    if (previous != null) {
                        max = Math.max(start, previous.endsAtMillis);
                    } else {
                        max = start;
                    }
                    if (max >= end) {
                        continue;
                    }
                    if (max != start && max != originalStart) {
                        schedule = schedule.copy(schedule.id, max, schedule.endsAtMillis, schedule.originalTimes, schedule.isClickable, schedule.displayTitle, schedule.program, schedule.channelLogoUrl, schedule.videoUrl, schedule.isGap, schedule.providerStartUtcMillis, schedule.providerEndUtcMillis);
                    }
                    arrayList.add(schedule);
                    continue;
                }
                if (previous != null) {
                    long previousStart = previous.startsAtMillis;
                    // A gap that reaches into this programme is cut back to end where the
                    // programme starts. It is removed outright when the programme starts at or
                    // before the gap's own start.
                    if (previous.isGap && previous.endsAtMillis > start) {
                        long max2 = Math.max(previousStart, start);
                        if (max2 <= previousStart) {
                            arrayList.remove(CollectionsKt.getLastIndex(arrayList));
                            previous = (ProgramGuideSchedule) CollectionsKt.lastOrNull(arrayList);
                        } else {
                            arrayList.set(CollectionsKt.getLastIndex(arrayList), withEndTime(previous, max2));
                            previous = (ProgramGuideSchedule) CollectionsKt.lastOrNull(arrayList);
                        }
                    }
                }
                ProgramGuideSchedule tail = (ProgramGuideSchedule) CollectionsKt.lastOrNull(arrayList);
                if (tail == null) {
                    arrayList.add(schedule);
                    continue;
                }
                long tailEnd = tail.endsAtMillis;
                boolean tailIsGap = tail.isGap;
                // When two real programmes share a start, the one that ends later stays as the
                // tail. When their ends are equal, the one already in the list is kept.
                if (!tailIsGap && start == tail.startsAtMillis) {
                    if (end > tailEnd) {
                        arrayList.set(CollectionsKt.getLastIndex(arrayList), schedule);
                    }
                    continue;
                }
                if (!tailIsGap) {
                    // A short hole after a real programme is closed by stretching that programme.
                    // Example: a tail of 10:00–10:30 and a next item of 10:32–11:00 leave 120,000
                    // ms, so the tail becomes 10:00–10:32.
                    long hole = start - tailEnd;
                    if (1L <= hole && hole < 300000L) {
                        arrayList.set(CollectionsKt.getLastIndex(arrayList), withEndTime(tail, start));
                    }
                }
                ProgramGuideSchedule mergedTail = (ProgramGuideSchedule) CollectionsKt.lastOrNull(arrayList);
                // Clips this programme's start to the tail's end. If nothing is left, the
                // programme is fully covered and skipped.
                long max3 = Math.max(start, mergedTail != null ? mergedTail.endsAtMillis : start);
                if (end <= max3) {
                    continue;
                }
                // A leftover under a minute is not added alone but absorbed by stretching the real
                // tail. Example: the tail ends at 10:30:00 and the programme runs
                // 10:29:30–10:30:40, so 40,000 ms remain and the tail now ends at 10:30:40.
                if (mergedTail != null && !mergedTail.isGap && end - max3 < 60000L) {
                    arrayList.set(CollectionsKt.getLastIndex(arrayList), withEndTime(mergedTail, Math.max(mergedTail.endsAtMillis, end)));
                    continue;
                }
                if (max3 != start && max3 != originalStart) {
                    schedule = schedule.copy(schedule.id, max3, schedule.endsAtMillis, schedule.originalTimes, schedule.isClickable, schedule.displayTitle, schedule.program, schedule.channelLogoUrl, schedule.videoUrl, schedule.isGap, schedule.providerStartUtcMillis, schedule.providerEndUtcMillis);
                }
                arrayList.add(schedule);
            }
            return arrayList;
        }
        return new ArrayList(programs);
    }

    /**
     * Returns the same instance when the end is unchanged; otherwise returns a copy that differs
     * only in its end.
     */
    public static final ProgramGuideSchedule withEndTime(ProgramGuideSchedule programGuideSchedule, long end) {
        return end == programGuideSchedule.endsAtMillis ? programGuideSchedule : programGuideSchedule.copy(programGuideSchedule.id, programGuideSchedule.startsAtMillis, end, programGuideSchedule.originalTimes, programGuideSchedule.isClickable, programGuideSchedule.displayTitle, programGuideSchedule.program, programGuideSchedule.channelLogoUrl, programGuideSchedule.videoUrl, programGuideSchedule.isGap, programGuideSchedule.providerStartUtcMillis, programGuideSchedule.providerEndUtcMillis);
    }

    private final void prepareHook() {
    }

    @Override
    public void onCancel2() {
        switch (this.index) {
            default:
        }
    }

    private final void resumeHook() {
    }

    @Override
    public int getMaxSamples() {
        return 18;
    }

    @Override
    public int getMinSamples() {
        return 12;
    }

    @Override
    public void onActionComplete() {
        switch (this.index) {
            default:
        }
    }

    private final void releaseHook() {
    }

    @Override
    public Resource transform(Resource resourceHandle, Options imageOptions) {
        Picture picture = ((PictureHolder) resourceHandle.get()).toPicture();
        PictureDrawable pictureDrawable = new PictureDrawable(picture);
        return new SimpleResource(pictureDrawable);
    }

    private final void pauseHook() {
    }

    /**
     * Pre-order walk: each view is added before its descendants, and children are visited in index
     * order. A focusable ViewGroup is still searched inside, and the resulting tree order decides
     * ties in findBestView.
     */
    public static void collectFocusable(View view, ArrayList arrayList) {
        if (view.isFocusable()) {
            arrayList.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                collectFocusable(child, arrayList);
            }
        }
    }

    /**
     * Tries, in order: the item with the remembered schedule id, an item airing now, an item
     * chosen relative to the desired schedule, and finally screen geometry. visibleStart and
     * visibleEnd are compared with global visible rectangles. A scheduleStart or scheduleEnd of -1
     * means there is no time window. An empty focusable list gives null.
     */
    public static View findBestView(View root, int visibleStart, int visibleEnd, boolean useSchedule, long scheduleStart, long scheduleEnd, boolean forcedNow) {
        ArrayList focusableViews = new ArrayList();
        collectFocusable(root, focusableViews);
        long now = System.currentTimeMillis();
        if (currentSchedule != null && currentSchedule.isGap) {
            currentSchedule = null;
        }
        ProgramGuideSchedule schedule = currentSchedule;
        ProgramGuideSchedule desiredSchedule = pendingSchedule != null ? pendingSchedule : schedule;
        // True when the clock lies in the desired schedule's half-open interval, which includes
        // the start but not the end.
        boolean forcedDesired = desiredSchedule != null && now >= desiredSchedule.startsAtMillis && now < desiredSchedule.endsAtMillis;
        boolean useNow = forcedNow || (useSchedule && forcedDesired);
        // First choice: the item showing the remembered program.
        if (schedule != null) {
            Iterator iterator = focusableViews.iterator();
            while (iterator.hasNext()) {
                View candidate = (View) iterator.next();
                if (candidate instanceof ProgramGuideItemView) {
                    ProgramGuideSchedule itemSchedule = ((ProgramGuideItemView) candidate).getSchedule();
                    // Matching is by id, not identity, so a rebuilt schedule object for the same
                    // programme still matches.
                    if (itemSchedule != null && itemSchedule.id == schedule.id) {
                        currentSchedule = null;
                        return candidate;
                    }
                }
            }
        }
        if (useNow) {
            Iterator iterator = focusableViews.iterator();
            while (iterator.hasNext()) {
                View candidate = (View) iterator.next();
                if (candidate instanceof ProgramGuideItemView) {
                    ProgramGuideSchedule itemSchedule = ((ProgramGuideItemView) candidate).getSchedule();
                    if (itemSchedule != null && now >= itemSchedule.startsAtMillis && now < itemSchedule.endsAtMillis) {
                        currentSchedule = null;
                        return candidate;
                    }
                }
            }
        }
        if (useSchedule && desiredSchedule != null) {
            if (forcedDesired) {
                Iterator iterator = focusableViews.iterator();
                while (iterator.hasNext()) {
                    View candidate = (View) iterator.next();
                    if (candidate instanceof ProgramGuideItemView) {
                        ProgramGuideSchedule itemSchedule = ((ProgramGuideItemView) candidate).getSchedule();
                        if (itemSchedule != null && now >= itemSchedule.startsAtMillis && now < itemSchedule.endsAtMillis) {
                            currentSchedule = null;
                            return candidate;
                        }
                    }
                }
                // No item airs now: take the next one to start, else the one that ended last.
                View bestFuture = null;
                View bestPast = null;
                long bestFutureDiff = Long.MAX_VALUE;
                long bestPastDiff = Long.MAX_VALUE;
                iterator = focusableViews.iterator();
                while (iterator.hasNext()) {
                    View candidate = (View) iterator.next();
                    if (candidate instanceof ProgramGuideItemView) {
                        ProgramGuideSchedule itemSchedule = ((ProgramGuideItemView) candidate).getSchedule();
                        if (itemSchedule != null && overlaps(itemSchedule, scheduleStart, scheduleEnd)) {
                            // Only items overlapping the window take part. A future item scores by
                            // how soon it starts, a past item by how long ago it ended, and any
                            // future item beats every past one. Example at 12:00: an item starting
                            // at 12:15 (900,000 ms) wins over one that ended at 11:55 (300,000
                            // ms).
                            long diff = itemSchedule.startsAtMillis - now;
                            if (diff >= 0L) {
                                if (diff < bestFutureDiff) {
                                    bestFutureDiff = diff;
                                    bestFuture = candidate;
                                }
                            } else {
                                long elapsed = now - itemSchedule.endsAtMillis;
                                if (elapsed >= 0L && elapsed < bestPastDiff) {
                                    bestPastDiff = elapsed;
                                    bestPast = candidate;
                                }
                            }
                        }
                    }
                }
                if (bestFuture != null) {
                    currentSchedule = null;
                    return bestFuture;
                }
                if (bestPast != null) {
                    currentSchedule = null;
                    return bestPast;
                }
            } else {
                // The desired schedule is not airing, so aim for the item whose start, clipped to
                // the window when one is given, lies closest to the desired start, clipped the
                // same way. Example: with a window from 14:00, a desired start of 13:30 becomes
                // 14:00. An item that started at 13:45 then scores 0 and beats one at 14:30, which
                // scores 1,800,000 ms; ties keep the earlier view.
                long desiredStart = desiredSchedule.startsAtMillis;
                if (scheduleStart != -1L && scheduleEnd != -1L) {
                    desiredStart = Math.max(desiredStart, scheduleStart);
                }
                Iterator iterator = focusableViews.iterator();
                View earliestView = null;
                View closestView = null;
                long earliestStart = Long.MAX_VALUE;
                long closestDiff = Long.MAX_VALUE;
                while (iterator.hasNext()) {
                    View candidate = (View) iterator.next();
                    if (candidate instanceof ProgramGuideItemView) {
                        ProgramGuideSchedule itemSchedule = ((ProgramGuideItemView) candidate).getSchedule();
                        if (itemSchedule != null && overlaps(itemSchedule, scheduleStart, scheduleEnd)) {
                            long candidateStart = itemSchedule.startsAtMillis;
                            if (scheduleStart != -1L && scheduleEnd != -1L) {
                                candidateStart = Math.max(candidateStart, scheduleStart);
                            }
                            if (candidateStart < earliestStart) {
                                earliestStart = candidateStart;
                                earliestView = candidate;
                            }
                            long diff = Math.abs(candidateStart - desiredStart);
                            if (diff < closestDiff) {
                                closestDiff = diff;
                                closestView = candidate;
                            }
                        }
                    }
                }
                if (closestView != null) {
                    currentSchedule = null;
                    return closestView;
                }
                if (earliestView != null) {
                    currentSchedule = null;
                    return earliestView;
                }
            }
        }
        // currentSchedule is cleared here and before every return above, so a remembered schedule
        // affects only one call.
        currentSchedule = null;
        // Fall back to the view that best covers the visible range.
        int bestIndex = -1;
        int bestWidth = Integer.MIN_VALUE;
        int bestOverlap = Integer.MIN_VALUE;
        int size = focusableViews.size();
        for (int position = 0; position < size; position++) {
            View candidate = (View) focusableViews.get(position);
            Rect itemRect = new Rect();
            candidate.getGlobalVisibleRect(itemRect);
            int left = itemRect.left;
            // A view spanning the whole visible range wins at once. Otherwise the widest view
            // lying fully inside wins, with ties going to the earlier view. Partial views count
            // only while no view lies inside. Example: for range 0–1000, A at −200–300 reaches 300
            // and B at 400–700 lies inside, so B wins whichever comes first.
            if (left <= visibleStart && visibleEnd <= itemRect.right) {
                return candidate;
            }
            if (visibleStart <= left && itemRect.right <= visibleEnd) {
                int width = itemRect.width();
                if (width <= bestWidth) {
                    continue;
                }
                bestWidth = width;
            } else {
                if (bestWidth != Integer.MIN_VALUE) {
                    continue;
                }
                // Reach is measured from the edge the view crosses. A view wholly outside the
                // range gets a negative reach but can still be chosen when nothing better exists.
                int overlap = visibleStart <= left ? visibleEnd - left : itemRect.right - visibleStart;
                if (overlap <= bestOverlap) {
                    continue;
                }
                bestOverlap = overlap;
            }
            bestIndex = position;
        }
        if (bestIndex != -1) {
            return (View) focusableViews.get(bestIndex);
        }
        return null;
    }

    /**
     * Half-open test: an item ending exactly at start, or beginning exactly at end, does not
     * overlap. A bound of -1 disables the filter.
     */
    public static boolean overlaps(ProgramGuideSchedule programGuideSchedule, long start, long end) {
        return start == -1L || end == -1L || (programGuideSchedule.startsAtMillis < end && programGuideSchedule.endsAtMillis > start);
    }
}
