/*
 * Feeds one channel's schedule for a single local day into a RecyclerView list, turning the raw
 * programs into a continuous timeline before submitting it. submitPrograms sorts the entries,
 * clamps them to the day, cuts them into blocks of at most two hours, and fills holes of ten
 * minutes or more with placeholder gap slots built by createGapPrograms; it then records the live
 * row through findLiveIndex. onBindViewHolder formats each row and, only when date is today, marks
 * the program that contains the current time with a badge and a progress bar. A single-thread
 * scheduler is started on construction and on attach, runs ProgramTimeUpdater every ten seconds,
 * and is shut down on detach together with any callbacks on the main-thread handler.
 */
package app.epg3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;
import app.core.AppUtils;
import app.core.NavigatorAppearance;
import app.core.ProgramStatus;
import app.core.TimeFormatUtils;
import app.sports.ItemDiffCallback;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wavetvplayer.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ProgramListAdapter extends androidx.recyclerview.widget.ListAdapter {

    /**
     * Maximum length of both gap slots and program chunks: a six-hour program becomes three rows.
     */
    private static final long GAP_SLOT_MILLIS = TimeUnit.HOURS.toMillis(2);
    /**
     * Holes shorter than this are not filled; the next program simply starts where it starts.
     */
    private static final long GAP_MIN_MILLIS = TimeUnit.MINUTES.toMillis(10);

    public final Context context;

    public final SimpleDateFormat timeFormat;
    /**
     * The day being shown; isToday, the submit window and the live marking all derive from it, and
     * null forces the fallback window.
     */
    public LocalDate date;
    public ChaineTVEntity channel;
    /**
     * Index of the row containing the current time in the last submitted list, or -1 when there is
     * none or the day is not today.
     */
    public int liveIndex = -1;

    public EpgEntryMarker clickListener;
    public ProgramLongClickListener longClickListener;

    /**
     * Main-thread refresh task for the focused row; onViewRecycled cancels it when that row's view
     * is recycled.
     */
    public ProgramTimeUpdater refreshTask;
    public ScheduledExecutorService scheduler;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View focusedView = null;
    /**
     * Only cleared in this adapter, in onViewRecycled, together with focusedView.
     */
    public boolean hasFocus = false;
    /**
     * Holds the first view this adapter ever inflated; it is set once and never replaced.
     */
    public View firstItemView;

    public ProgramListAdapter(Context context, LocalDate date, ChaineTVEntity channel) {
        super(new ItemDiffCallback(8));
        this.context = context;
        this.date = date;
        this.channel = channel;
        // Built from the user's time-format pattern in the default zone, so row times follow the
        // device clock.
        this.timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(context), Locale.getDefault());
        this.timeFormat.setTimeZone(TimeZone.getDefault());

        startRefreshTimer();
    }

    /**
     * Splits [rangeStart, rangeEnd) into consecutive slots of at most two hours, each labelled as
     * unavailable. Example: 18:00 to 23:00 gives three slots, 18–20, 20–22 and 22–23. An empty or
     * reversed range returns an empty list.
     */
    public ArrayList<TimeWindow> createGapPrograms(long rangeStart, long rangeEnd) {
        ArrayList<TimeWindow> gaps = new ArrayList<>();
        if (rangeEnd <= rangeStart) {
            return gaps;
        }
        long cursor = rangeStart;
        while (cursor < rangeEnd) {
            long slotEnd = Math.min(rangeEnd, cursor + GAP_SLOT_MILLIS);
            if (slotEnd - cursor <= 0L) {
                break;
            }
            long now = System.currentTimeMillis();
            if (isToday() && now >= cursor) {
                int nowVsSlotEnd = Long.compare(now, slotEnd);
            }
            String gapLabel = context.getString(R.string.btn_programme_indisponible);
            // The key is built from the "gap_" prefix and the slot start, so gap rows get distinct
            // keys as long as their start times differ.
            TimeWindow gap = new TimeWindow(cursor, androidx.media3.exoplayer.hls.InflateAndConcat.concat("gap_", cursor), gapLabel, slotEnd,
                    context.getString(R.string.text_information_non_disponible));
            gaps.add(gap);
            cursor = slotEnd;
        }
        return gaps;
    }

    /**
     * Returns the first index whose start/end range contains the current time, or -1 when the date
     * is not today or the list is null or empty; null entries are skipped.
     */
    public int findLiveIndex(List<TimeWindow> programs) {
        if (!isToday() || programs == null || programs.isEmpty()) {
            return -1;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < programs.size(); i++) {
            TimeWindow tc = programs.get(i);
            if (tc != null && TimeFormatUtils.isInRange(tc.rangeStart, tc.rangeEnd, now)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isToday() {
        return date != null && date.equals(LocalDate.now(ZoneId.systemDefault()));
    }

    /**
     * Submit programs, filling holes with gap slots and splitting long programs into blocks.
     */
    public void submitPrograms(List<TimeWindow> timeWindows, ChaineTVEntity chaine, PlayerOverlayActionRunnable callback) {
        this.channel = chaine;
        // A null schedule is treated as empty, which makes the whole day gap slots.
        List<TimeWindow> safe = timeWindows != null ? timeWindows : Collections.emptyList();

        // Trier seulement si nécessaire
        ArrayList<TimeWindow> sorted = new ArrayList<>(safe);
        // A single linear pass detects whether any start goes backward; only then is the copy
        // sorted by start, so lists that are already in order are not re-sorted.
        if (sorted.size() >= 2) {
            long previousStart = sorted.get(0).rangeStart;
            for (int i = 1; i < sorted.size(); i++) {
                long currentStart = sorted.get(i).rangeStart;
                if (currentStart < previousStart) {
                    Collections.sort(sorted, Comparator.comparingLong(tc -> tc.rangeStart));
                    break;
                }
                previousStart = currentStart;
            }
        }

        // The window is the local day [midnight, next midnight). With date null both ends are 0,
        // which triggers the fallback below.
        long windowStartMillis = date == null ? 0L : date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long windowEndMillis = date == null ? 0L : date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (windowStartMillis >= windowEndMillis) {
            // fallback if date invalid: create window around now
            long now = System.currentTimeMillis();
            // The fallback window spans one hour before now to five hours after now.
            windowStartMillis = now - TimeUnit.HOURS.toMillis(1);
            windowEndMillis = now + TimeUnit.HOURS.toMillis(5);
        }

        ArrayList<TimeWindow> finalList = new ArrayList<>();
        long cursor = windowStartMillis;
        for (TimeWindow tc : sorted) {
            long start = tc.rangeStart;
            long end = tc.rangeEnd;
            // Empty or reversed programs and programs starting at or after the window end are
            // dropped.
            if (end <= start || start >= windowEndMillis) {
                continue;
            }
            // cursor is where the timeline has been filled up to. Example: cursor 20:00, next
            // start 20:30 gives a 30-minute gap slot; a start at 20:05 only advances the cursor
            // with no gap row.
            if (start - cursor >= GAP_MIN_MILLIS) {
                long gapEnd = Math.min(start, windowEndMillis);
                finalList.addAll(createGapPrograms(cursor, gapEnd));
                cursor = gapEnd;
            } else if (start > cursor) {
                cursor = start;
            }

            // Programs crossing midnight are clipped to the window; one that lies entirely before
            // the window yields clampedEnd <= clampedStart and adds no row.
            long clampedStart = Math.max(start, windowStartMillis);
            long clampedEnd = Math.min(end, windowEndMillis);
            if (clampedEnd > clampedStart) {
                // Chunk program into GAP_SLOT sized blocks
                ArrayList<TimeWindow> chunks = new ArrayList<>();
                long chunkCursor = clampedStart;
                if (clampedEnd > clampedStart) {
                    String base = tc.label;
                    if (base == null) base = tc.key;
                    while (chunkCursor < clampedEnd) {
                        long chunkEnd = Math.min(clampedEnd, chunkCursor + GAP_SLOT_MILLIS);
                        if (chunkEnd <= chunkCursor) break;
                        // The original key is kept only when one chunk covers the whole unclipped
                        // program. Example: 21:00–02:00 clipped at 24:00 gives 21–23 and 23–24,
                        // both with "_segment_" keys.
                        String chunkKey = (chunkCursor == start && chunkEnd == end) ? tc.key : base + "_segment_" + chunkCursor + "_" + chunkEnd;
                        TimeWindow copy = new TimeWindow(chunkCursor, chunkKey, tc.sourceName, chunkEnd, tc.sourceTitle);

                        copy.label = base != null ? base : chunkKey;
                        // When the source has a usable overall span, every chunk carries that same
                        // span; otherwise each chunk's own bounds are stored instead.
                        long curStart = tc.currentStart > 0 ? tc.currentStart : start;
                        long curEnd = tc.resolveEnd();
                        if (curStart > 0 && curEnd > curStart) {
                            copy.currentStart = curStart;
                            copy.currentEnd = curEnd;
                        } else {
                            copy.currentStart = chunkCursor;
                            copy.currentEnd = chunkEnd;
                        }
                        chunks.add(copy);
                        chunkCursor = chunkEnd;
                    }
                }
                finalList.addAll(chunks);
                cursor = clampedEnd;
            }
            // Once the window is full, later sorted programs cannot contribute, so the loop stops.
            if (cursor >= windowEndMillis) break;
        }

        // With no rows at all, the whole window is filled; for a full day that is twelve two-hour
        // gap slots.
        if (finalList.isEmpty()) {
            // empty schedule -> fill with gap slots for the whole range
            finalList.addAll(createGapPrograms(windowStartMillis, windowEndMillis));
        } else if (windowEndMillis - cursor >= GAP_MIN_MILLIS) {
            finalList.addAll(createGapPrograms(cursor, windowEndMillis));
        }

        submitList(finalList, callback);
        // Computed from the local list rather than the adapter's current list, so it does not
        // depend on when the submitted list is applied.
        liveIndex = findLiveIndex(finalList);
    }

    /**
     * shutdownNow interrupts a running update, and clearing the handler drops any work already
     * posted to the main thread.
     */
    public void stopRefreshTimer() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void startRefreshTimer() {
        // Returns early while a live scheduler exists, so calls from both the constructor and
        // onAttachedToRecyclerView create only one executor.
        if (scheduler != null && !scheduler.isShutdown()) return;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run is immediate, then it repeats every ten seconds on the executor's own
        // thread.
        scheduler.scheduleAtFixedRate(new ProgramTimeUpdater(this, 0), 0, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Restarts the timer after a detach has shut it down; if it is already running, this call
        // does nothing.
        startRefreshTimer(); // Redémarrer le timer si nécessaire
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopRefreshTimer();
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.program_list_item, parent, false);
        // Only the first view inflated is kept; views created later do not replace it.
        if (firstItemView == null) {
            firstItemView = itemView;
        }
        EpisodeViewHolder viewHolder = new EpisodeViewHolder(itemView);
        // Range text is written to titleView, which is bound to the programTime view; timeView,
        // bound to programTitle, receives the program name.
        viewHolder.titleView = itemView.findViewById(R.id.programTime);
        viewHolder.subtitleView = itemView.findViewById(R.id.programDuration);
        viewHolder.timeView = itemView.findViewById(R.id.programTitle);
        viewHolder.descriptionView = itemView.findViewById(R.id.programDescription);
        viewHolder.progressBar = itemView.findViewById(R.id.programProgressBar);
        viewHolder.statusView = itemView.findViewById(R.id.programProgressText);
        viewHolder.badgeView = itemView.findViewById(R.id.programLiveIndicator);

        if (itemView instanceof ViewGroup) {
            ViewGroup parentLayout = (ViewGroup) itemView;
            // Children cannot take focus, so D-pad focus and the key listener stay on the row
            // itself.
            parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
        TimeWindow TimeWindow = (TimeWindow) getItem(position);
        long start = TimeWindow.rangeStart;
        long end = TimeWindow.rangeEnd;
        String title = TimeWindow.sourceTitle;

        View itemView = viewHolder.itemView;
        TextView badgeView = viewHolder.badgeView;
        ProgressBar progressBar = viewHolder.progressBar;
        TextView statusView = viewHolder.statusView;
        TextView descriptionView = viewHolder.descriptionView;
        TextView timeView = viewHolder.timeView;
        TextView subtitleView = viewHolder.subtitleView;
        TextView titleView = viewHolder.titleView;


        // Appliquer seulement le style d'apparence qui contrôle la sélection,
        // pas les styles de texte/police du navigateur
        int appearanceSignature = NavigatorAppearance.getAppearanceSignature(itemView.getContext());
        Object tagObj = itemView.getTag(R.id.tag_player_appearance_signature);
        // The background and progress drawables are rebuilt only when the appearance signature
        // differs from the one cached in the view's tag, so repeated binds with an unchanged
        // appearance skip this work.
        if (!(tagObj instanceof Integer) || (int) tagObj != appearanceSignature) {
            // Appliquer seulement les styles d'apparence qui contrôlent la sélection/surbrillance
            Context ctx = itemView.getContext();
            int cornerRadius = 2;
            float strokeDp = 8f;
            Drawable normalBg = NavigatorAppearance.createVariantDrawable(ctx, cornerRadius, strokeDp).mutate();
            
            StateListDrawable selector = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so the specific focus and
            // selection states come first and the wildcard goes last; a wildcard placed earlier
            // would hide the highlight states.
            selector.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected},
                    NavigatorAppearance.createDefaultButtonDrawable(ctx).mutate());
            selector.addState(new int[]{android.R.attr.state_focused},
                    NavigatorAppearance.createDefaultButtonDrawable(ctx).mutate());
            selector.addState(new int[]{android.R.attr.state_selected},
                    NavigatorAppearance.createDefaultButtonDrawable(ctx).mutate());
            selector.addState(StateSet.WILD_CARD, normalBg);
            itemView.setBackground(selector.mutate());
            
            // Appliquer le drawable de progression
            if (progressBar != null) {
                progressBar.setProgressDrawable(NavigatorAppearance.createProgressDrawable(viewHolder.itemView.getContext()).mutate());
            }
            itemView.setTag(R.id.tag_player_appearance_signature, appearanceSignature);
        }

        long nowMillis = System.currentTimeMillis();
        String range = TimeFormatUtils.formatRange(start, end, timeFormat);
        titleView.setText(range);

        // Calculer la durée en minutes
        int durationMinutes = (int) ((end - start) / 60000); // millis to minutes
        String minutesText = viewHolder.itemView.getContext().getResources()
                .getQuantityString(R.plurals.minutes, durationMinutes, durationMinutes);
        subtitleView.setText("(" + minutesText + ")");

        timeView.setText(TimeWindow.sourceName);

        // Toujours afficher le texte de description si disponible
        if (title != null && !title.isEmpty()) {
            descriptionView.setText(title);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        ProgramStatus status = TimeFormatUtils.getProgramStatus(start, end, System.currentTimeMillis());
        // Live marking requires both today's date and the current time inside the row's range; the
        // row is set selected so the selector shows its highlight.
        if (isToday() && TimeFormatUtils.isInRange(TimeWindow.rangeStart, TimeWindow.rangeEnd, nowMillis)) {
            // Programme actuellement en direct : afficher badge et barre de progression
            viewHolder.itemView.setSelected(true);
            badgeView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            
            int progress = TimeFormatUtils.progressPercent(TimeWindow.rangeStart, TimeWindow.rangeEnd, nowMillis);
            progressBar.setProgress(progress);
            statusView.setText(progress + "%");
        } else {
            // Tous les autres programmes : masquer badge et barre de progression, désélectionner
            viewHolder.itemView.setSelected(false);
            badgeView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }

        // Configurer l'icône d'horloge pour les programmes passés avec réplique
        if (status == ProgramStatus.PAST && channel != null && channel.isVisible()) {
            // Nombre de jours de réplique de la chaîne
            Integer replayDays = channel.getNumber();

            if (replayDays > 0) {
                // Vérifier si le programme se termine dans la période de replay depuis maintenant
                long replayPeriodStart = nowMillis - (replayDays * 24 * 60 * 60 * 1000L);

                // Si le programme se termine dans la période de replay, montrer l'icône
                if (end > replayPeriodStart) {
                    int clockIconResId = viewHolder.itemView.getContext().getResources()
                            .getIdentifier("ic_time", "drawable",
                                    viewHolder.itemView.getContext().getPackageName());
                    if (clockIconResId != 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(clockIconResId, 0, 0, 0);
                        titleView.setCompoundDrawablePadding(8); // 8px padding
                    } else {
                        // Pas d'icône d'horloge disponible, effacer les drawables
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    // Programme trop ancien, effacer les drawables
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                // Pas de réplique disponible, effacer les drawables
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // Effacer les drawables pour tous les autres cas
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Appliquer Alpha pour tous les éléments (reset à 1.0f pour tous)
        itemView.setAlpha(1.0f);

        // Appliquer les réglages de taille de texte
        int textSizeIndex = AppUtils.getTextSizeId(context);
        AppUtils.applyScaledTextSize(timeView, textSizeIndex, 3);
        AppUtils.applyScaledTextSize(descriptionView, textSizeIndex, 4);
        AppUtils.applyScaledTextSize(titleView, textSizeIndex, 4);
        AppUtils.applyScaledTextSize(subtitleView, textSizeIndex, 4);
        AppUtils.applyScaledTextSize(statusView, textSizeIndex, 4);
        AppUtils.applyScaledTextSize(badgeView, textSizeIndex, 4);

        // Appliquer la police
        NavigatorAppearance.applyTextStyleFont(timeView);
        NavigatorAppearance.applyTextStyleFont(descriptionView);
        NavigatorAppearance.applyTextStyleFont(titleView);
        NavigatorAppearance.applyTextStyleFont(subtitleView);
        NavigatorAppearance.applyTextStyleFont(statusView);
        NavigatorAppearance.applyTextStyleFont(badgeView);

        // Listeners are created on every bind so that each one refers to the holder being bound
        // now.
        viewHolder.itemView.setOnClickListener(new ClickHandler2(this, viewHolder, 7));
        viewHolder.itemView.setOnLongClickListener(new LongClickDispatcher(this, viewHolder, 16));
        viewHolder.itemView.setOnKeyListener(new KeyHandler(this, 6));
    }

    @Override
    public void onViewRecycled(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
        // Only the recycled view that currently has focus cancels the pending refresh and clears
        // the focus fields; other views are recycled normally.
        if (focusedView == viewHolder.itemView) {
            // Supprimer la tâche de rafraîchissement pour l'élément actuellement focalisé
            if (refreshTask != null) {
                handler.removeCallbacks(refreshTask);
                refreshTask = null;
            }
            focusedView = null;
            hasFocus = false;
        }
        super.onViewRecycled(viewHolder);
    }

    public void setOnProgramClickListener(EpgEntryMarker listener) {
        this.clickListener = listener;
    }

    public void setOnProgramLongClickListener(ProgramLongClickListener listener) {
        this.longClickListener = listener;
    }

}
