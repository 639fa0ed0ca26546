// Members of DispatchHolder that only kinds nothing in this tree builds reach and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.misc

import org.codelibs.jcifs.smb.internal.dtyp.ACE
import androidx.core.view.accessibility.AccessibilityViewCommand
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.os.SystemClock
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GridLayoutManagerBase
import androidx.leanback.widget.GridItemProvider
import androidx.leanback.widget.k2_2
import androidx.leanback.widget.WindowAlignmentAxis
import androidx.leanback.widget.FocusSearchListener
import androidx.leanback.widget.ItemAlignmentFacetSource
import androidx.leanback.widget.ItemAlignmentFacet
import androidx.leanback.widget.GridAdapterFacets
import androidx.leanback.widget.GridLayoutParams
import androidx.leanback.widget.GridSmoothScroller
import androidx.media3.common.Player
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import com.airbnb.lottie.network.FileExtension
import cache.ScopedMap
import callbacks.SaveCallback
import androidx.collection.LruCache
import com.bumptech.glide.PreloadTarget
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wavetvplayer.R
import config.ValueLookup
import config.ValueStore
import com.google.common.io.BaseEncoding
import errors.Unreachable
import org.codelibs.jcifs.smb.Decodable
import factory.InstanceSource
import kotlinx.coroutines.flow.MutableStateFlow
import hooks.FocusHook
import hooks.ResultHook
import retrofit2.Converter
import retrofit2.Call
import retrofit2.Callback
import java.util.concurrent.CompletableFuture
import retrofit2.HttpException
import retrofit2.Response
import javax.inject.Provider
import insets.InsetsHolder
import keys.SeekKeyListener
import com.airbnb.lottie.utils.Logger
import org.codelibs.jcifs.smb.internal.SMBProtocolDecodingException
import overlay.PlaybackOverlay
import panels.PlaybackPanel
import reading.ByteReader
import reading.EndOfDataException
import com.airbnb.lottie.network.LottieNetworkFetcher
import app.remote.VodAction
import app.remote.RemoteKey
import rpc.ClientStream
import io.grpc.Metadata
import rpc.TransportState
import org.codelibs.jcifs.smb.impl.SID
import state.FailedState
import state.IdleState
import state.LoadState
import state.ProgressState
import state.ReadyState
import storage.EventDatabase
import tokens.ExpiredTokenFilter
import trace.Tracer
import transport.SchemaSource
import tv.ActivityAction
import tv.ChannelsListener
import app.epg3.PreferencesEventConsumer
import tv.FragmentTask
import tv.IndexedTask
import tv.MediaItemList
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tv.ResetListener
import app.core.AppUtils
import util.FileListener
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import org.codelibs.jcifs.smb.internal.util.SMBUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.util.ArrayDeque
import java.util.Base64
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Optional
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import java.util.zip.ZipInputStream
import app.epg3.ActivityTask
import app.content.FetchOptions

/**
 * Each method casts the untyped target to the one type it works on: a player activity, a client
 * stream, a grid layout manager, a context provider, a token map or a visibility fragment. A
 * method called on a holder whose target is another type fails with ClassCastException. The target
 * is a var, so the instance a method acts on is whatever was assigned last.
 */
class DispatchHolderUnbuiltKinds(var target: Any?, val kind: Int) {

