/*
 * Lets one class act as many unrelated callbacks at once: an integer variant chosen at
 * construction and a single untyped target decide which object each callback casts to and drives.
 * Constructors either store a caller-given target or build one themselves (a HashMap, an
 * eight-byte buffer, a LinkedHashMap, a WorkDatabase, or an AtomicFile in the no-backup
 * directory). Each interface method assumes the target already has the type it casts to, so a
 * callback must only be invoked on an instance built for that role; a mismatch throws
 * ClassCastException. Among the methods, only the two database callbacks branch on variant.
 */
package androidx.leanback.app

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.AtomicFile
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.appcompat.widget.SearchView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.BrowseFrameLayout
import androidx.leanback.widget.GridLayoutAccess
import com.bumptech.glide.load.Option
import com.google.gson.internal.ObjectConstructor
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.util.concurrent.CompletableFuture
import androidx.recyclerview.widget.ThrowHelpers
import androidx.work.impl.WorkDatabase

import app.callbacks2.DispatchRunnable

import com.google.android.material.behavior.SwipeDismissAccess
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment
import com.albevo.wavetvplayer.R

import app.core.AppUtils
import common.ViewCallback

import controls.PanelListener

import dispatch.UiTask


import epg.EpgProgressListener

import app.ui2.FileCallback

import guide.GuideListener

import app.onboarding.callbacks.ResultConsumer

import kotlinx.coroutines.sync.withLock

import locking.LockEntry

import app.onboarding.listeners.ConnectionMenuTask

import app.epg3.SidebarGroupListAdapter
import app.epg3.UiTaskRunnable

import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import app.epg3.ActivityTask

