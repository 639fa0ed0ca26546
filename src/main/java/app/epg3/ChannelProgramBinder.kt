package app.epg3

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AttachStateListener
import app.callbacks.ScrollDispatcher
import app.core.AppUtils
import app.core.EpgTimezone
import app.dispatch2.SwitchRunnable
import app.ui.PreferenceChangeDispatcher
import app.ui2.LayoutListener
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * Shows the program airing now under each visible row of the channel navigator. Titles come from
 * [ChannelCacheHelper.cache]; a refresh (SwitchRunnable kind 28) loads the visible rows and a few
 * around them, and a tick repeats it at each minute while the list is shown.
 */
class ChannelProgramBinder(
    @JvmField val context: Context,
    @JvmField val dataSource: ChannelNavigatorAdapter
) {
    @JvmField val appContext: Context = context.applicationContext ?: context
    @JvmField val prefs: SharedPreferences = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var scope: CoroutineScope? = null

    /** The "navigator_show_current_program" setting. */
    @JvmField var enabled: Boolean = AppUtils.isShowCurrentProgramEnabled(appContext)

    /** Set by [updateTicking]: the list is attached, shown and its lifecycle is started. */
    @JvmField var visible: Boolean = false

    /** Wider preload around the selected channel, once per list. */
    @JvmField var loadJob: Job? = null
    @JvmField var loaded: Boolean = false

    /** Preload of the visible rows started by a refresh. */
    @JvmField var refreshJob: Job? = null
    @JvmField var tickPending: Boolean = false
    @JvmField var updatePosted: Boolean = false

    /** Provider offset the cached entries must have been loaded with. */
    @JvmField var offsetMinutes: Int = EpgTimezone.getEffectiveOffsetMinutes(appContext)
    @JvmField var timeZone: LocalDate? = null

    @JvmField val prefsListener = PreferenceChangeDispatcher(this, 2)
    @JvmField val attachListener = AttachStateListener(this, 3)
    @JvmField val scrollListener = ScrollDispatcher(this, 7)
    @JvmField val layoutListener = LayoutListener(this, 1)

    private val handler = Handler(Looper.getMainLooper())
    private var ticking = false
    private val tick: Runnable = object : Runnable {
        override fun run() {
            ticking = false
            postRefresh()
            updateTicking()
        }
    }

    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        updateTicking()
        if (event == Lifecycle.Event.ON_START) postRefresh()
    }

    /** Posts one refresh; further calls until it runs are merged into it. */
    fun postRefresh() {
        val rv = recyclerView ?: return
        if (updatePosted) return
        updatePosted = true
        rv.post(SwitchRunnable(this, 28))
    }

    fun bindProgram(view: TextView, channel: ChaineTVEntity?, focused: Boolean) {
        val title = if (enabled && channel != null) currentTitle(channel) else ""
        if (title.isEmpty()) {
            view.text = ""
            view.isSelected = false
            view.visibility = View.GONE
            if (enabled && channel != null) loadAround()
            return
        }
        if (view.text.toString() != title) view.text = title
        view.visibility = View.VISIBLE
        // The title scrolls (marquee) only on the focused row.
        view.isSelected = focused
    }

    private fun currentTitle(channel: ChaineTVEntity): String {
        val entry = ChannelCacheHelper.cache.get(ChannelCacheHelper.toEpgCacheKey(channel)) as? EpgEntry ?: return ""
        val now = System.currentTimeMillis()
        if (entry.offset != offsetMinutes || now < entry.start || now >= entry.end) return ""
        if (!EpgCache.isSnapshotValid(entry.token)) return ""
        return entry.title
    }

    /** Once per list, preloads the channels around the selected one, then rebinds the rows. */
    private fun loadAround() {
        if (loaded || loadJob != null) return
        val s = scope ?: return
        val channels = ArrayList<ChaineTVEntity>(dataSource.currentList as List<ChaineTVEntity>)
        if (channels.isEmpty()) return
        val start = if (dataSource.selectedPosition >= 0) dataSource.selectedPosition else 0
        val job = s.launch {
            ChannelCacheHelper.preloadAround(appContext, channels, start)
            loaded = true
            if (visible) refreshVisibleItems()
        }
        loadJob = job
        job.invokeOnCompletion { if (loadJob === job) loadJob = null }
    }

    /** Rebinds the program line of every row on screen. */
    fun refreshVisibleItems() {
        val rv = recyclerView ?: return
        for (i in 0 until rv.childCount) {
            val holder = rv.getChildViewHolder(rv.getChildAt(i)) as? ChannelViewHolder ?: continue
            val channel = dataSource.getChannelAt(holder.bindingAdapterPosition) ?: continue
            bindProgram(holder.currentProgram, channel, holder.itemView.hasFocus())
        }
    }

    /** Follows the lifecycle of the list's owner (view tree, else the context). */
    fun attachLifecycle() {
        val owner = recyclerView?.findViewTreeLifecycleOwner() ?: (context as? LifecycleOwner)
        val next = owner?.lifecycle
        if (next === lifecycle) return
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = next
        next?.addObserver(lifecycleObserver)
    }

    /** Ticks at each minute while the setting is on and the list is visible; stops otherwise. */
    fun updateTicking() {
        val rv = recyclerView
        val started = lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: true
        visible = rv != null && rv.isAttachedToWindow && rv.isShown && started
        if (!enabled || !visible) {
            stopTicking()
            return
        }
        if (ticking) return
        ticking = true
        val now = System.currentTimeMillis()
        handler.postDelayed(tick, 60000L - now % 60000L)
    }

    fun stopTicking() {
        handler.removeCallbacks(tick)
        ticking = false
    }

    /** Undoes what the adapter set up in onAttachedToRecyclerView. */
    fun detach() {
        stopTicking()
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        recyclerView?.let { rv ->
            rv.removeOnAttachStateChangeListener(attachListener)
            rv.removeOnScrollListener(scrollListener)
            rv.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        loadJob?.cancel()
        loadJob = null
        refreshJob?.cancel()
        refreshJob = null
        tickPending = false
        updatePosted = false
        scope?.cancel()
        scope = null
        recyclerView = null
        visible = false
    }
}
