/*
 * Lists the channels of an EPG navigator in a RecyclerView and keeps their selection, numbering,
 * logos and current-program text up to date. submitList drops null and hidden channels before
 * ListAdapter diffs them. onCurrentListChanged then clears the two position indexes, restarts
 * program loading in ChannelProgramBinder and, when the list lacks focus, scrolls the selected row
 * into view. bindChannelView builds each numbered name from indexes that are rebuilt lazily on the
 * first bind after a list change. The selected channel is matched by channelNumber and optionally
 * expectedChannelId, not by position, and key events go to ChannelKeyNavigator.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;
import app.callbacks.PostedTask;
import app.clicks.ActionClickListener;
import app.expand.ChannelKeyNavigator;
import app.expand.KeyHandler;
import app.sports.ItemDiffCallback;
import app.ui.KeyEventRouter;
import app.ui.SwitchingFocusListener;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.CoroutineContext;

import app.core.AppUtils;
import app.core.LiveSize;
import app.core.NavigatorAppearance;
import app.core.StringUtils;

public final class ChannelNavigatorAdapter extends androidx.recyclerview.widget.ListAdapter implements KeyHandler {

    /**
     * Used to inflate rows and as the Glide context for logos.
     */
    public final Context context;
    // The guide callbacks field (listener) and the recovered constructor that sets it: set apart in
    // ChannelNavigatorAdapterUnbuiltKinds. The constructor below is that one less the callbacks.

    public final ChannelProgramBinder logoLoader;

    // État
    public int selectedPosition = -1;
    public long lastSelectedId = -1;
    /** The group whose channels are listed: -1, -999 and -1001 are the special groups. */
    public long groupId = -1;
    /**
     * Mirrors whether the list holds focus; setRecyclerFocused acts only when this flag changes.
     */
    public boolean recyclerHasFocus = false;
    public boolean autoFocus = true;
    /**
     * When true, the next onCurrentListChanged skips scrolling to the selected row; that call
     * clears it either way.
     */
    public boolean skipNextSelect = false;

    // Référence au RecyclerView
    public RecyclerView recyclerView;

    /**
     * A scroll task posted on handler, kept so cancelPendingScroll can withdraw it.
     */
    public PostedTask pendingScroll;
    /**
     * Main-thread handler; onDetachedFromRecyclerView removes everything still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Long.MIN_VALUE means any sourceId matches the selected channel number.
     */
    public long expectedChannelId = Long.MIN_VALUE;
    /**
     * Number of the selected channel; -1 means none, so no row counts as selected.
     */
    public int channelNumber = -1;

    /**
     * 1-based list positions keyed by the number and sourceId pair, tried first when a row shows
     * its number.
     */
    public final HashMap<String, Integer> positionByEpgKey = new HashMap<>();
    /**
     * 1-based list positions keyed by channel number alone, the fallback when the pair key has no
     * entry.
     */
    public final HashMap<Integer, Integer> positionByNumber = new HashMap<>();
    /**
     * False until the first numbered bind after a list change fills the two position maps.
     */
    public boolean numbersLoaded = false;

    // Remote/keyboard focus helper
    public final ChannelKeyNavigator focusController = new ChannelKeyNavigator();

    @Override
    public boolean onKey(KeyEvent event) {
        // The navigator decides from the current selectedPosition, and its result is returned
        // unchanged.
        return focusController.handleChannelKey(selectedPosition, event);
    }

    public ChannelNavigatorAdapter(Context context, ItemDiffCallback<ChaineTVEntity> diffCallback) {
        super(diffCallback);
        this.context = context;

        this.logoLoader = new ChannelProgramBinder(context, this);

        focusController.keyMapper = new androidx.leanback.app.h_2(this);
    }

    /**
     * Nouvelle liste: réinitialise la numérotation et les programmes, puis recentre la chaîne sélectionnée.
     */
    @Override
    public final void onCurrentListChanged(List previousList, List list) {
        // Navigator state and both position maps are reset, so the next numbered bind rebuilds
        // them from the new list.
        ChannelKeyNavigator navigator = focusController;
        navigator.resetState();
        numbersLoaded = false;
        positionByEpgKey.clear();
        positionByNumber.clear();

        ChannelProgramBinder binder = logoLoader;
        // Any running program job is cancelled and dropped, and loaded is reset before
        // postRefresh.
        kotlinx.coroutines.Job job = binder.loadJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        binder.loadJob = null;
        binder.loaded = false;
        binder.postRefresh();

        int position = selectedPosition;
        // Scrolls only for a selection inside the new list, unless skipNextSelect asked to skip
        // this change; selectedPosition 12 with a 10-item list does nothing.
        if (position != -1 && position < list.size() && !skipNextSelect) {
            View rv = recyclerView;
            // A focused list or an active navigator means focus is already moving, so the
            // selection does not pull it back.
            if ((rv == null || !rv.hasFocus()) && !navigator.isActive()) {
                int target = selectedPosition;
                RecyclerView attached = recyclerView;
                if (attached != null && target != -1 && !focusController.isActive()) {
                    // A row that is already laid out scrolls at once; otherwise PostedTask is
                    // queued on the RecyclerView to run on a later pass of the UI thread.
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = attached.findViewHolderForAdapterPosition(target);
                    if (holder instanceof ChannelViewHolder) {
                        scrollToHolder((ChannelViewHolder) holder);
                    } else {
                        attached.post(new PostedTask(this, attached, target, 16));
                    }
                }
            }
        }
        // Cleared even when no scroll was tried, so one skip covers one list change only.
        skipNextSelect = false;
    }

    /**
     * Out-of-range positions, NO_POSITION (-1) included, give null instead of an exception.
     */
    public final ChaineTVEntity getChannelAt(int position) {
        if (position >= 0 && position < getCurrentList().size())
            return (ChaineTVEntity) getItem(position);
        return null;
    }

    /**
     * With channelNumber 5 and expectedChannelId Long.MIN_VALUE, every channel numbered 5 matches;
     * with expectedChannelId 42, only the one whose sourceId is 42 does.
     */
    public final boolean isSelectedChannel(ChaineTVEntity channel) {
        return channel != null && channelNumber != -1 && channel.number == channelNumber
                && (expectedChannelId == Long.MIN_VALUE || channel.sourceId == expectedChannelId);
    }

    /**
     * The selected look is shown only while that row does not hold focus, so a focused row shows
     * its focus state instead of both.
     */
    public final boolean isItemSelected(int position) {
        if (position == -1) return false;
        if (!isSelectedChannel(getChannelAt(position))) return false;
        return !(recyclerView != null && position != -1 && hasItemFocus(recyclerView, position));
    }

    @Override
    public final void submitList(List newVisibleList, Runnable commitCallback) {

        List<ChaineTVEntity> filteredList = null;
        if (newVisibleList != null) {
            filteredList = new ArrayList<>(newVisibleList.size());
            for (ChaineTVEntity c : (List<ChaineTVEntity>) newVisibleList) {
                if (c == null || c.hidden) continue;
                filteredList.add(c);
            }
        }

        super.submitList(filteredList, commitCallback);
    }

    public final void setRecyclerFocused(boolean focused) {
        // Repeating the same focus state does nothing; a change posts ViewActionTask for the
        // selected row, if one is found, on the main handler.
        if (recyclerHasFocus == focused) return;

        recyclerHasFocus = focused;

        int pos = findSelectedPosition();
        if (pos != -1)
            handler.post(new androidx.media3.effect.ViewActionTask(this, pos, 13));
    }

    public final int findSelectedPosition() {
        // Scans the current list and returns the first match, so several rows numbered alike with
        // no expected id resolve to the earliest.
        if (channelNumber == -1) return -1;

        List<ChaineTVEntity> channels = getCurrentList();
        for (int i = 0; i < channels.size(); i++) {
            if (isSelectedChannel(channels.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final void reloadEpg(List list) {
        // Goes through submitList, so hidden channels are filtered out here too.
        submitList(list, null);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(
            android.view.ViewGroup parent,
            int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView =
                LayoutInflater.from(context).inflate(
                        R.layout.item_channel_tv_navigator,
                        parent,
                        false);

        return new ChannelViewHolder(this, itemView);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List payloads) {

        ChannelViewHolder vh =
                (ChannelViewHolder) holder;

        // Payload binds touch only what changed: SELECTION_CHANGED resets the selected flag and
        // LOGO_CHANGED reloads the logo.
        if (!payloads.isEmpty()) {

            boolean update =
                    payloads.contains("SELECTION_CHANGED");

            if (update) {

                boolean empty =
                        isItemSelected(position);

                vh.itemView.setSelected(
                        empty);
            }

            if (payloads.contains("LOGO_CHANGED")) {

                ChaineTVEntity item =
                        (ChaineTVEntity) getItem(position);

                loadLogo(vh, item);

                update = true;
            }

            // Any other payload goes to the base method, which falls back to the full bind.
            if (!update) {

                super.onBindViewHolder(
                        vh,
                        position,
                        payloads);
            }

        } else {

            // No payloads means a full rebind.
            bindChannelView(vh, position);
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        bindChannelView((ChannelViewHolder) holder, position);
    }

    /**
     * Binds name, number, text sizes, program text, selection and logo, then replaces the row
     * listeners so a recycled view acts on this holder.
     */
    public final void bindChannelView(ChannelViewHolder holder, int position) {

        ChaineTVEntity channel = (ChaineTVEntity) getItem(position);

        NavigatorAppearance.applyAppearance(holder.itemView);

        ImageView timeshiftIcon = holder.timeshiftIcon;
        TextView programTitle = holder.currentProgram;
        TextView channelName = holder.name;
        // Falls back from the display name to the raw name, and a null name ends up as "".
        String baseName = channel != null
                ? channel.getDisplayName()
                : "";

        if (TextUtils.isEmpty(baseName) && channel != null) {
            baseName = channel.name;
        }
        if (TextUtils.isEmpty(baseName)) {
            baseName = baseName != null ? baseName : "";
        }

        boolean showNumbers = true;
        // Numbers stay on when the preference is unset or reading it throws.
        try {
            android.content.SharedPreferences p =
                    holder.itemView.getContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            showNumbers = p.getBoolean(
                    "epg_show_channel_numbers",
                    true
            );
        } catch (Exception ignored) {
        }

        String displayChannelName = baseName;

        // Inside this block channel is never null, because a null channel leaves baseName empty.
        if (showNumbers && !TextUtils.isEmpty(baseName)) {

            HashMap<Integer, Integer> byNum = holder.adapter.positionByNumber;
            HashMap<String, Integer> byKey = holder.adapter.positionByEpgKey;

            // The current list is indexed first and takes precedence; the ChannelState list only
            // fills numbers still missing, and an exception there keeps the first pass.
            if (!holder.adapter.numbersLoaded) {
                holder.adapter.numbersLoaded = true;
                byKey.clear();
                byNum.clear();

                holder.adapter.indexChannels(holder.adapter.getCurrentList(), false);
                try {
                    holder.adapter.indexChannels(ChannelState.INSTANCE.getChannels(), true);
                } catch (Exception ignored) {
                }

            }

            int number = -1;

            Integer rel = null;
            // The pair key is tried only for a positive sourceId: number 7 with sourceId 3 looks
            // up "7:3", and if that is absent the entry for 7 alone is used.
            if (channel.sourceId > 0) {
                rel = byKey.get(channel.number + ":" + channel.sourceId);
            }
            if (rel != null) {
                number = rel;
            } else {
                Integer legacy = byNum.get(channel.number);
                if (legacy != null) number = legacy;
            }

            // Indexed positions start at 1, so number stays -1 and the plain name is shown when
            // neither map has the channel.
            if (number > 0) {
                displayChannelName = holder.itemView.getContext().getString(R.string.epg_channel_numbered_name, number, baseName);
            }
        }

        channelName.setText(displayChannelName);
        channelName.setTextColor(NavigatorAppearance.getTextColorList(holder.itemView.getContext()));
        AppUtils.applyScaledTextSize(channelName, AppUtils.getTextSizeId(holder.itemView.getContext()),3);

        android.content.SharedPreferences prefs =
                holder.itemView.getContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);
        String sizeKey = NavigatorAppearance.getStringPref(prefs,
                "navigator_channel_title_size");
        // The factor multiplies the size set just above, so this step must follow
        // applyScaledTextSize.
        float factor = LiveSize.fromKey(sizeKey).scale;
        channelName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, channelName.getTextSize() * factor);
        AppUtils.applyScaledTextSize(programTitle, AppUtils.getTextSizeId(holder.itemView.getContext()), 4);
        // The program line is capped at 85% of the final name size; a 40 px name limits it to 34
        // px.
        programTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                Math.min(programTitle.getTextSize(), channelName.getTextSize() * 0.85f));
        programTitle.setTypeface(android.graphics.Typeface.create("sans-serif", android.graphics.Typeface.NORMAL));
        programTitle.setTextColor(channelName.getTextColors());

        NavigatorAppearance.applyTextStyleFont(channelName);

        if (timeshiftIcon != null) {
            int exist =
                    channel.getNumber();
            // number holds the tvArchiveDuration column: the icon shows only for a positive
            // number of timeshift days.
            int vis =
                    exist > 0 ? View.VISIBLE : View.GONE;
            timeshiftIcon.setVisibility(vis);
        }
        // The program text is bound with the row's focus state, then the binder posts a refresh.
        logoLoader.bindProgram(programTitle, channel, holder.itemView.hasFocus());
        logoLoader.postRefresh();

        boolean selected =
                isItemSelected(position);

        holder.itemView.setSelected(selected);

        loadLogo(holder, channel);

        // Listeners are set again on every full bind so a recycled view points at its current
        // holder.
        holder.itemView.setOnClickListener(
                new ActionClickListener(this, holder, 4));

        holder.itemView.setOnLongClickListener(
                new LongClickDispatcher(this, holder, 9));

        holder.itemView.setOnFocusChangeListener(
                new SwitchingFocusListener(this, holder,10));

        holder.itemView.setOnKeyListener(
                new KeyEventRouter(this, holder, 9)
        );

    }

    /**
     * Both the loading placeholder and the error image are ic_channels; a null channel loads a
     * null model.
     */
    public final void loadLogo(ChannelViewHolder holder, ChaineTVEntity channel) {
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                .load(channel != null ? StringUtils.getLogoUrl(context, channel) : null)
                .placeholder(R.drawable.ic_channels))
                .error(R.drawable.ic_channels))
                .into(holder.logo);
    }

    /**
     * Rafraichit les logos des items visibles.
     */
    public final void refreshLogos() {
        int count = getItemCount();
        // An empty list has nothing to refresh.
        if (count <= 0) return;

        // RecyclerView does not allow change notifications during layout, so the refresh is posted
        // as FocusCheckTask instead.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(new FocusCheckTask(this, 0));
            return;
        }

        // The payload routes each row to the light LOGO_CHANGED bind instead of a full rebind.
        notifyItemRangeChanged(0, count, "LOGO_CHANGED");
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView =
                recyclerView;

        focusController.attachRecyclerView(recyclerView);
        this.recyclerHasFocus =
                recyclerView.hasFocus();

        ChannelProgramBinder logo =
                this.logoLoader;

        // The binder is detached first, then rewired to this RecyclerView with a new scope.
        logo.detach();

        logo.recyclerView =
                recyclerView;

        // SupervisorJob keeps one failed child from cancelling the others, and work starts on the
        // immediate main dispatcher.
        kotlinx.coroutines.CompletableJob parentJob = kotlinx.coroutines.SupervisorKt.SupervisorJob(null);
        kotlinx.coroutines.CoroutineDispatcher defaultDispatcher = kotlinx.coroutines.Dispatchers.getDefault();
        logo.scope =
                kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
                        CoroutineContext.Element.DefaultImpls.plus(
                                parentJob,
                                kotlinx.coroutines.Dispatchers.getMain().getImmediate()
                        )
                );

        // Whether current programs are shown is read from settings on each attach.
        logo.enabled =
                AppUtils.isShowCurrentProgramEnabled(
                        logo.appContext
                );

        android.content.SharedPreferences prefs =
                logo.prefs;

        prefs.registerOnSharedPreferenceChangeListener(
                logo.prefsListener
        );

        recyclerView.addOnAttachStateChangeListener(
                logo.attachListener
        );

        recyclerView.addOnScrollListener(
                logo.scrollListener
        );

        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        logo.layoutListener
                );

        logo.attachLifecycle();

        logo.updateTicking();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        logoLoader.detach();
        focusController.detachRecyclerView(recyclerView);
        // The reference is cleared only when it points at this RecyclerView, so detaching another
        // one leaves it alone.
        if (this.recyclerView == recyclerView) this.recyclerView = null;
        recyclerHasFocus = false;
        cancelPendingScroll();
        // A null token removes every callback and message, posted ViewActionTasks included.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onViewAttachedToWindow(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        super.onViewAttachedToWindow(vh);
        // Rebind the current program text when the view comes back from the recycle pool.
        ChaineTVEntity channel = getChannelAt(vh.getBindingAdapterPosition());
        // A holder with no adapter position gives NO_POSITION, for which getChannelAt returns
        // null, so only the refresh runs.
        if (channel != null) {
            logoLoader.bindProgram(vh.currentProgram, channel, vh.itemView.hasFocus());
        }
        logoLoader.postRefresh();
    }

    @Override
    public final void onViewDetachedFromWindow(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        // The program title's selected flag is cleared before the row leaves the window.
        vh.currentProgram.setSelected(false);
        super.onViewDetachedFromWindow(vh);
    }

    public final void cancelPendingScroll() {
        // Does nothing when no scroll is pending.
        if (pendingScroll != null) {
            handler.removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
    }

    public final void scrollToHolder(ChannelViewHolder holder) {
        // No scroll while detached, while the navigator is active, or with any layout manager
        // other than StickyFocusLinearLayoutManager.
        if (recyclerView == null || !recyclerView.isAttachedToWindow() || focusController.isActive()) {
            return;
        }
        androidx.recyclerview.widget.RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof StickyFocusLinearLayoutManager)) {
            return;
        }
        int pos = holder.getBindingAdapterPosition();
        // A row that no longer has an adapter position reports NO_POSITION and is skipped.
        if (pos == RecyclerView.NO_POSITION) return;
        StickyFocusLinearLayoutManager slm = (StickyFocusLinearLayoutManager) lm;
        slm.scrollToPositionSticky(recyclerView, pos);
    }

    public final void indexChannels(List<ChaineTVEntity> list, boolean keepExistingRelationIndex) {
        // Positions are 1-based, and null entries are skipped but still count. With
        // keepExistingRelationIndex false later entries overwrite earlier ones, so in [101, 101]
        // number 101 maps to 2; with true an existing entry stays and only gaps are filled.
        if (list == null || list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            ChaineTVEntity ch = list.get(i);
            if (ch == null) continue;
            int pos = i + 1;
            if (!keepExistingRelationIndex || !positionByNumber.containsKey(ch.number)) {
                positionByNumber.put(ch.number, pos);
            }
            if (ch.sourceId > 0) {
                String k = androidx.media3.exoplayer.analytics.ConcatAndHash.join(ch.number, ":", ch.sourceId);
                if (!keepExistingRelationIndex || !positionByEpgKey.containsKey(k)) {
                    positionByEpgKey.put(k, pos);
                }

            }
        }

    }

    public final void setSelectedPosition(int position) {
        int previous = selectedPosition;
        // The same value is a no-op; below -1, or at or past the list size, clears to -1, so 12 in
        // a list of 10 becomes -1.
        if (position == previous && position >= -1) {
            return;
        }
        if (position < -1) {
            selectedPosition = -1;
            return;
        }
        int size = getCurrentList().size();
        if (position >= size) {
            selectedPosition = -1;
            return;
        }
        selectedPosition = position;
    }

    private boolean hasItemFocus(RecyclerView rv, int position) {
        // Finds the item view that contains the focused view and compares its adapter position
        // with the one given.
        if (position == RecyclerView.NO_POSITION) return false;
        View fv = rv.findFocus();
        if (fv == null) return false;
        View ch = rv.findContainingItemView(fv);
        if (ch == null) return false;
        androidx.recyclerview.widget.RecyclerView.ViewHolder vh = rv.getChildViewHolder(ch);
        return vh != null && vh.getBindingAdapterPosition() == position;
    }

    /**
     * A channel item prepared to play (PlaybackStarter.prepareAndPlay, off the main thread): the programme its
     * playback request is built from, the one asked for.
     */
    public TvPlaybackPreparation preparePlayback(app.callbacks.TvMyWaveItem item, ProgramGuideSchedule schedule) {
        return new TvPlaybackPreparation(schedule);
    }
}