    /**
     * Returns whether the key is consumed. Every path returns true except the else branch of the
     * action switch. That includes when the activity cannot handle remote keys, and when a branch
     * such as ordinal 0, or 4 without an available player, leaves the switch without acting.
     */
    fun onRemoteKey(key: RemoteKey, action: VodAction, event: KeyEvent): Boolean {
        val activity = target as VideoPlayerActivity
        if (activity.canHandleRemoteKeys()) {
            // A long DPAD press without premium access opens the premium overlay instead of
            // acting. The key is kept in pendingRemoteKey until then.
            if ((key == RemoteKey.DPAD_LEFT_LONG || key == RemoteKey.DPAD_RIGHT_LONG || key == RemoteKey.DPAD_UP_LONG
                        || key == RemoteKey.DPAD_DOWN_LONG) && !AppUtils.hasPremiumAccess(activity)) {
                activity.pendingRemoteKey = key
                AppUtils.showPremiumOverlay(
                    activity,
                    activity.getString(R.string.remote_mapping_player_keys_section_title),
                    ActivityTask(activity, 27)
                )
                // Returning here means none of the action branches below run for a long DPAD press
                // without premium access.
                return true
            }
            // This branches on the enum ordinal, so reordering VodAction changes which action
            // runs.
            when (action.ordinal) {
                0 -> {
                }
                1 -> {
                    // In live mode only the secondary list toggles, and outside it only the
                    // primary one. When the needed list is null nothing happens, and the final
                    // return still reports the key as consumed.
                    val live = activity.liveMode
                    if (!live && activity.primaryList != null) {
                        activity.toggleListPanel()
                        return true
                    }
                    if (live && activity.secondaryList != null) {
                        activity.toggleListPanel()
                    }
                }
                2 -> {
                    activity.prepareSidePanel()
                    // Pre-incremented, so each related-content request carries an id one higher
                    // than the last: the third request gets 3 if the count started at 0. The id is
                    // handed to IndexedTask.
                    val requestId = ++activity.relatedRequestCount
                    AppUtils.showPremiumOverlay(
                        activity,
                        activity.getString(R.string.premium_side_panel_related_content),
                        IndexedTask(activity, requestId, 0)
                    )
                    return true
                }
                3 -> {
                    activity.showInfoPanel()
                    return true
                }
                4 -> {
                    val player: Player? = activity.player
                    // Command 1 is the media3 play-pause command. Without a player or that
                    // command, the branch falls through and the key is still reported as consumed.
                    if (player != null && player.isCommandAvailable(1)) {
                        val playing = activity.player!!.isPlaying()
                        val current: Player = activity.player!!
                        if (playing) {
                            current.pause()
                            return true
                        }
                        current.play()
                        return true
                    }
                }
                5, 6 -> {
                    // Keys from source 3 take the activity's own seek path, and its return value
                    // is passed on unchanged.
                    if (key.source == 3) {
                        return activity.handleSeekAction(action, event)
                    }
                    val listener: SeekKeyListener = activity.seekKeyListener
                    // With the seek bar hidden, this branch does nothing and falls through to the
                    // final return true.
                    if (activity.isSeekBarVisible()) {
                        // 22 and 21 are the Android DPAD right and left key codes, so SEEK_FORWARD
                        // becomes a right press and the other seek action a left press.
                        val keyCode = if (action == VodAction.SEEK_FORWARD) 22 else 21
                        val uptimeMillis = SystemClock.uptimeMillis()
                        var anchor: View? = activity.playerView
                        if (anchor == null) {
                            anchor = activity.getWindow().getDecorView()
                        }
                        // Replays the seek as a DPAD key press on the player's key listener.
                        listener.onKey(anchor, keyCode, KeyEvent(uptimeMillis, uptimeMillis, 0, keyCode, 0))
                        // A down event (action 0) and then an up event (action 1) share one down
                        // time, so the listener sees a full press. The up event's own time is read
                        // again and may be later.
                        listener.onKey(anchor, keyCode, KeyEvent(uptimeMillis, SystemClock.uptimeMillis(), 1, keyCode, 0))
                        activity.showControls(true)
                        return true
                    }
                }
                7 -> {
                    val player: Player? = activity.player
                    // Command 5 is the media3 seek-within-current-item command. The overlay is
                    // dismissed and the panel hidden before the seek back to the start.
                    if (player != null && player.isCommandAvailable(5)) {
                        val overlay: PlaybackOverlay? = activity.playbackOverlay
                        if (overlay != null) {
                            overlay.setDismissed(true)
                        }
                        val panel: PlaybackPanel? = activity.playbackPanel
                        if (panel != null) {
                            panel.setShown(false)
                        }
                        activity.player!!.seekTo(0L)
                        // Playback restarts only when play-pause is available. Otherwise the
                        // player stays at position 0, and the final return still reports the key
                        // consumed.
                        if (activity.player!!.isCommandAvailable(1)) {
                            activity.player!!.play()
                            return true
                        }
                    }
                }
                8 -> {
                    // Ordinals 8 and 9 act only in live mode; outside it they reach the final
                    // return true without acting.
                    if (activity.liveMode) {
                        activity.openChannelGuide()
                        return true
                    }
                }
                9 -> {
                    if (activity.liveMode) {
                        activity.switchChannel(2)
                        return true
                    }
                }
                10 -> {
                    activity.showSubtitleMenu()
                    return true
                }
                11 -> {
                    activity.showTrackMenu(0)
                    return true
                }
                12 -> {
                    activity.showSpeedMenu()
                    return true
                }
                13 -> {
                    activity.showSettingsSection(R.id.container_audio_passthrough)
                    return true
                }
                14 -> {
                    val group: ViewGroup? = activity.controlsContainer
                    // The toggle is anchored to the controls container when one exists, otherwise
                    // to the player view, and is given ActivityAction kind 6.
                    activity.showToggleOption(
                        if (group == null) activity.playerView else group,
                        R.string.ui_autoplay,
                        ActivityAction(activity, 6)
                    )
                    return true
                }
                else -> return false
            }
        }
        return true
    }

    fun writeHeaders(metadata: Metadata, payload: ByteArray?) {
        Tracer.startTask()
        try {
            // A full method name of "pkg.Service/Call" gives the path "/pkg.Service/Call".
            var path = "/" + (target as ClientStream).method.fullMethodName
            // With a payload, the stream is switched to GET and the payload goes in the query as
            // standard padded Base64. Three bytes become four characters: bytes 0, 1, 2 give
            // "/pkg.Service/Call?AAEC".
            if (payload != null) {
                (target as ClientStream).useGet = true
                val encoder = BaseEncoding.base64()
                path = path + "?" + encoder.encode(payload, 0, payload.size)
            }
            // streamReady receives the final path while the state's lock is held, so it never runs
            // at the same time as other code synchronized on that lock.
            synchronized((target as ClientStream).state.lock) {
                TransportState.streamReady((target as ClientStream).state, metadata, path)
            }
        } catch (e: Throwable) {
            // If reading Tracer.impl throws as well, that failure is attached as suppressed, and
            // the original exception is still the one rethrown.
            try {
                Tracer.impl.javaClass
            } catch (e3: Throwable) {
                e.addSuppressed(e3)
            }
            throw e
        }
        Tracer.impl.javaClass
    }

