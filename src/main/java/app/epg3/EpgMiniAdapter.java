/*
 * Backs a RecyclerView list of EPG program rows, each showing a time range, a title and a progress
 * bar. It tracks three rows: the selected one, the one airing by wall clock, and the one that
 * contains the player's playback time, which is the only row it highlights. Each list change
 * recomputes both program indexes and then, unless keyboard navigation or list focus takes
 * priority, scrolls the selected row into sticky position. Selection and progress updates are
 * partial rebinds keyed by string payloads, and main-handler posts of SelectionRefreshTask rebind
 * rows whose highlight changes. Pending focus, scroll and layout tasks are dropped on detach or
 * recycle.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;
import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.LiveSize;
import app.core.NavigatorAppearance;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.dispatch3.TaskDispatcher;
import app.expand.ChannelKeyNavigator;
import app.expand.KeyHandler;
import app.misc.MultiRoleHandler;
import app.progress.ProgramWindow;
import app.sports.ItemDiffCallback;
import app.ui.KeyEventRouter;
import app.ui.SwitchingFocusListener;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.threeten.bp.format.DateTimeFormatter;

public final class EpgMiniAdapter extends ListAdapter implements KeyHandler 
{
	public final Context context;
	public RecyclerView recyclerView;
	/**
	 * Row to scroll to, or -1 for none; setSelectedPosition keeps it inside the current list or
	 * resets it to -1.
	 */
	public int selectedPosition = -1;
	public final PlaybackResumer listener;
	public final String unavailableLabel;
	public final SimpleDateFormat timeFormat;
	public final SimpleDateFormat utcTimestampFormat;
	public final ChannelKeyNavigator focusHelper = new ChannelKeyNavigator();

	/**
	 * First row whose ProgramWindow reports airing, or -1; recomputed on every list change.
	 */
	public int nowPlayingIndex = -1;

	/**
	 * Row containing the player's playback time, or -1 when there is no time source, no positive
	 * position or no match.
	 */
	public int currentProgramIndex = -1;
	public CallbackDispatcher timeSource;

	public boolean recyclerFocused = false;
	/**
	 * One-shot flag: onCurrentListChanged reads it to skip one scroll and then always resets it.
	 */
	public boolean skipScroll = false;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public boolean hasPendingFocus = false;
	public IntArgUiActionTask pendingScrollTask;
	public View focusedView;
	public EpgMiniFocusTask pendingFocusTask;

	public TaskDispatcher pendingLayoutTask;
	public final Handler delayHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guards pendingLayoutTask so repeated attaches post it only once; detach removes the callback
	 * and clears it.
	 */
	public boolean postPending = false;


	@Override
	public final boolean onKey(KeyEvent event)
	{
		// Channel keys go to the navigator together with the current selection; when it consumes
		// the event, any queued focus task is dropped so it can't move focus afterwards.
		boolean handled = focusHelper.handleChannelKey(selectedPosition, event);
		if (handled)
		{
			clearFocusState();
		}
		return handled;
	}



	@Override
	public final void onCurrentListChanged(List previousList, List items)
	{
		// The navigator is told first, then both program indexes are recomputed for the new list
		// before the scroll decision.
		focusHelper.onDataChanged();
		nowPlayingIndex = findCurrentProgramIndex();
		updateNowPlayingIndex();

		// Scrolls only when the selection fits the new list, no skip is set, the list doesn't hold
		// focus and keyboard navigation is idle; for example, selection 7 in a 5-item list never
		// scrolls.
		boolean shouldScroll = !(selectedPosition == -1 || selectedPosition >= items.size() || skipScroll) && (this.recyclerView == null || !this.recyclerView.hasFocus()) && !focusHelper.isActive();

		skipScroll = false;
		if (shouldScroll)
		{
			final int pos = selectedPosition;
			final RecyclerView rv = recyclerView;
			if (rv == null || pos == -1) return;
			if (focusHelper.isActive()) return; // clavier prioritaire, on ne touche pas
			// This returns null while the row is not laid out, which is the case the posted retry
			// handles.
			final RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
			if (holder instanceof ProgressChannelViewHolder)
			{
				scrollStickyToHolder((ProgressChannelViewHolder) holder);
			} else
			{
				// holder pas encore lié → retry via post
				rv.post(new SelectionRefreshTask(this, pos, 1));
			}
		}
	}

	/**
	 * Joins id, channel key, start and end with colons; string concatenation renders a null field
	 * as the text null.
	 */
	public static String entityKey(EPGEntity e)
	{
		return e.id + ":" + e.channelKey + ":" + e.startTime + ":" + e.endTime;
	}


	public final void scrollStickyToHolder(ProgressChannelViewHolder holder)
	{
		// Does nothing while keyboard navigation is active, with no list attached, with any other
		// layout manager, or when the holder is no longer bound.
		if (recyclerView == null || focusHelper.isActive()) return;

		RecyclerView.LayoutManager lmBase = recyclerView.getLayoutManager();
		if (!(lmBase instanceof StickyFocusLinearLayoutManager)) return;

		int pos = holder.getBindingAdapterPosition();
		if (pos == RecyclerView.NO_POSITION) return;

		((StickyFocusLinearLayoutManager) lmBase).scrollToPositionSticky(recyclerView, pos);
	}

	public final void recordEntityTiming(EPGEntity entity) {
		// Returns at once for a null entity or a missing time; any failure below is swallowed by
		// the catch.
		if (entity == null || entity.startTime == null || entity.endTime == null) {
			return;
		}
		try {
			SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
			sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date startDate = sdfUtc.parse(entity.startTime);
			Date endDate = sdfUtc.parse(entity.endTime);
			if (startDate == null || endDate == null) {
				return;
			}
			long startMillis = startDate.getTime();
			long endMillis = endDate.getTime();
			// A zero or negative duration is widened to one minute: end becomes start plus 60000
			// ms.
			if (endMillis <= startMillis) {
				endMillis = startMillis + 60000;
			}

			// The offset setting is in minutes, so an offset of 30 adds 1,800,000 ms to the start.
			long displayedStartMillis = StringUtils.getEpgOffsetMinutes(context) * 60000L + startMillis;
			SimpleDateFormat startLogFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
			startLogFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String displayedStartLabel = startLogFormat.format(new Date(displayedStartMillis));

			DateTimeFormatter clock = TimeFormatUtils.clock;
			TimeFormatUtils.getProgramStatus(startMillis, endMillis, System.currentTimeMillis());
		} catch (Exception ignored) {
		}
	}

	public final void cancelPendingScroll() {
		if (pendingScrollTask != null) {
			mainHandler.removeCallbacks(pendingScrollTask);
			pendingScrollTask = null;
		}
	}

	/**
	 * Cancels the queued focus task and forgets the focused view; runs on consumed keys, on detach
	 * and when the focused row is recycled.
	 */
	public final void clearFocusState() {
		if (pendingFocusTask != null) {
			mainHandler.removeCallbacks(pendingFocusTask);
			pendingFocusTask = null;
		}
		focusedView = null;
		hasPendingFocus = false;
	}


	/**
	 * Linear scan returning the first entry whose window is airing; null entries and unparsable
	 * times are skipped, and an empty list gives -1.
	 */
	public final int findCurrentProgramIndex() {
		DateFormat chrono = utcTimestampFormat;
		List items = getCurrentList();
		if (items == null || items.isEmpty()) {
			return -1;
		}

		for (int i = 0; i < items.size(); i++) {
			EPGEntity entity = (EPGEntity) items.get(i);
			if (entity == null) {
				continue;
			}
			try {
				Date start = chrono.parse(entity.startTime);
				Date end = chrono.parse(entity.endTime);
				if (start == null || end == null) {
					continue;
				}
				ProgramWindow win = ProgramWindow.fromRange(start.getTime(), end.getTime());
				if (win != null && win.airing) {
					return i;
				}
			} catch (Exception ignored) {
			}
		}
		return -1;
	}

	/**
	 * Half-open test start <= now < end, so a program ending exactly at now no longer matches; bad
	 * indexes, null or favorite entries and unparsable times give false.
	 */
	public final boolean isProgramAt(int index, long nowMillis, List items) {
		if (index < 0 || index >= items.size()) return false;
		EPGEntity e = (EPGEntity) items.get(index);
		if (e == null || e.favorite) return false;
		try {
			Date s = utcTimestampFormat.parse(e.startTime);
			Date en = utcTimestampFormat.parse(e.endTime);
			return s != null && en != null
					&& nowMillis >= s.getTime()
					&& nowMillis < en.getTime();
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * True only for the playback row, and false even for that row when keyboard focus sits inside
	 * it, so the focused view shows its own state.
	 */
	public final boolean isFocusedAt(int index) {
		// Programme diffusé (now playing)
		if (index == currentProgramIndex && index != -1) {
			// Si un item a le focus clavier → il prend le relais visuellement
			RecyclerView recycler = recyclerView;
			if (recycler != null && index != -1) {
				View focused = recycler.findFocus();
				RecyclerView.ViewHolder focusedHolder = null;
				if (focused != null) {
					View focusedItem = recycler.findContainingItemView(focused);
					if (focusedItem != null) {
						focusedHolder = recycler.getChildViewHolder(focusedItem);
					}
				}
				if (focusedHolder != null && focusedHolder.getBindingAdapterPosition() == index) return false;
			}
			return true;
		}

		return false;
	}


	//
	// Timeline
	//

	public final void updateNowPlayingIndex() {
		int previous = currentProgramIndex;
		int playbackIndex = -1;

		// player
		CallbackDispatcher ts = timeSource;
		if (ts != null && !getCurrentList().isEmpty()) {
			long playbackMillis = -1;
			try {
				// A RuntimeException from the time source counts as no position, as does any value
				// of zero or less.
				playbackMillis = ts.getPlaybackPosition();
			} catch (RuntimeException ignored) {
			}

			if (playbackMillis > 0L) {
				List items = getCurrentList();
				// Fast path : le programme précédent tient encore
				if (isProgramAt(currentProgramIndex, playbackMillis, items)) {
					playbackIndex = currentProgramIndex;
				}
				else {
					// Full scan only when the previous row no longer covers the playback time; the
					// first match wins.
					for (int i = 0; i < items.size(); i++) {
						if (isProgramAt(i, playbackMillis, items)) {
							playbackIndex = i;
							break;
						}
					}
				}
			}
		}

		// Stored before posting, so the refreshes, which run later, see the new index when they
		// rebind.
		currentProgramIndex = playbackIndex;

		if (previous == currentProgramIndex)
		{
			return;
		}

		// Both the old and the new row are refreshed so the highlight moves; going from 3 to 4
		// refreshes rows 3 and 4, and going from 3 to -1 refreshes only row 3.
		if (previous != -1) mainHandler.post(new SelectionRefreshTask(this, previous, 0));

		if (currentProgramIndex != -1) mainHandler.post(new SelectionRefreshTask(this, currentProgramIndex, 0));

	}

	public final int resolveAdapterPosition(@NonNull ProgressChannelViewHolder holder)
	{
		// The holder's own position wins; if the holder is unbound, the position of the row that
		// holds focus is used, otherwise -1.
		int holderPos = holder.getBindingAdapterPosition();
		if (holderPos != -1)
		{
			return holderPos;
		}
		RecyclerView recycler = this.recyclerView;
		if (recycler == null)
		{
			return -1;
		}
		View focused = recycler.findFocus();
		RecyclerView.ViewHolder focusedHolder = null;
		if (focused != null)
		{
			View focusedItem = recycler.findContainingItemView (focused);
			if (focusedItem != null)
			{
				focusedHolder = recycler.getChildViewHolder (focusedItem);
			}
		}
		if (focusedHolder != null)
		{
			return focusedHolder.getBindingAdapterPosition ();
		}
		return -1;
	}

	public final void setSelectedPosition(int position) {
		if (position <= -1) {
			selectedPosition = -1;
			return;
		}
		// Out-of-range input clears the selection instead of clamping it: with 5 items, 5 gives -1
		// while 4 is kept.
		if (position >= getCurrentList().size()) {
			selectedPosition = -1;
			return;
		}
		if (position == selectedPosition) {
			return;
		}
		selectedPosition = position;
	}

	public final void setRecyclerFocused(boolean focused) {
		if (recyclerFocused == focused) {
			return;
		}
		// A real focus change rebinds the playback row so its highlight is redrawn.
		recyclerFocused = focused;
		int pos = currentProgramIndex;
		if (pos != -1) {
			mainHandler.post(new SelectionRefreshTask(this, pos, 0));
		}
	}


	@Override
	public final void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
		super.onAttachedToRecyclerView(rv);
		recyclerView = rv;
		focusHelper.attachRecyclerView(rv);
		recyclerFocused = rv.hasFocus();

		if (!postPending) {
			pendingLayoutTask = new TaskDispatcher(this, 5);
			delayHandler.post(pendingLayoutTask);
			postPending = true;
		}
	}

	@Override
	public final void onDetachedFromRecyclerView(@NonNull RecyclerView rv)
	{
		super.onDetachedFromRecyclerView(rv);

		focusHelper.detachRecyclerView(rv);
		// Pending focus, scroll and layout work is dropped so none of it runs against a list that
		// is no longer attached.
		clearFocusState();

		if (recyclerView == rv) recyclerView = null;
		recyclerFocused = false;
		cancelPendingScroll();

		if (postPending) {
			delayHandler.removeCallbacks(pendingLayoutTask);
			postPending = false;
		}
	}

	@Override
	public final void onViewRecycled(@NonNull RecyclerView.ViewHolder h)
	{
		ProgressChannelViewHolder holder = (ProgressChannelViewHolder) h;
		// If the recycled row is the one waiting for focus, the task is cancelled before the view
		// is reused for another program.
		if (focusedView == holder.itemView)
		{
			clearFocusState();
		}
		super.onViewRecycled (holder);
	}

	@NonNull
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_epg_mini, parent, false);
		ProgressChannelViewHolder viewHolder = new ProgressChannelViewHolder(view);
		// titleView holds the time text and subtitleView holds the program title.
		viewHolder.titleView = (TextView) view.findViewById(R.id.epg_time);
		viewHolder.subtitleView = (TextView) view.findViewById(R.id.epg_title);
		viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.epg_progress);
		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		bindItem((ProgressChannelViewHolder) holder, position);
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
		ProgressChannelViewHolder progressHolder = (ProgressChannelViewHolder) holder;
		if (payloads.isEmpty()) {
			bindItem(progressHolder, position);
			return;
		}

		boolean selectionChanged = false;
		boolean progressChanged = false;

		// Payloads can pile up, so both markers may arrive in one bind and each is applied.
		for (Object payload : payloads) {
			if ("SELECTION_CHANGED".equals(payload)) {
				progressHolder.setItemSelected(isFocusedAt(position));
				selectionChanged = true;
			}
			if ("PROGRESS_CHANGED".equals(payload)) {
				EPGEntity entity = (EPGEntity) getItem(position);
				try {
					Date start = utcTimestampFormat.parse(entity.startTime);
					Date end = utcTimestampFormat.parse(entity.endTime);
					if (start == null || end == null) {
						progressHolder.updateProgress(null);
					} else {
						progressHolder.updateProgress(app.progress.ProgramProgress.of(start.getTime(), end.getTime()));
					}
				} catch (Exception ignoredEx) {
					progressHolder.updateProgress(null);
				}
				progressChanged = true;
			}
		}

		// A progress-only update refreshes the selection state too; payloads with neither marker
		// go to the base class, which performs the full two-argument bind.
		if (selectionChanged || progressChanged) {
			if (!selectionChanged) {
				progressHolder.setItemSelected(isFocusedAt(position));
			}
		} else {
			super.onBindViewHolder(progressHolder, position, payloads);
		}
	}

	public final void bindItem(@NonNull ProgressChannelViewHolder holder, int position) {
		EPGEntity entity = (EPGEntity) getItem(position);
		View itemView = holder.itemView;
		ProgressBar progressBar = holder.progressBar;
		TextView timeView = holder.titleView;
		TextView titleView = holder.subtitleView;

		if (NavigatorAppearance.applyAppearance(itemView)) {
			titleView.setTextColor(NavigatorAppearance.getTextColorList(context));
			timeView.setTextColor(NavigatorAppearance.getTextColorList(context));
			if (progressBar != null) {
				progressBar.setProgressDrawable(NavigatorAppearance.createProgressDrawable(holder.itemView.getContext()).mutate());
			}
		}

		String title = entity != null ? entity.programName : null;
		// An empty title, or one equal to the placeholder string, is replaced by the unavailable
		// label.
		if (TextUtils.isEmpty(title) || TextUtils.equals(title, context.getString(R.string.epg_placeholder_title))) {
			title = unavailableLabel;
		}
		titleView.setText(title);

		holder.setItemSelected(isFocusedAt(position));

		try {
			Date start = utcTimestampFormat.parse(entity.startTime);
			Date end = utcTimestampFormat.parse(entity.endTime);
			if (start == null || end == null) {
				// Null dates are turned into an exception so they get the same fallback as a parse
				// failure: fallback time text and a hidden progress bar.
				throw new IllegalStateException("Parsed dates are null");
			}
			long startMillis = start.getTime();
			long endMillis = end.getTime();
			timeView.setText(TimeFormatUtils.formatRange(startMillis, endMillis, timeFormat));
			holder.updateProgress(app.progress.ProgramProgress.of(startMillis, endMillis));
		} catch (Exception ex) {
			timeView.setText(context.getString(R.string.text__3));
			progressBar.setVisibility(View.GONE);
		} finally {
			recordEntityTiming(entity);
		}

		int baseTextSizeId = AppUtils.getTextSizeId(context);
		AppUtils.applyScaledTextSize(titleView, baseTextSizeId, 3);
		AppUtils.applyScaledTextSize(timeView, baseTextSizeId, 4);
		SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
		float navigatorTitleScale = LiveSize.fromKey(NavigatorAppearance.getStringPref(prefs, "navigator_program_title_size")).scale;
		// The title is scaled twice: first by applyScaledTextSize, then by the
		// navigator_program_title_size preference, in pixels.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * navigatorTitleScale);
		NavigatorAppearance.applyTextStyleFont(titleView);
		NavigatorAppearance.applyTextStyleFont(timeView);

		// Listeners are replaced on every bind, so a recycled view never keeps those from its
		// previous item.
		holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, holder, 15));
		holder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, holder, 19));
		holder.itemView.setOnKeyListener(new KeyEventRouter(this, holder, 23));
	}

	public EpgMiniAdapter(Context context2, ItemDiffCallback diffCallback, PlaybackResumer actionListener) {
		super(diffCallback);
		context = context2;
		listener = actionListener;
		unavailableLabel = context2.getString(R.string.btn_programme_indisponible);
		focusHelper.keyMapper = new MultiRoleHandler(this, 27);
		// Display times use the app's pattern in the device zone; provider times carry their own
		// numeric offset, which SimpleDateFormat honours when parsing.
		timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(context2), Locale.getDefault());
		timeFormat.setTimeZone(TimeZone.getDefault());
		utcTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
		utcTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
