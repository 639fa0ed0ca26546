/*
 * Bundles many unrelated callback interfaces into one class: each instance stores an integer type
 * and one delegate object, and every override casts delegate to the class that callback needs. The
 * constructor used decides what delegate is, so a bridge must only be handed to callers whose
 * callback matches that delegate, or the cast throws ClassCastException. The type value also picks
 * a branch in the callbacks shared by several screens, such as onCancel2 and onActionComplete.
 * Beyond that, instances share state only through the companion singleton, which holds the user
 * agent preferences.
 */
package app.core

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Typeface
import android.media.tv.TvContract
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.app.BrowseSupportFragment
import o.NavigationView
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wavetvplayer.R
import account.SessionManager
import app.ui.state.ProgressListener
import app.callbacks.TvMyWaveItem
import app.sports.DayUtils
import app.sports.SportsEventMatchGroup
import app.ui2.BackupRestoreController
import app.ui2.FileCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects
import kotlin.reflect.KClass

/**
 * Nothing here is synchronized except getInstance, so thread safety depends entirely on the
 * delegate each callback uses.
 */
class ChannelBridge : androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener, androidx.leanback.widget.g_2,
    androidx.leanback.widget.h0_2, com.google.gson.internal.ObjectConstructor<Any?>, androidx.appcompat.view.menu.MenuBuilder.Callback, FileCallback, androidx.core.view.OnApplyWindowInsetsListener, j5.ImageHeaderReader,
    com.bumptech.glide.load.data.DataRewinder<Any>, retrofit2.CallAdapter<Any, Any>, ProgressListener, MenuCallback, md.d_2, o9.EngineSource<Any> {

    // Selects which behaviour the shared callbacks run and how delegate is interpreted.
    @JvmField
    val type: Int

    /**
     * Fixed at construction and never reassigned; its runtime class must match whichever callback
     * the caller invokes.
     */
    @JvmField
    val delegate: Any

    /**
     * Picks a default delegate from type: 11 gets an LruCache sized 500, 20 gets the byte stream
     * that writeInt and writeBytes append to, and any other type gets an empty insertion-ordered
     * map, such as the lookup read by findChannel.
     */
    constructor(type: Int) {
        this.type = type
        delegate = when (type) {
            11 -> com.bumptech.glide.util.LruCache<Any, Any>(500L)
            20 -> ByteArrayOutputStream()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * Wraps an existing object, for example a BrowseSupportFragment, a Constructor or an
     * InputStream, with the type that selects its branch.
     */
    constructor(delegate: Any, type: Int) {
        this.type = type
        this.delegate = delegate
    }

    /**
     * Type 0 backs getUserAgent with a private preferences file.
     */
    constructor(context: Context) {
        type = 0
        delegate = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Type 19 keeps the class loader as its delegate.
     */
    constructor(classLoader: ClassLoader) {
        type = 19
        delegate = classLoader
    }

    companion object {
        private const val PREFS_NAME = "user_agent_config"
        private const val KEY_CUSTOM_USER_AGENT = "custom_user_agent"

        /**
         * Holds the first instance getInstance builds; later calls reuse it whatever context they
         * pass.
         */
        @JvmField
        var instance: ChannelBridge? = null

        /**
         * Stores the application context's preferences, so the cached singleton holds no reference
         * to an activity.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ChannelBridge = instance ?: ChannelBridge(context.applicationContext).also { instance = it }

        /**
         * Accepts a non-empty value of at most 500 characters with no CR or LF, since a line break
         * cannot be part of a single HTTP header value. A 501-character string, or "a\nb", fails.
         */
        @JvmStatic
        fun isValidUserAgent(ua: String?): Boolean = !TextUtils.isEmpty(ua) && ua!!.length <= 500 && !ua.contains("\n") && !ua.contains("\r")

        /** Playable variants of the match (stream id and live URL set), one per playlist/channel pair, in preview order. */
        @JvmStatic
        fun filterValidChannels(context: Context, group: SportsEventMatchGroup): List<TvMyWaveItem> =
            DayUtils.dedupeAndSort(context, group.variants.filter { it.channelId > 0 && !it.liveStreamUrl.isNullOrBlank() })

    }

    /**
     * Valid only for the type 0 instance. Returns the saved value when it passes isValidUserAgent,
     * and otherwise the built-in default.
     */
    fun getUserAgent(): String {
        val prefs = delegate as SharedPreferences
        return try {
            val saved = prefs.getString(KEY_CUSTOM_USER_AGENT, null)
            if (!TextUtils.isEmpty(saved)) {
                if (isValidUserAgent(saved)) saved!! else {
                                    // Removes an invalid saved value asynchronously, so later
                                    // calls go straight to the default instead of checking it
                                    // again.
                                    prefs.edit().remove(KEY_CUSTOM_USER_AGENT).apply()
    "Wave-IPTV/1.0 ExoPlayer/Media3"
                }
            } else "Wave-IPTV/1.0 ExoPlayer/Media3"
        } catch (_: Exception) { "Wave-IPTV/1.0 ExoPlayer/Media3" }
    }

    /**
     * Prefers the variant whose "playlistId:channelId" key is the one stored for this match (the
     * map of type 5); otherwise the first valid variant.
     */
    fun findChannel(context: Context, group: SportsEventMatchGroup): TvMyWaveItem? {
        // An empty list makes both lookups below return null.
        val valid = filterValidChannels(context, group)
        // The key combines the group's playlist with its display name, passed through
        // removeDiacritics and treated as empty when null. The stored value, for example "3:42",
        // names one variant by playlist and channel id.
        val chosen = (delegate as LinkedHashMap<*, *>)["${group.playlistId}:${DayUtils.removeDiacritics(group.displayName.orEmpty())}"]
        // With stored value "3:42", returns the variant whose playlistId is 3 and channelId is 42.
        // With no stored value or no match, returns the first valid variant.
        return valid.firstOrNull { "${it.playlistId}:${it.channelId}" == chosen } ?: valid.firstOrNull()
    }

    private fun handleMenu(menu: androidx.appcompat.view.menu.MenuBuilder) {}

    override fun cleanup() {}

    /**
     * Resets position to 0 so each consumer reads the whole buffer again; the limit is left
     * unchanged.
     */
    override fun rewindAndGet(): Any {
        val buffer = delegate as ByteBuffer
        buffer.position(0)
        return buffer
    }

    /**
     * Tries focus targets in order: the headers, if they are enabled and showing, then the main
     * fragment, then the title view. Returns true as soon as one accepts. If the child fragment
     * manager is destroyed, returns true without moving focus.
     */
    override fun onRequestFocusInDescendants(direction: Int, rect: Rect?): Boolean {
        val fragment = delegate as BrowseSupportFragment
        if (!fragment.childFragmentManager.isDestroyed) {
            if (fragment.headersState != BrowseSupportFragment.HEADERS_DISABLED && fragment.isShowingHeaders) {
                val headers = fragment.headersSupportFragment
                if (headers != null && headers.view != null && fragment.headersSupportFragment.view!!.requestFocus(direction, rect)) return true
            }
            val main = fragment.mainFragment
            if (main == null || main.view == null || !fragment.mainFragment.view!!.requestFocus(direction, rect)) {
                val container = fragment.titleView
                if (container == null || !container.requestFocus(direction, rect)) return false
            }
        }
        return true
    }

    override fun onRequestChildFocus(view: View, focused: View?) {
        val fragment = delegate as BrowseSupportFragment
        if (!fragment.childFragmentManager.isDestroyed && fragment.headersState != BrowseSupportFragment.HEADERS_DISABLED) {
            val id = view.id
            if (id == R.id.browse_container_dock && fragment.isShowingHeaders) {
                val stateSaved = fragment.fragmentManager!!.isDestroyed
                return
            }
            if (id == R.id.browse_headers_dock && !fragment.isShowingHeaders) {
                val stateSaved = fragment.fragmentManager!!.isDestroyed
            }
        }
    }

    /**
     * The delegate itself is the response Type this adapter reports.
     */
    override fun responseType(): Type = delegate as Type

    /**
     * The call runs asynchronously through enqueue, so the future is returned right away and is
     * the same object handed to the callback.
     */
    override fun adapt(call: retrofit2.Call<Any>): Any {
        val future = lk.CallCancelFuture<Any>(call)
        call.enqueue(q4.BodyCallback(future, 16))
        return future
    }

    override fun onMenuItemSelected(menu: androidx.appcompat.view.menu.MenuBuilder, item: MenuItem): Boolean {
        when (type) {
            else -> return false // kinds nothing builds
        }
    }

    /**
     * Ignores the progress value and keeps going until the UpdateService reports the download as
     * cancelled.
     */
    override fun shouldContinue(value: Long): Boolean = !(delegate as UpdateService).isDownloadCancelled()

    /**
     * Builds an object through the delegate's no-argument constructor. A failure becomes a runtime
     * error that names the constructor.
     */
    override fun construct(): Any? {
        val constructor = delegate as Constructor<*>
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", e)
        } catch (e: InvocationTargetException) {
            // Passes the exception thrown inside the constructor, not the reflective wrapper, as
            // the cause.
            androidx.recyclerview.widget.ThrowHelpers.throwRuntime("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", e.cause)
            return null
        } catch (e: IllegalAccessException) {
            androidx.recyclerview.widget.ThrowHelpers.throwRuntime("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
            return null
        }
    }

    override fun onProgress(first: Int, second: Int) {}

    /**
     * Tries the providers in the listed order and skips any that are not installed. Returns the
     * first engine the wrapper creates.
     */
    override fun getEngine(algorithm: String): Any {
        val names = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        for (name in names) {
            val provider = Security.getProvider(name)
            if (provider != null) providers.add(provider)
        }
        var cause: Exception? = null
        for (provider in providers) {
            try {
                @Suppress("UNCHECKED_CAST")
                return (delegate as com.google.crypto.tink.subtle.EngineWrapper<Any>).getInstance(algorithm, provider)
            } catch (e: Exception) {
                if (cause == null) cause = e
            }
        }
        // Only the first failure is kept as the cause. If none of the providers is installed, the
        // cause is null.
        throw GeneralSecurityException("No good Provider found.", cause)
    }

    @Throws(IOException::class)
    override fun skip(total: Long): Long {
        val stream = delegate as InputStream
        if (total < 0L) return 0L
        var remaining = total
        while (remaining > 0L) {
            var skipped = stream.skip(remaining)
            // InputStream.skip may return 0 before the end of the stream, so reading one byte
            // tells a stall apart from the end. With 4 bytes left and a request of 10, skip
            // returns 4, then a read returns -1, and the method returns 4.
            if (skipped <= 0L) {
                if (stream.read() == -1) break
                skipped = 1L
            }
            remaining -= skipped
        }
        return total - remaining
    }

    /**
     * Moves the top, left and right system insets into margins on actionModeView while it is shown. It also
     * keeps a guard view statusGuard sized to the top margin. If statusGuard exists and overlayActionMode is false, the top inset is
     * consumed (set to 0) before dispatch.
     */
    override fun onApplyWindowInsets(view: View, insets: androidx.core.view.WindowInsetsCompat): androidx.core.view.WindowInsetsCompat {
        // Kept so the insets are rebuilt at the end only if the top value was changed below.
        val originalTop = insets.systemWindowInsetTop
        val delegateImpl = delegate as j.CompatDecorState
        val context = delegateImpl.context
        var systemWindowTop = insets.systemWindowInsetTop
        val showGuard: Boolean
        val actionModeView = delegateImpl.actionModeView
        if (actionModeView != null && actionModeView.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams = delegateImpl.actionModeView.layoutParams as ViewGroup.MarginLayoutParams
            var layoutChanged = true
            if (delegateImpl.actionModeView.isShown) {
                // Both rects are allocated once and then reused on every later dispatch.
                if (delegateImpl.insetsRect == null) {
                    delegateImpl.insetsRect = Rect()
                    delegateImpl.localRect = Rect()
                }
                val insetsRect = delegateImpl.insetsRect
                val localRect = delegateImpl.localRect
                insetsRect.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
                val subDecor = delegateImpl.subDecor
                // The reflective hook may adjust insetsRect in place. If it is missing or throws,
                // the raw system insets are used as they are.
                val computeMethod = p.HiddenViewMethods.computeFitSystemWindows
                if (computeMethod != null) {
                    try { computeMethod.invoke(subDecor, insetsRect, localRect) } catch (_: Exception) { }
                }
                val top = insetsRect.top
                val left = insetsRect.left
                val right = insetsRect.right
                val rootInsets = androidx.core.view.ViewCompat.getRootWindowInsets(delegateImpl.subDecor)
                // Without root insets, the guard's side margins fall back to 0.
                val rootLeft = if (rootInsets == null) 0 else rootInsets.systemWindowInsetLeft
                val rootRight = if (rootInsets == null) 0 else rootInsets.systemWindowInsetRight
                val marginsChanged: Boolean
                // The layout params are assigned only when a margin actually changed, which avoids
                // a needless relayout.
                if (layoutParams.topMargin == top && layoutParams.leftMargin == left && layoutParams.rightMargin == right) {
                    marginsChanged = false
                } else {
                    layoutParams.topMargin = top
                    layoutParams.leftMargin = left
                    layoutParams.rightMargin = right
                    marginsChanged = true
                }
                // The first time a positive top inset appears, creates a hidden guard with full
                // width, height equal to the top margin and gravity 51 (TOP or LEFT).
                if (top > 0 && delegateImpl.statusGuard == null) {
                    val guard = View(context)
                    delegateImpl.statusGuard = guard
                    guard.visibility = View.GONE
                    val params = FrameLayout.LayoutParams(-1, layoutParams.topMargin, 51)
                    params.leftMargin = rootLeft
                    params.rightMargin = rootRight
                    delegateImpl.subDecor.addView(delegateImpl.statusGuard, -1, params)
                } else {
                    val guard = delegateImpl.statusGuard
                    if (guard != null) {
                        val guardParams = guard.layoutParams as ViewGroup.MarginLayoutParams
                        val topMargin = layoutParams.topMargin
                        if (guardParams.height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin
                            guardParams.leftMargin = rootLeft
                            guardParams.rightMargin = rootRight
                            delegateImpl.statusGuard.layoutParams = guardParams
                        }
                    }
                }
                val guard = delegateImpl.statusGuard
                val hasGuard = guard != null
                // 0x2000 is the light status bar flag; it picks the light guard colour instead of
                // the normal one.
                if (guard != null && guard.visibility != View.VISIBLE) {
                    val statusGuard = delegateImpl.statusGuard
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and 0x2000) != 0)
                            androidx.core.content.ContextCompat.getColor(context, R.color.abc_decor_view_status_guard_light)
                        else
                            androidx.core.content.ContextCompat.getColor(context, R.color.abc_decor_view_status_guard)
                    )
                }
                // With a guard and no overlay mode, the guard covers the status bar area, so the
                // top inset is not passed on.
                if (!delegateImpl.overlayActionMode && hasGuard) {
                    systemWindowTop = 0
                }
                showGuard = hasGuard
                layoutChanged = marginsChanged
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0
                showGuard = false
            } else {
                showGuard = false
                layoutChanged = false
            }
            if (layoutChanged) {
                delegateImpl.actionModeView.layoutParams = layoutParams
            }
        } else {
            showGuard = false
        }
        // The guard is shown only when the action mode view is visible and a guard exists.
        val guard = delegateImpl.statusGuard
        if (guard != null) {
            guard.visibility = if (showGuard) View.VISIBLE else View.GONE
        }
        return androidx.core.view.ViewCompat.onApplyWindowInsets(view, if (originalTop != systemWindowTop) insets.replaceSystemWindowInsets(insets.systemWindowInsetLeft, systemWindowTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom) else insets)
    }

    /**
     * Does nothing for type 8. For other types, closes panel 108 while the toolbar overflow is
     * showing; otherwise opens it only if onPreparePanel with feature 0 agrees.
     */
    override fun onMenuModeChange(menu: androidx.appcompat.view.menu.MenuBuilder) {
        when (type) {
            8 -> {}
            else -> {
                val callback = delegate as j.ToolbarMenuHost
                val overflowShowing = callback.toolbar.isOverflowMenuShowing()
                val windowCallback = callback.windowCallback
                if (overflowShowing) {
                    windowCallback.onPanelClosed(108, menu)
                    return
                }
                if (windowCallback.onPreparePanel(0, null, menu)) {
                    windowCallback.onMenuOpened(108, menu)
                }
            }
        }
    }

    /**
     * The picker message is shown only while the controller can still show UI.
     */
    override fun onFinished() {
        val picker = delegate as BackupRestoreController
        if (picker.canShowUi()) PlaylistUtils.makeToast(picker.activity, R.string.storage_system_picker_unavailable, 1).show()
    }

    /**
     * When the controller cannot show UI, the file's URI is dropped instead of being delivered.
     */
    override fun onFileReady(file: File) {
        val holder = delegate as BackupRestoreController
        val uri = Uri.fromFile(file)
        if (holder.canShowUi()) holder.onResult.accept(uri)
    }

    /**
     * Type 22 posts a task that reselects the tab for selectedGroupId and falls back to the first
     * selectable tab when that index is negative. Type 24 reloads groups, type 25 marks the dialog
     * handled, and every other type reports the dialog closed to the player.
     */
    override fun onCancel2() {
        when (type) {
            22 -> { val frag = delegate as ChannelVisibilityManagementFragment; frag.tabsRecycler?.let { h -> val p = frag.findTabIndex(frag.selectedGroupId); h.post(androidx.media3.effect.ViewActionTask(frag, if (p < 0) frag.findFirstSelectableTab() else p, 14)) } }
            24 -> (delegate as GroupManagementFragment).reloadGroups()
            25 -> (delegate as PreferencesFragment).dialogHandled = true
            else -> (delegate as VideoPlayerActivity).onDialogClosed()
        }
    }

    override fun onActionComplete() {
        // Default content type, which type 24 changes from the current tab below.
        var contentTypeName = "LIVE"
        when (type) {
            22 -> {
                val fragment = delegate as ChannelVisibilityManagementFragment
                fragment.nameRulesOpened = true
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "CHANNELS")
                intent.putExtra("extra_initial_content_type", "LIVE")
                intent.putExtra("extra_initial_scope_kind", "CHANNEL_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", fragment.playlistId)
                intent.putExtra("extra_initial_group_id", fragment.selectedGroupId)
                fragment.activityResultLauncher.launch(intent)
            }
            24 -> {
                val fragment = delegate as GroupManagementFragment
                fragment.nameRulesOpened = true
                // Pending group edits are saved before the rules screen opens.
                fragment.saveGroupChanges()
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "GROUPS")
                val mode = fragment.currentTabType
                // Tab 0 maps to "VOD", tab 1 to "SERIE", and any other tab keeps "LIVE".
                if (mode != 0) {
                    if (mode == 1) {
                        contentTypeName = "SERIE"
                    }
                } else {
                    contentTypeName = "VOD"
                }
                intent.putExtra("extra_initial_content_type", contentTypeName)
                intent.putExtra("extra_initial_scope_kind", "GROUP_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", SessionManager.getInstance(fragment.requireContext()).getActivePlaylistId())
                // -1 passes no group, so the rules screen covers the whole active playlist.
                intent.putExtra("extra_initial_group_id", -1L)
                fragment.rulesLauncher.launch(intent)
            }
            25 -> {
                val fragment = delegate as PreferencesFragment
                // Both flags are set before applyPendingAction runs, so that call already sees the
                // action as confirmed.
                fragment.actionConfirmed = true
                fragment.dialogHandled = true
                fragment.applyPendingAction()
            }
            else -> (delegate as VideoPlayerActivity).onDialogClosed()
        }
    }

    /**
     * Appends four bytes, most significant first, because write keeps only the low 8 bits of each
     * value. For example, 0x01020304 is written as 01 02 03 04.
     */
    fun writeInt(value: Int) {
        val baos = delegate as ByteArrayOutputStream
        baos.write((value ushr 24).toByte().toInt())
        baos.write((value ushr 16).toByte().toInt())
        baos.write((value ushr 8).toByte().toInt())
        baos.write(value.toByte().toInt())
    }

    /**
     * Kotlin evaluates the left operand first, so the first byte read becomes the high byte. The
     * bytes 0x12 then 0x34 give 0x1234.
     */
    @Throws(IOException::class)
    override fun getUInt16(): Int = (getUInt8().toInt() shl 8) or getUInt8().toInt()

    @Throws(IOException::class)
    override fun read(length: Int, bytes: ByteArray): Int {
        var offset = 0; var read = 0
        while (offset < length) { read = (delegate as InputStream).read(bytes, offset, length - offset); if (read == -1) break; offset += read }
        // Throws only when the stream ended before any byte was read. A length of 0 returns 0
        // without reading.
        if (offset == 0 && read == -1) throw j5.EndOfFileException()
        return offset
    }

    @Throws(IOException::class)
    override fun getUInt8(): Short { val b = (delegate as InputStream).read(); if (b == -1) throw j5.EndOfFileException(); return b.toShort() }

    /**
     * Any exception from the write is rethrown as a runtime error with the same message.
     */
    fun writeBytes(data: ByteArray) { try { (delegate as ByteArrayOutputStream).write(data) } catch (e: Exception) { androidx.recyclerview.widget.ThrowHelpers.throwRuntime(e.message, e) } }

}