    fun b() {
        (target as GuidedStepSupportFragment).c.javaClass
    }

    fun addItem(item: Any, index: Int, length: Int, rowIndex: Int, edgeIn: Int) {
        var edge = edgeIn
        val layout = target as GridLayoutManagerBase
        val alignment: Pair<*, *> = layout.W
        val view = item as View
        // A sentinel edge (Int.MIN_VALUE or Int.MAX_VALUE) is replaced by a value taken from the
        // first alignment axis instead of the caller's.
        if (edge == Int.MIN_VALUE || edge == Int.MAX_VALUE) {
            if (!layout.U.c) {
                edge = (alignment.first as WindowAlignmentAxis).j
            } else {
                val axis = alignment.first as WindowAlignmentAxis
                edge = axis.i - axis.k
            }
        }
        val end: Int
        val start: Int
        // The child spans length from the edge in one of two directions. With edge 100 and length
        // 40, it is placed at 100..140 in one case and 60..100 in the other.
        if (!layout.U.c) {
            end = length + edge
            start = edge
        } else {
            start = edge - length
            end = edge
        }
        val secondary = layout.getRowStartSecondary(rowIndex) + (alignment.second as WindowAlignmentAxis).j - layout.I
        val states: k2_2 = layout.b0
        // A saved state stored under the decimal index string is removed from the cache as it is
        // restored into the view, so each saved state is applied at most once.
        if (states.d as LruCache<String, SparseArray<Parcelable>>? != null) {
            val key = Integer.toString(index)
            val array = (states.d as LruCache<String, SparseArray<Parcelable>>).remove(key) as SparseArray<Parcelable>?
            if (array != null) {
                view.restoreHierarchyState(array)
            }
        }
        layout.layoutChild(view, rowIndex, start, end, secondary)
        // Scroll limits are updated only outside pre-layout passes.
        if (!layout.t.isPreLayout()) {
            layout.updateScrollLimits()
        }
        if ((layout.z and 3) != 1) {
            val scroller: GridSmoothScroller? = layout.F
            if (scroller != null) {
                val manager = scroller.t
                if (scroller.r) {
                    val pending = scroller.s
                    if (pending != 0) {
                        scroller.s = manager.processSelectionMoves(pending, true)
                    }
                }
                val pending = scroller.s
                if (pending == 0 || pending > 0 && manager.hasLaidOutLastItem()
                    || scroller.s < 0 && (manager.getChildCount() == 0 || manager.q.findViewHolderForAdapterPosition(0) != null)) {
                    scroller.setTargetPosition(manager.C)
                    scroller.stopScroll()
                }
            }
        }
        if (layout.B != null) {
            val holder: RecyclerView.ViewHolder? = layout.q.getChildViewHolder(view)
            val listener = layout.B
            if (holder != null) {
                holder.getItemId()
            }
            val cache = listener as NetworkCache
            if (index == 0) {
                cache.source
                throw NullPointerException()
            }
            return
        }
    }

    fun get(): Any {
        val context = (target as Provider<*>).get() as Context
        val version: Int = EventDatabase.SCHEMA_VERSION
        // Builds the event database from the provider's Context and the current SCHEMA_VERSION.
        // Each call constructs a new EventDatabase.
        return EventDatabase(context, version, "com.google.android.datatransport.events")
    }

    // Drops stale entries and caps the store at 64 tokens before issuing a new one.
    @Synchronized
    fun issueToken(timestamp: Long): String {
        (target as LinkedHashMap<String, Long>).entries.removeIf(ExpiredTokenFilter(timestamp, 0))
        // Runs after the expiry filter and removes the first key in the map's iteration order
        // until fewer than 64 remain, so the new token makes at most 64. With 70 entries left, 7
        // are removed and the put brings the count back to 64.
        while ((target as LinkedHashMap<String, Long>).size >= 64) {
            val tokens = target as LinkedHashMap<String, Long>
            tokens.remove(tokens.keys.iterator().next())
        }
        val bytes = ByteArray(32)
        // A new SecureRandom fills 32 bytes, which encode to 43 URL-safe Base64 characters without
        // padding. The map keeps each token against the timestamp passed in.
        SecureRandom().nextBytes(bytes)
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        (target as LinkedHashMap<String, Long>).put(token, timestamp)
        return token
    }

    fun onVisibilityChanged() {
        val fragment = target as ChannelVisibilityListFragment
        if (fragment.isAdded()) {
            // Pending changes are applied and nothing is posted. Without pending changes,
            // FragmentTask kind 2 is run on the UI thread. When the fragment is not added, nothing
            // happens.
            if (fragment.hasPendingChanges()) {
                fragment.applyChanges()
                return
            }
            if (fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(FragmentTask(fragment, 2))
                return
            }
        }
    }
}
