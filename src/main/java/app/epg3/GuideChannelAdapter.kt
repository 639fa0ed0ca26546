/*
 * Backs the EPG channel column of a RecyclerView. It keeps the channel rows in items, the schedule
 * for each channel id in currentPrograms, and each id's position in indexByName. There are three
 * update paths. submitChannelsAndPrograms replaces everything and dispatches a DiffUtil result.
 * updatePrograms changes schedules only and rebinds with a ChannelUpdatePayload. updateChannels
 * rewrites names and logos in place when the id order is unchanged. Every path re-posts itself
 * when the RecyclerView is computing a layout, and generation lets a posted full submit detect
 * that it has gone stale.
 */
package app.epg3

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.LongClickDispatcher
import app.clicks.ActionClickListener
import app.core.AppUtils
import app.core.DeviceUiUtils
import app.core.StringUtils
import app.theme2.ThemeMode
import app.theme2.ThemeUtils
import app.ui.KeyEventRouter
import app.ui.SwitchingFocusListener
import app.util.ScaleValues
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.math.max

class GuideChannelAdapter(
    val context: Context,
    val fragment: EpgFragment,
    val callback: (ProgramGuideSchedule) -> Any?,
    val dataSource: ItemActionListener
) : RecyclerView.Adapter<GuideChannelViewHolder>() {

    /**
     * Every element is cast to SimpleChannel wherever it is read, and its channelId is the key for
     * currentPrograms, indexByName and stable ids.
     */
    val items = ArrayList<GuideChannelItem>()
    val currentPrograms = mutableMapOf<String, ProgramGuideSchedule?>()
    /**
     * Channel id to first position. Only rebuildIndex updates it, so it must run after every
     * replacement of items.
     */
    val indexByName = mutableMapOf<String, Int>()

    /**
     * Bitmap cache holding up to 100 entries. It is emptied on detach and whenever updateChannels
     * swaps the items.
     */
    val cache = androidx.collection.LruCache<String, Bitmap>(100)
    @JvmField var recyclerView: RecyclerView? = null
    val requestOptions = com.bumptech.glide.request.RequestOptions()
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .placeholder(R.drawable.programguide_icon_placeholder)
        .error(R.drawable.programguide_icon_placeholder)

    val prefs: SharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
    /**
     * Both preferences are read once at construction. A later change takes effect only by
     * assigning these vars.
     */
    var channelNameTwoLines = prefs.getBoolean("epg_channel_name_two_lines", false)
    var showChannelNumbers = prefs.getBoolean("epg_show_channel_numbers", true)
    /**
     * Evaluated once, so every holder this adapter creates uses the same layout.
     */
    val classicLayout = ThemeUtils.getEffectiveThemeMode(context) == ThemeMode.CLASSIC

    /**
     * Channel id whose card is highlighted even when that channel is not playing.
     */
    @JvmField var query: String? = null
    /**
     * Incremented on detach and on every submit. A posted submit runs only if the value is still
     * the one it captured. Example: two submits during layout post with 1 and 2, and only the
     * second applies.
     */
    @JvmField var generation = 0L

    init {
        // Stable ids come from the channelId hash. getItemId gives -1 for a position outside
        // items.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long =
        if (position in items.indices) (items[position] as SimpleChannel).channelId.hashCode().toLong() else -1L

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        recyclerView = rv
        // Without an animator, diffs and range changes apply immediately, with no change
        // animations.
        rv.setItemAnimator(null)
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        super.onDetachedFromRecyclerView(rv)
        recyclerView = null
        // Invalidates any submit still waiting in a posted runnable.
        generation++
        cache.evictAll()
    }

    fun getChannelIdAt(position: Int): String? =
        if (position in items.indices) (items[position] as SimpleChannel).channelId else null

    fun indexOfChannel(name: String): Int = indexByName[name] ?: -1

    fun rebuildIndex() {
        indexByName.clear()
        // putIfAbsent keeps the first index for a repeated id. For example, ids [a, b, a] map a to
        // 0.
        items.forEachIndexed { idx, ch -> indexByName.putIfAbsent((ch as SimpleChannel).channelId, idx) }
    }

    fun refreshVisibleHolders() {
        val rv = recyclerView ?: return
        // Retries on a later frame instead of touching holders mid-layout.
        if (rv.isComputingLayout()) {
            rv.post { refreshVisibleHolders() }
            return
        }
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i) ?: continue
            val holder = rv.getChildViewHolder(child) as? GuideChannelViewHolder ?: continue
            val pos = holder.getBindingAdapterPosition()
            if (pos == RecyclerView.NO_POSITION || pos < 0 || pos >= items.size) continue
            val ch = items[pos] as SimpleChannel
            holder.updateRecordingIndicator(ch, currentPrograms[ch.channelId])
        }
    }

    /**
     * Returns pos if that row still holds the same channel id, or if ch is null. Otherwise it
     * looks up the id, and returns -1 when ch is null with pos out of range, or when the id is
     * absent.
     */
    fun findPositionOf(ch: GuideChannelItem?, pos: Int): Int {
        if (pos in items.indices && (ch == null || (items[pos] as SimpleChannel).channelId == (ch as SimpleChannel).channelId))
            return pos
        return ch?.let { indexByName[(it as SimpleChannel).channelId] } ?: -1
    }

    fun setQuery(q: String?) {
        if (query == q) return
        query = q
        val rv = recyclerView
        // A full rebind is needed because the highlighted card may move to any row.
        if (rv?.isComputingLayout() == true) rv.post { notifyDataSetChanged() } else notifyDataSetChanged()
    }

    fun updateChannels(newItems: List<GuideChannelItem>) {
        // Applies only when the ids match in the same order. Any other list is ignored without
        // notice.
        if (items.size != newItems.size) return
        for (i in items.indices)
            if ((items[i] as SimpleChannel).channelId != (newItems[i] as SimpleChannel).channelId) return

        val rv = recyclerView
        // Copies the list so the deferred call does not see later changes to the caller's list.
        if (rv?.isComputingLayout() == true) { val snap = newItems.toList(); rv.post { updateChannels(snap) }; return }

        items.clear(); items.addAll(newItems); rebuildIndex(); cache.evictAll()
        // Visible rows are rebound directly, without a notify, so only names, logos and compact
        // mode change.
        rv?.let { r ->
            for (i in 0 until r.childCount) {
                val child = r.getChildAt(i) ?: continue
                val holder = r.getChildViewHolder(child) as? GuideChannelViewHolder ?: continue
                val pos = holder.getBindingAdapterPosition()
                if (pos == RecyclerView.NO_POSITION || pos >= items.size) continue
                val ch = items[pos]
                holder.setCompactMode(holder.adapter.channelNameTwoLines)
                holder.bindChannelName(ch, pos, R.string.text_chaine_sans_nom)
                holder.loadLogo(ch)
            }
        }
    }

    fun submitChannelsAndPrograms(
        newChannels: List<GuideChannelItem>,
        newPrograms: Map<String, ProgramGuideSchedule?>
    ) {
        val rv = recyclerView
        if (rv?.isComputingLayout() == true) {
            // Snapshots are taken here and generation is bumped, so only the latest deferred
            // submit will apply.
            val snap = newChannels.toList(); val progSnap = HashMap(newPrograms)
            generation++
            val gen = generation
            rv.post {
                if (generation == gen) submitChannelsAndPrograms(snap, progSnap)
            }
            return
        }

        generation++
        // Remember the focused row's item id so focus can be restored after
        // the diff has been dispatched.
        val focusedChId = rv?.findFocus()?.let { f ->
            var v: View? = f; while (v != null && v.parent != recyclerView) v = v.parent as? View
            val pos = v?.let { if (recyclerView != null) (it.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition else null }
            if (pos != null && pos != RecyclerView.NO_POSITION) getItemId(pos) else null
        }
        val oldItems = items.toList(); val oldPrograms = HashMap(currentPrograms)
        val diff = DiffUtil.calculateDiff(
            ItemDiffCallback(oldItems, newChannels, oldPrograms, newPrograms), true)
        // State is replaced before dispatching, so the binds the dispatch triggers read the new
        // data.
        items.clear(); items.addAll(newChannels); rebuildIndex()
        currentPrograms.clear(); currentPrograms.putAll(newPrograms)
        diff.dispatchUpdatesTo(this)

        if (focusedChId != null) {
            // Posted so focus is requested after the diff has been laid out.
            recyclerView?.post { fragment.tryRequestFocusForChannel(focusedChId) }
        }
    }

    fun updatePrograms(updated: LinkedHashMap<String, ProgramGuideSchedule?>) {
        if (updated.isEmpty()) return
        val rv = recyclerView
        if (rv?.isComputingLayout() == true) { val snap = LinkedHashMap(updated); rv.post { updatePrograms(snap) }; return }
        // Applies each update to currentPrograms, where null removes the entry, and collects the
        // row index. Ids not in indexByName are ignored.
        val changed = updated.keys.mapNotNull { ch ->
            val idx = indexByName[ch] ?: return@mapNotNull null
            if (updated[ch] != null) currentPrograms[ch] = updated[ch]!!
            else currentPrograms.remove(ch)
            idx
        }
        if (changed.isEmpty()) return
        val sorted = changed.distinct().sorted()
        if (sorted.isEmpty()) return

        // Merges the sorted indexes into contiguous runs. For example, [2,3,4,7,9,10] becomes
        // 2..4, 7..7 and 9..10, which is three notifications.
        val ranges = ArrayList<IntRange>()
        var start = sorted.first(); var end = start
        for (i in 1 until sorted.size) {
            if (sorted[i] == end + 1) end = sorted[i]
            else { ranges += IntRange(start, end); start = sorted[i]; end = start }
        }
        ranges += IntRange(start, end)

        val payload = ChannelUpdatePayload()
        // Past 16 runs, a single notification covers first to last. This also rebinds the
        // unchanged rows between them.
        if (ranges.size > 16) {
            val s = sorted.first(); notifyItemRangeChanged(s, sorted.last() - s + 1, payload)
        } else {
            for (r in ranges) notifyItemRangeChanged(r.first, r.last - r.first + 1, payload)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideChannelViewHolder {
        val view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
            parent,
            if (classicLayout) R.layout.grid_channel_item_classic else R.layout.grid_channel_item,
            parent,
            false
        )
        return GuideChannelViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: GuideChannelViewHolder, position: Int) = bindItem(holder, position)

    /**
     * A payload bind refreshes only the schedule and the selection, keeping the name, logo,
     * scaling and listeners from the last full bind.
     */
    override fun onBindViewHolder(holder: GuideChannelViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            bindItem(holder, position)
        } else {
            for (payload in payloads) {
                if (payload is ChannelUpdatePayload) {
                    val ch = items[position] as SimpleChannel
                    val chId = ch.channelId
                    holder.bindPrograms(ch, currentPrograms[chId])
                    // Same selection rule as bindItem: the query match first, then whether the
                    // channel is playing.
                    holder.setCardSelected(
                        if (query != null && query == chId) true else fragment.isChannelPlaying(chId)
                    )
                }
            }
        }
    }

    fun bindItem(holder: GuideChannelViewHolder, position: Int) {
        val channel = items[position]
        val ch = channel as SimpleChannel
        val chId = ch.channelId
        val program = currentPrograms[chId]

        holder.setCompactMode(holder.adapter.channelNameTwoLines)
        holder.bindChannelName(channel, position, R.string.text_chaine_sans_nom)
        holder.loadLogo(channel)
        holder.bindPrograms(channel, program)

        // Highlight the selected channel
        val isSelected = query == chId || fragment.isChannelPlaying(chId)
        holder.setCardSelected(isSelected)

        // Font sizes
        val autoOpt = StringUtils.getTextScale(context)
        val sizeOpt = ScaleValues.toFactor(StringUtils.getEpgListCardSize(context))
        val contentView = holder.itemView
        if (autoOpt > 0f) DeviceUiUtils.scaleTextViews(contentView, autoOpt, AppUtils.getTextFontId(contentView.context))
        if (sizeOpt > 0f) DeviceUiUtils.scaleViewTree(contentView, sizeOpt)
        // The height follows the larger of the two factors.
        DeviceUiUtils.scaleViewHeight(holder.itemView, max(autoOpt, sizeOpt))

        // Listeners are re-created on every full bind. SwitchingFocusListener captures the
        // position current at this bind.
        holder.itemView.setOnClickListener(ActionClickListener(holder, this, 25))
        holder.itemView.setOnLongClickListener(
            LongClickDispatcher(this, holder, 13)
        )
        holder.itemView.setOnFocusChangeListener(
            SwitchingFocusListener(holder, position, this)
        )
        holder.itemView.setOnKeyListener(
            KeyEventRouter(holder, this, 20)
        )
    }

    /**
     * Resets the holder before reuse: artwork cleared, the logo's Glide request cleared while the
     * activity is alive, and scale, alpha, selection and recording indicator restored to defaults.
     */
    override fun onViewRecycled(holder: GuideChannelViewHolder) {
        super.onViewRecycled(holder)
        holder.getAdapterPosition()

        holder.currentArtwork.clear()
        holder.nextArtwork.clear()

        val ctx = context
        if (ctx is FragmentActivity && !ctx.isDestroyed) {
            try { holder.logo?.let { com.bumptech.glide.Glide.with(ctx).clear(it) } } catch (_: Exception) {}
        }

        holder.itemView.setScaleX(1f)
        holder.itemView.setScaleY(1f)
        holder.itemView.setAlpha(1f)
        holder.setSelectedState(false)
        holder.updateRecordingIndicator(null, null)
    }
}