/** Shared callback whose behaviour depends on [variant] and the object held in [target]. */
class p_2 : BrowseFrameLayout.OnChildFocusListener, BaseGridView.OnKeyInterceptListener, AccessibilityViewCommand, Option.CacheKeyUpdater<Long>,
        ObjectConstructor<Any?>, s0.CancelListener, EpgProgressListener, PanelListener, ValueEventListener,
        SearchView.OnQueryTextListener, a5.ItemKeyMapper<Long>, OnApplyWindowInsetsListener, Callback<Any?>, Converter<ResponseBody, Any?>, ViewCallback,
        FileCallback, GuideListener {

    /**
     * Fixed at construction; the one-argument constructor uses it to pick the initial target, and
     * the database callbacks treat 10 differently from every other value.
     */
    @JvmField
    val variant: Int

    /**
     * Untyped holder of the object the callbacks cast to; under the one-argument constructor with
     * variant 21 it stays null until something assigns it.
     */
    @JvmField
    var target: Any? = null

    /**
     * Builds a default target: 11 gets a HashMap, 15 the 8-byte ByteBuffer that update needs, 21
     * leaves target null, and any other variant, such as 0, gets a LinkedHashMap, which is the
     * shape withKeyLock expects.
     */
    constructor(variant: Int) {
        this.variant = variant
        when (variant) {
            11 -> target = HashMap<Any?, Any?>()
            15 -> target = ByteBuffer.allocate(8)
            21 -> {}
            else -> target = LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * owner is accepted but not stored; only target and variant are kept.
     */
    constructor(owner: Any?, target: Any?, variant: Int) {
        this.variant = variant
        this.target = target
    }

    constructor(target: Any?, variant: Int) {
        this.variant = variant
        this.target = target
    }

    constructor(workDatabase: WorkDatabase) {
        variant = 6
        target = workDatabase
    }

    /**
     * Variant is always 19 here, and the target wraps a fixed JSON file name inside the context's
     * no-backup directory.
     */
    constructor(context: Context) {
        variant = 19
        val noBackupFilesDir = context.noBackupFilesDir
        target = AtomicFile(File(noBackupFilesDir, "waveo_entitlement_state_v1.json"))
    }

    /**
     * Clamps progress into 0..100 before forwarding, so -5 is reported as 0 and 130 as 100; the
     * source label is always epg.
     */
    override fun onProgress(progress: Int, message: String) {
        val percent = Math.max(0, Math.min(100, progress))
        (target as UpdateService).reportProgress(percent, "epg", message)
    }

    override fun isCancelled(): Boolean {
        return (target as UpdateService).isCancelled()
    }

    override fun onCleared() {}

    /**
     * Feeds the digest the key bytes, then the long as eight big-endian bytes. The shared buffer
     * is locked and rewound before putLong because putLong advances the position, and a second
     * call on an unrewound 8-byte buffer would throw BufferOverflowException; for value 1 the
     * digest receives seven zero bytes and then 0x01.
     */
    override fun update(keyBytes: ByteArray, value: Long, digest: MessageDigest) {
        digest.update(keyBytes)
        val buffer = target as ByteBuffer
        synchronized(buffer) {
            buffer.position(0)
            digest.update(buffer.putLong(value).array())
        }
    }

    /**
     * Parses one strict JSON value with the TypeAdapter held in target, then requires
     * END_DOCUMENT, so trailing content such as a second object fails. The body is closed in
     * finally whether parsing succeeds or throws.
     */
    override fun convert(value: ResponseBody): Any? {
        val reader = value.charStream()
        val jsonReader = JsonReader(reader)
        jsonReader.setLenient(false)
        try {
            val result = (target as com.google.gson.TypeAdapter<*>).read(jsonReader)
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw com.google.gson.JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            value.close()
        }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return false
    }

    /**
     * Acts only when focus moves to a different direct child of the root. Focus on the details
     * root brings the rows grid back and shows the title; focus on the video surface slides the
     * rows out and hides the title; any other child just shows the title.
     */
    override fun onRequestChildFocus(view: View, focused: View?) {
        val fragment = target as DetailsSupportFragment
        if (view != fragment.mRootView.focusedChild) {
            if (view.id == R.id.details_fragment_root) {
                val gridView = fragment.mRowsSupportFragment?.verticalGridView
                if (gridView != null) {
                    val layoutManager = GridLayoutAccess(gridView)
                    val recyclerView = layoutManager.baseGridView
                    val flags = layoutManager.flags
                    // Acts only when bit 0x40 is set, and clears it first; the video-surface
                    // branch below sets that bit, so the two branches toggle it between them.
                    if ((flags and 0x40) != 0) {
                        layoutManager.flags = flags and 0x40.inv()
                        val position = layoutManager.focusPosition
                        // A non-negative focus position scrolls back to the selection; a negative
                        // one clears both 0x40 and 0x80 and requests a plain layout instead.
                        if (position >= 0) {
                            layoutManager.scrollToSelection(position, layoutManager.subFocusPosition, true)
                        } else {
                            layoutManager.flags = flags and 0xc0.inv()
                            layoutManager.requestLayout()
                        }
                        // Reads the flags again instead of reusing flags, so any change made by
                        // the calls above is seen before bit 0x80 is checked.
                        val newFlags = layoutManager.flags
                        if ((newFlags and 0x80) != 0) {
                            layoutManager.flags = newFlags and 0x80.inv()
                            // scrollState 0 is idle. While a scroll or smooth scroll is running, the
                            // layout request waits for a scroll listener instead.
                            if (recyclerView.scrollState == 0 && !layoutManager.isSmoothScrolling()) {
                                layoutManager.requestLayout()
                            } else {
                                recyclerView.addOnScrollListener(ad.SlideInScrollListener(layoutManager, 2))
                            }
                        }
                    }
                }
                fragment.showTitle(true)
                return
            }
            if (view.id == R.id.video_surface_container) {
                val gridView = fragment.mRowsSupportFragment?.verticalGridView
                if (gridView != null) {
                    val layoutManager = GridLayoutAccess(gridView)
                    val flags = layoutManager.flags
                    // Setting 0x40 keeps the slide from running twice: repeated focus on the video
                    // surface does nothing until the root branch clears the bit.
                    if ((flags and 0x40) == 0) {
                        layoutManager.flags = flags or 0x40
                        // With no children there is nothing to scroll, but the bit is still set.
                        if (layoutManager.childCount != 0) {
                            val orientation = layoutManager.orientation
                            val recyclerView = layoutManager.baseGridView
                            // Orientation 1 is vertical, so the slide-out distance goes to dy;
                            // otherwise it goes to dx.
                            if (orientation == 1) {
                                recyclerView.smoothScrollBy(0, layoutManager.slideOutDistance, AccelerateDecelerateInterpolator())
                            } else {
                                recyclerView.smoothScrollBy(layoutManager.slideOutDistance, 0, AccelerateDecelerateInterpolator())
                            }
                        }
                    }
                }
                fragment.showTitle(false)
                return
            }
            fragment.showTitle(true)
        }
    }

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        return (target as PlaybackSupportFragment).onInterceptInputEvent(event)
    }

    /**
     * Debounces typing. Every change cancels the pending search, and a trimmed text that differs
     * from pendingQuery resets the state and results. A search is posted 1000 ms later only for
     * three or more characters: typing ab searches nothing, abc schedules a search, and abcd
     * cancels it and schedules another. An empty query shows the prompt message and reloads the
     * default content when enabled.
     */
    override fun onQueryTextChange(query: String): Boolean {
        val activity = target as GlobalSearchActivity
        val handler = activity.mainHandler
        val normalized = GlobalSearchActivity.trimToString(query)
        val pending = activity.pendingRunnable
        if (pending != null) {
            handler.removeCallbacks(pending)
            activity.pendingRunnable = null
        }
        if (normalized != activity.pendingQuery) {
            activity.resetSearchState()
            activity.clearResultsFor(normalized)
        }
        if (normalized.length >= 3) {
            // Search is started once typing pauses
            val search = UiTaskRunnable(this, normalized, 0)
            activity.pendingRunnable = search
            activity.setLoadingVisible(true)
            handler.postDelayed(search, 1000L)
        } else if (normalized.isEmpty()) {
            activity.currentQuery = ""
            activity.pendingQuery = ""
            activity.searchCompleted = false
            activity.showEmptyState(activity.getString(R.string.ui_commencez_a_taper_pour_rechercher))
            activity.resultsAdapter?.setQuery("")
            if (activity.showsDefaultContent) {
                activity.loadDefaultContent()
            }
        }
        // Returning false leaves the SearchView's default handling in place.
        return false
    }

    /**
     * For three or more characters, submitting hides the keyboard, clears focus from the search
     * view and its edit text, and records the query. It searches at once unless the same query
     * already completed, so earlier results stay, and it posts the ActivityTask after 1000 ms
     * either way. Shorter queries are ignored.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        val activity = target as GlobalSearchActivity
        val handler = activity.mainHandler
        val normalized = GlobalSearchActivity.trimToString(query)
        if (normalized.length >= 3) {
            activity.hideKeyboard()
            activity.searchView.clearFocus()
            GlobalSearchActivity.findEditText(activity.searchView)?.clearFocus()
            activity.searchState.record(normalized)
            if (normalized != activity.pendingQuery || !activity.searchCompleted) {
                val pending = activity.pendingRunnable
                if (pending != null) {
                    handler.removeCallbacks(pending)
                    activity.pendingRunnable = null
                }
                activity.performSearch(normalized)
            }
            handler.postDelayed(ActivityTask(activity, 5), 1000L)
        }
        return false
    }

    /**
     * Transport failures complete the future exceptionally, so a waiting caller gets the
     * throwable.
     */
    override fun onFailure(call: Call<Any?>, e: Throwable) {
        (target as CompletableFuture<Any?>).completeExceptionally(e)
    }

    /**
     * Requires the top bar to be enabled, the controls overlay hidden and playback active; in
     * landscape layout the screen must also be at least 480 dp tall, so a 400 dp landscape screen
     * returns false.
     */
    fun canShowInfoBar(): Boolean {
        val activity = target as VideoPlayerActivity
        return activity.showTopInfoBar && !activity.controlsOverlay.isShown() && activity.isPlaybackActive() &&
                (!activity.isLandscapeLayout || activity.resources.configuration.screenHeightDp >= 480)
    }

    /**
     * Turns the ready file into a file Uri before handing it to the intro activity's import.
     */
    override fun onFileReady(file: File) {
        val activity = target as AppIntroActivity
        val uri = Uri.fromFile(file)
        activity.importFile(uri)
    }

    /**
     * Any running fade is cancelled first so an older animation cannot overwrite the new state.
     * hide sets GONE at once; otherwise the bar fades in over 140 ms only in landscape with active
     * playback, and in every other case its visibility stays as it was.
     */
    fun updateInfoBar(hide: Boolean) {
        val activity = target as VideoPlayerActivity
        val view = activity.findViewById<View>(R.id.infoBarTop)
        if (view != null) {
            view.animate().cancel()
            if (hide) {
                view.visibility = View.GONE
                return
            }
            if (activity.isLandscapeLayout && activity.isPlaybackActive()) {
                view.alpha = 0.0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1.0f).setDuration(140L).start()
            }
        }
    }

    /**
     * Accessibility dismiss action: when the behavior allows it, the view is moved a full width
     * sideways and made transparent, then the dismiss listener is told. Direction 0 under RTL or 1
     * under LTR moves it by minus its width; any other pair moves it right, so a 300 px LTR view
     * with direction 0 moves by +300. Otherwise nothing changes and false is returned.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = SwipeDismissAccess.getSwipeDirection(behavior)
            view.offsetLeftAndRight(
                    if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width)
            view.alpha = 0.0f
            val listener = behavior.listener
            if (listener != null) {
                (listener as SwipeDismissBehavior.OnDismissListener).onDismiss(view)
            }
            return true
        }
        return false
    }

    /**
     * Creates an instance of the class in target through Gson's UnsafeAllocator, which skips
     * constructors; a failure becomes a runtime exception whose message names the type and
     * suggests an InstanceCreator or TypeAdapter.
     */
    override fun construct(): Any? {
        val type = target as Class<*>
        try {
            return com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance(type)
        } catch (e: Exception) {
            ThrowHelpers.throwRuntime(androidx.media3.exoplayer.hls.InflateAndConcat.surround("Unable to create instance of ", type,
                    ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."),
                    e)
            return null
        }
    }

    /**
     * Linear search for the group whose id equals a Long key, so the cost grows with the group
     * count; non-Long keys and unknown ids give -1. With ids 5, 9 and 12, key 9 returns 1.
     */
    override fun getPosition(key: Any?): Int {
        if (key is Long) {
            val groups = (target as SidebarGroupListAdapter).groups
            for (i in 0 until groups.size) {
                if ((groups[i] as GroupEntity).id == key) {
                    return i
                }
            }
        }
        return -1
    }

    // Kinds nothing builds: nothing calls s0.CancelListener.onCancel (the body is in p_2UnbuiltKinds).
    override fun onCancel() {}

    /**
     * For variant 10, loadAttempt counts across calls, so after three retries the same codes fall
     * through to the error runnable; each retry is posted after 2000 ms while a UI update runs at
     * once. Any other variant assumes a QR dialog and just stops its pending work and shows the
     * error status.
     */
    override fun onCancelled(error: DatabaseError) {
        when (variant) {
            10 -> {
                val fragment = target as ConnectionMenuSlideFragment
                val code = error.code
                // Network, unavailable and disconnected errors are retried a few times
                if ((code == -24 || code == -10 || code == -4) && fragment.loadAttempt < 3) {
                    fragment.loadAttempt++
                    fragment.mainHandler.postDelayed(ConnectionMenuTask(this, 0), 2000L)
                    fragment.activity?.runOnUiThread(ConnectionMenuTask(this, 1))
                    return
                }
                fragment.activity?.runOnUiThread(DispatchRunnable(this, error, 10))
            }
            else -> {
                val dialog = target as EpgSourceQrDialogFragment
                dialog.clearPendingWork()
                dialog.setStatus(R.string.qr_status_error)
            }
        }
    }

    /**
     * For variant 10 the snapshot may be a plain string URL or a HashMap. In a map, a type of url
     * paired with value wins, then url, then value; the EPG address comes from epg, else epgUrl,
     * trimmed and dropped when blank, so {url: x, epgUrl: ' '} gives url x and no EPG address.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        when (variant) {
            10 -> {
                val fragment = target as ConnectionMenuSlideFragment
                try {
                    if (snapshot.exists()) {
                        var url: String? = null
                        var epgUrl: String? = null
                        if (snapshot.value is HashMap<*, *>) {
                            val value = snapshot.value as HashMap<*, *>
                            url = if (value.containsKey("type") && value.containsKey("value")
                                    && "url" == value["type"]) {
                                value["value"] as? String
                            } else if (value.containsKey("url")) {
                                value["url"] as? String
                            } else if (value.containsKey("value")) {
                                value["value"] as? String
                            } else {
                                null
                            }
                            if (value.containsKey("epg")) {
                                epgUrl = (value["epg"] as? String)?.trim()?.ifEmpty { null }
                            } else if (value.containsKey("epgUrl")) {
                                epgUrl = (value["epgUrl"] as? String)?.trim()?.ifEmpty { null }
                            }
                        } else if (snapshot.value is String) {
                            url = snapshot.getValue(String::class.java)
                        }
                        // Only a non-blank URL logs the scan to analytics, passes both addresses
                        // to the UI thread when the intro activity exists, and updates the status
                        // text; exceptions thrown while parsing are reported on the UI thread
                        // instead.
                        if (url != null && url.trim().isNotEmpty()) {
                            val analytics = fragment.connectionTracker
                            if (analytics != null) {
                                val bundle = Bundle()
                                bundle.putLong("qr_scanned_timestamp", System.currentTimeMillis())
                                (analytics.store as FirebaseAnalytics).logEvent("qr_code_scanned", bundle)
                                analytics.logMethodSelected("qr")
                            }
                            if (fragment.introActivity != null) {
                                fragment.activity?.runOnUiThread(androidx.fragment.app.PostedFollowUp(this, epgUrl, url, 29))
                            }
                            fragment.qrStatusText?.setText(R.string.qr_status_received)
                        }
                    }
                } catch (e: Exception) {
                    fragment.activity?.runOnUiThread(DispatchRunnable(this, e, 11))
                }
            }
            else -> {
                // Other variants read an EPG source: a plain string, or a map in which epgUrl
                // takes priority over epg; blank values count as none.
                val dialog = target as EpgSourceQrDialogFragment
                val value = snapshot.value
                var epgUrl: String? = null
                if (value is String) {
                    epgUrl = value.trim().ifEmpty { null }
                } else if (value is Map<*, *>) {
                    epgUrl = (value["epgUrl"] as? String)?.trim()?.ifEmpty { null }
                            ?: (value["epg"] as? String)?.trim()?.ifEmpty { null }
                }
                // delivered makes only the first non-blank URL count, because later snapshots
                // can still arrive before clearPendingWork takes effect.
                if (epgUrl != null && epgUrl.trim().isNotEmpty() && !dialog.delivered) {
                    dialog.delivered = true
                    dialog.setStatus(R.string.epg_sources_advanced_qr_received)
                    dialog.clearPendingWork()
                    // Deletes this session's request node after delivery; a null reference or key
                    // skips the step.
                    val requestsRef = dialog.databaseReference
                    if (requestsRef != null) {
                        val sessionKey = dialog.uniqueId
                        if (sessionKey != null) {
                            try {
                                requestsRef.child(sessionKey).removeValue()
                            } catch (e: Exception) {
                                // Failing to clean up the request does not affect the result
                            }
                        }
                    }
                    val listener = dialog.listener
                    val activity = dialog.activity
                    // With both a listener and an activity, the trimmed URL goes to the listener
                    // on the UI thread; otherwise a dialog that is still added just closes,
                    // allowing state loss.
                    if (listener != null && activity != null) {
                        val trimmed = epgUrl.trim()
                        activity.runOnUiThread(UiTask(this, listener, trimmed, 3))
                    } else if (dialog.isAdded) {
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /** Runs [block] while holding the mutex registered for [key]; unused entries are removed afterwards. */
    suspend fun <T> withKeyLock(key: String, block: suspend () -> T): T {
        // Registration and holder counting happen under the map's monitor, so a key cannot be
        // removed while another caller is about to wait on its mutex. holders counts callers
        // waiting or running, and the last one out removes the entry: two overlapping calls for
        // the same key share one LockEntry, and only the later exit removes it. target must be the
        // LinkedHashMap built by default.
        val entry = synchronized(target as LinkedHashMap<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val locks = target as LinkedHashMap<String, LockEntry>
            val lock = locks.getOrPut(key) { LockEntry() }
            lock.holders++
            lock
        }
        try {
            return entry.mutex.withLock { block() }
        } finally {
            // The finally block runs on exceptions and cancellation too, which keeps the holder
            // count balanced.
            synchronized(target as LinkedHashMap<*, *>) {
                if (--entry.holders == 0) {
                    (target as LinkedHashMap<*, *>).remove(key)
                }
            }
        }
    }

    /**
     * Retrofit calls this for every HTTP response, error statuses included, so the future
     * completes with the whole Response and callers must check its status.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        (target as CompletableFuture<Any?>).complete(response)
    }

    /**
     * Counterpart of getPosition: returns the group id at that position, or null when the adapter
     * has no group there.
     */
    override fun getKey(position: Int): Any? {
        val entity = (target as SidebarGroupListAdapter).getGroup(position)
        if (entity != null) {
            return entity.id
        }
        return null
    }

    // Kinds nothing builds: no built p_2 is handed out as an insets listener (the body is in p_2UnbuiltKinds).
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets

    /**
     * When intro slides finish, opens the storage picker with a ResultConsumer for this activity.
     */
    override fun onFinished() {
        val activity = target as AppIntroActivity
        // The prompt is skipped during a restore or once the activity is finishing.
        if (!activity.isRestoring && !activity.isFinishing) {
            AppUtils.showStoragePicker(activity, false, ResultConsumer(activity, 0), null)
        }
    }

    /**
     * Runs the stored function only while EpgFragment reports itself active; otherwise the trigger
     * is dropped.
     */
    override fun onTriggered() {
        if (EpgFragment.isActive()) {
            (target as Function0<*>).invoke()
        }
    }
}
