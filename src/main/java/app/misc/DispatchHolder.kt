/*
 * Routes many unrelated callbacks and helpers through one class. Each constructor sets a kind code
 * and stores in target the object that role works on. Every method casts target to the type it
 * expects, so calling a method meant for another role throws ClassCastException. The roles include
 * child access for a GridLayoutManagerBase, a synchronized get-or-create cache, a compare-and-set
 * load-state flow, big-endian reading from a ByteBuffer, SMB security descriptor decoding,
 * Retrofit results delivered into a CompletableFuture, leanback focus routing and Lottie network
 * response parsing. toString also branches on kind for the field-list and descriptor roles.
 */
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
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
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
import io.grpc.Metadata
import org.codelibs.jcifs.smb.impl.SID
import state.FailedState
import state.IdleState
import state.LoadState
import state.ProgressState
import state.ReadyState
import trace.Tracer
import transport.SchemaSource
import tv.ChannelsListener
import app.epg3.PreferencesEventConsumer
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
import app.model.ChannelAssignment
import app.epg3.ChannelListCallback
import app.epg3.EpisodeFocusListener
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.SerieDetailsActivity

/**
 * Which interface methods make sense depends on the runtime type of target. kind is read only by
 * the constructors and toString.
 */
class DispatchHolder : FocusSearchListener, GridItemProvider, InstanceSource, SchemaSource, Decodable, FocusHook, ByteReader, AccessibilityViewCommand,
    Callback<Any?>, Converter<okhttp3.ResponseBody, Any?>, OnApplyWindowInsetsListener, FileListener, ChannelsListener, SwipeRefreshLayout.OnRefreshListener, SaveCallback,
    ResetListener, ValueLookup, ResultHook, EpisodeFocusListener, ChannelListCallback, app.epg3.Callback, app.ui2.FileCallback {
    // fields
    @JvmField var target: Any? = null

    /**
     * Fixed per instance by the constructor that ran. The methods never check it before casting
     * target.
     */
    val kind: Int

    /**
     * Kind 0: target is the NetworkCache that fromInputStream writes temp files into and renames
     * them from.
     */
    constructor(cache: NetworkCache, fetcher: LottieNetworkFetcher) {
        kind = 0
        target = cache
    }

    /**
     * Kind 7: the loop runs size times, so the deque starts holding size fresh PreloadTarget
     * objects, and size 0 leaves it empty.
     */
    constructor(size: Int) {
        kind = 7
        target = ArrayDeque<PreloadTarget>(size)
        for (i in 0 until size) {
            (target as ArrayDeque<PreloadTarget>).offer(PreloadTarget())
        }
    }

    /**
     * Kind 10 leaves target null until decode fills it. Kind 18 gets a LinkedHashMap and kind 9
     * gets the ArrayList that addField appends to. Kind 14 gets a MutableStateFlow starting at
     * IdleState.INSTANCE. Any other kind gets a ScopedMap built around this instance, which
     * getOrCompute locks on.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            10 -> { }
            18 -> target = LinkedHashMap<Any?, Any?>()
            9 -> target = ArrayList<Any?>()
            14 -> target = MutableStateFlow<LoadState?>(IdleState.INSTANCE)
            else -> target = ScopedMap(this)
        }
    }

    /**
     * Kind 13: the caller's buffer itself becomes target and is switched to big-endian. Read,
     * readUInt8 and skip therefore advance the position the caller sees.
     */
    constructor(buffer: ByteBuffer) {
        kind = 13
        target = buffer
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * Stores the object as target unchanged. The caller must pair it with the methods that will be
     * called, because each method casts target without looking at kind.
     */
    constructor(source: Any?, kind: Int) {
        this.kind = kind
        target = source
    }

    /**
     * Kind 27: target is an AtomicBoolean holding initial.
     */
    constructor(initial: Boolean) {
        kind = 27
        target = AtomicBoolean(initial)
    }

    /**
     * Maps a grid index to a child by subtracting layout.u. It returns the child's decorated end
     * edge from the OrientationHelper layout.s when bit 0x40000 of layout.z is set, and its
     * decorated start otherwise. Example: with u = 5, index 7 reads child 2.
     */
    fun getEdge(index: Int): Int {
        val layout = target as GridLayoutManagerBase
        val view = layout.getChildAt(index - layout.u)
        val reversed = layout.z and 0x40000
        val helper: OrientationHelper = layout.s
        if (reversed != 0) {
            return helper.getDecoratedEnd(view)
        }
        return helper.getDecoratedStart(view)
    }

    /**
     * Double-checked get-or-create. The ScopedMap lock is held only for the lookups and the put,
     * never while factory runs. Under contention factory may run more than once for a key, but
     * every caller returns the first value stored. A key whose stored value is null counts as
     * absent and is computed again.
     */
    fun getOrCompute(key: Serializable, factory: () -> Any?): Any? {
        val cached = synchronized(target as ScopedMap) {
            (target as ScopedMap).get(key)
        }
        if (cached != null) {
            return cached
        }
        // Runs outside the lock, so a slow factory does not hold up lookups by other callers.
        var created = factory.invoke()
        // Another caller may have stored a value meanwhile; that one wins.
        synchronized(target as ScopedMap) {
            val existing = (target as ScopedMap).get(key)
            if (existing == null) {
                (target as ScopedMap).put(key, created)
            } else {
                created = existing
            }
        }
        return created
    }

    /**
     * Returns at most one image URL for the position. A FilmEntity or SerieEntity yields its
     * imageUrl. Positions below 0 or at or past items.size, other item types, and null or empty
     * URLs all yield an empty list.
     */
    fun preloadUrls(position: Int): List<*> {
        val list = target as MediaItemList
        val items = list.items
        if (position >= 0 && position < items.size) {
            val item = items.get(position)
            val url: String?
            if (item is FilmEntity) {
                url = item.imageUrl
            } else if (item is SerieEntity) {
                url = item.imageUrl
            } else {
                url = null
            }
            if (url != null && !url.isEmpty()) {
                return Collections.singletonList(url)
            }
        }
        // Both returned lists are immutable, so callers must not add to the result.
        return Collections.EMPTY_LIST
    }

    /**
     * Measures the child at index minus layout.u, including decorations and margins, into the
     * shared Rect GridLayoutManagerBase.f0. It returns the width when layout.r is 0 and the height
     * otherwise. The view!! throws if no child sits at that position.
     */
    fun getSize(index: Int): Int {
        val layout = target as GridLayoutManagerBase
        val view = layout.getChildAt(index - layout.u)
        val rect: Rect = GridLayoutManagerBase.f0
        layout.getDecoratedBoundsWithMargins(view!!, rect)
        if (layout.r == 0) {
            return rect.width()
        }
        return rect.height()
    }

    /**
     * When the low two bits of layout.z equal 1, the child is detached and scrapped into the
     * recycler layout.y, so it can be reattached without rebinding. Any other value removes the
     * child and recycles it.
     */
    fun removeItem(index: Int) {
        val layout = target as GridLayoutManagerBase
        val view = layout.getChildAt(index - layout.u)
        val mode = layout.z and 3
        val recycler: RecyclerView.Recycler = layout.y
        if (mode == 1) {
            layout.detachAndScrapView(view!!, recycler)
            return
        }
        layout.removeAndRecycleView(view!!, recycler)
    }

    /**
     * Lock-free update. It reads the current state, decides whether update may replace it, then
     * compareAndSets. If another thread changed the value in between, the set fails and the
     * decision is redone against the newer state. Ready and Idle are always replaced, a
     * ProgressState is replaced only by a higher level, and a FailedState is kept.
     */
    fun updateState(update: LoadState) {
        val flow = target as MutableStateFlow<LoadState?>
        var current: LoadState?
        var next: LoadState?
        // Retries until the new state is stored or the current one should be kept.
        do {
            current = flow.value
            next = current as LoadState?
            if (next !is ReadyState && next != IdleState.INSTANCE) {
                if (next !is ProgressState) {
                    if (next is FailedState) {
                        // continue jumps straight to the while test with next still equal to
                        // current. compareAndSet then writes the same state back and the loop
                        // ends, keeping the failure.
                        continue
                    }
                    Unreachable.fail()
                    return
                }
                // Example: current progress level 3 and update level 5 falls through to store the
                // update. An update at level 3 or lower keeps the current progress, so the level
                // never goes back.
                if (update.level <= next.level) {
                    continue
                }
            }
            next = update
        } while (!flow.compareAndSet(current, next))
    }

    override fun b() {
        // kinds nothing builds
    }

    override fun onReset() {
    }

    /**
     * Big-endian whatever the buffer's byte order: the first byte read becomes the high byte.
     * Example: bytes 0x12 then 0x34 give 0x1234 = 4660. With only one byte left, that byte is
     * consumed before EndOfDataException is thrown.
     */
    @Throws(EndOfDataException::class)
    override fun readUInt16(): Int {
        return (readUInt8().toInt() shl 8) or readUInt8().toInt()
    }

    /**
     * Delegates to the converter held in target and wraps its result in Optional, so a null
     * converted body comes back as Optional.empty() rather than null.
     */
    override fun convert(value: okhttp3.ResponseBody): Any? {
        val body = value as ResponseBodyAlias
        return Optional.ofNullable((target as Converter<ResponseBodyAlias, *>).convert(body))
    }

    /**
     * Hands a page of channel search results to the fragment in target, forwarding complete
     * unchanged. The list is cast without checking its elements.
     */
    override fun onChannelsLoaded(channels: List<*>, complete: Boolean) {
        EpgChannelAssignmentListFragment.applySearchResults(target as EpgChannelAssignmentListFragment, channels as List<ChannelAssignment>, complete)
    }

    /** Kind 21: a page of the channel list's debounced search, as onChannelsLoaded. */
    override fun onGroupsLoaded(groups: List<*>?, isFavorites: Boolean) {
        // A null list is replaced by an empty one, so the fragment always receives a list.
        onChannelsLoaded(groups ?: ArrayList<ChannelAssignment>(), isFavorites)
    }

    /** Kind 21: the channel list's search ended; as onFinished, success shows an empty complete page. */
    override fun onVisibilityChanged(favoritesVisible: Boolean) {
        onFinished(favoritesVisible)
    }

    /**
     * Copies up to byteCount bytes from the current position into the start of buffer and returns
     * the count copied. It returns -1 rather than 0 when nothing remains or byteCount is 0. buffer
     * must hold at least the returned count, or ByteBuffer.get throws IndexOutOfBoundsException.
     */
    override fun read(byteCount: Int, buffer: ByteArray): Int {
        val source = target as ByteBuffer
        val min = Math.min(byteCount, source.remaining())
        if (min == 0) {
            return -1
        }
        source.get(buffer, 0, min)
        return min
    }

    /**
     * Appends name=value to the kind 9 list that toString prints. value is formatted with its
     * toString, so null gives the text null. Example: addField(3, "size") adds size=3.
     */
    fun addField(value: Any?, name: String) {
        (target as ArrayList<String>).add("$name=$value")
    }

    override fun get(): Any {
        return Unit // kinds nothing builds
    }

    /**
     * Parses an SMB security descriptor beginning at start. The owner, group and ACL offsets at
     * start+4, +8 and +16 are relative to start, and an offset of 0 means that part is absent.
     * Owner and group SIDs are parsed when their offsets are positive. The ACEs end up in target,
     * and the return value is the number of bytes from start to the end of the last ACE.
     */
    @Throws(SMBProtocolDecodingException::class)
    override fun decode(buffer: ByteArray, start: Int, length: Int): Int {
        SMBUtil.readInt2(buffer, start + 2)
        val ownerOffset = SMBUtil.readInt4(buffer, start + 4)
        val groupOffset = SMBUtil.readInt4(buffer, start + 8)
        SMBUtil.readInt4(buffer, start + 12)
        val aclOffset = SMBUtil.readInt4(buffer, start + 16)
        if (ownerOffset > 0) {
            SID(buffer, ownerOffset + start)
        }
        if (groupOffset > 0) {
            SID(buffer, groupOffset + start)
        }
        // With no ACL, aclOffset is 0, target becomes null and the method returns 0.
        var index = start + aclOffset
        if (aclOffset > 0) {
            SMBUtil.readInt2(buffer, index + 2)
            // The ACE count sits 4 bytes into the ACL header and the entries begin 8 bytes in. A
            // count above 4096 is rejected before the array is allocated.
            val count = SMBUtil.readInt4(buffer, index + 4)
            index += 8
            if (count > 4096) {
                throw SMBProtocolDecodingException("Invalid SecurityDescriptor")
            }
            target = arrayOfNulls<ACE>(count)
            for (i in 0 until count) {
                val entry = ACE()
                (target as Array<ACE?>)[i] = entry
                // Each ACE's decode returns the bytes it consumed, which moves index on to the
                // next entry.
                index += entry.decode(buffer, index, length - index)
            }
        } else {
            target = null
        }
        return index - start
    }

    /**
     * Transport or conversion failures complete the future exceptionally with the original
     * throwable.
     */
    override fun onFailure(call: Call<Any?>, error: Throwable) {
        (target as CompletableFuture<Any?>).completeExceptionally(error)
    }

    /**
     * Success shows an empty, complete result page, while failure leaves the displayed list as it
     * is.
     */
    override fun onFinished(success: Boolean) {
        if (success) {
            EpgChannelAssignmentListFragment.applySearchResults(target as EpgChannelAssignmentListFragment, ArrayList<ChannelAssignment>(), true)
        }
    }

    /**
     * The file browser closed without delivering a file (app.ui2.FileCallback; the settings restore,
     * target PreferencesFragment, lists files through it when no local backup was listed): no
     * restore had started, so there is nothing to undo.
     */
    override fun onFinished() {
    }

    /**
     * Once the fragment is no longer added, the file is ignored, so a late callback never reaches
     * a detached fragment. Otherwise the file is passed on as a file-scheme Uri.
     */
    override fun onFileReady(file: File) {
        val fragment = target as PreferencesFragment
        if (fragment.isAdded()) {
            fragment.onFolderPicked(Uri.fromFile(file))
        }
    }

    /**
     * The 0xff mask turns a signed byte such as -1 into 255. An empty buffer raises
     * EndOfDataException rather than BufferUnderflowException.
     */
    @Throws(EndOfDataException::class)
    override fun readUInt8(): Short {
        val buffer = target as ByteBuffer
        if (buffer.remaining() < 1) {
            throw EndOfDataException()
        }
        return (buffer.get().toInt() and 0xff).toShort()
    }

    /**
     * target is a Pair whose second element is the ViewPager2 that gets moved. That pager
     * smooth-scrolls to one page before the current item of view, unless its user input is
     * disabled. Either way the command reports itself handled by returning true.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val pager = view as ViewPager2
        val pair = target as Pair<*, *>
        val item = pager.getCurrentItem() - 1
        val pagerRef = pair.second as ViewPager2
        if (pagerRef.isUserInputEnabled()) {
            pagerRef.setCurrentItem(item, true)
        }
        return true
    }

    /**
     * Pull-to-refresh reapplies the fragment's current filter.
     */
    override fun onRefresh() {
        (target as EpgChannelAssignmentListFragment).applyFilter()
    }

    /** Kind 25: an episode card of the series screen took focus; its spotlight panel shows it. */
    override fun onEpisodeFocused(episode: EpisodeEntity, position: Int) {
        (target as SerieDetailsActivity).onEpisodeFocused(episode, position)
    }

    /**
     * Reads key from the ValueStore, passing null as getValue's second argument.
     */
    override fun lookup(key: String): Any? {
        return (target as ValueStore).getValue(key, null)
    }

    /**
     * Only a 2xx raw response completes the future with the body, which may be null. Any other
     * status completes it exceptionally with an HttpException wrapping the response. HTTP errors
     * and onFailure's transport errors therefore reach callers through the same future.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val successful = (response.raw() as RawResponseAlias).isSuccessful
        val future = target as CompletableFuture<Any?>
        if (successful) {
            future.complete(response.body())
            return
        }
        future.completeExceptionally(HttpException(response))
    }

    /**
     * Routes leanback focus for the BrowseSupportFragment in target. The directions are View focus
     * constants: 33 up, 130 down, 17 left and 66 right. Returning null leaves the search to the
     * default handling.
     */
    override fun onFocusSearch(direction: Int, view: View): View? {
        val fragment = target as BrowseSupportFragment
        val title: View? = fragment.getTitleView()
        // Moving up from anywhere except the title view goes to the title, when there is one.
        if (title != null && view !== title && direction == 33) {
            return title
        }
        // Moving down out of the title goes to the headers grid when headers are enabled and
        // showing, and otherwise to the main fragment's view.
        if (title != null && title.hasFocus() && direction == 130) {
            if ((fragment.getHeadersState() != BrowseSupportFragment.HEADERS_DISABLED) && fragment.isShowingHeaders()) {
                return fragment.getHeadersSupportFragment().getVerticalGridView()
            }
            return fragment.getMainFragment().getView()
        }
        // Layout direction 1 is right-to-left, which swaps the horizontal keys. Example:
        // left-to-right gives towardHeaders 17 (left) and towardRows 66 (right), and right-to-left
        // gives the reverse.
        val layoutDirection = view.getLayoutDirection()
        var rtl = 1
        if (layoutDirection != 1) {
            rtl = 0
        }
        var towardRows = 17
        val towardHeaders = if (rtl != 0) 66 else 17
        if (rtl == 0) {
            towardRows = 66
        }
        if ((fragment.getHeadersState() != BrowseSupportFragment.HEADERS_DISABLED) && direction == towardHeaders) {
            // Focus stays on view while the headers grid is not idle (scroll state 0 is idle) or
            // the main adapter reports scrolling, so it does not jump mid-scroll.
            if (fragment.getHeadersSupportFragment().getVerticalGridView().getScrollState() == 0 && !((fragment.getMainFragment() as? BrowseSupportFragment.MainFragmentAdapterProvider)?.getMainFragmentAdapter()?.isScrolling() == true)) {
                return fragment.getHeadersSupportFragment().getVerticalGridView()
            }
            return view
        }
        if (direction == towardRows) {
            if (fragment.getHeadersSupportFragment().getVerticalGridView().getScrollState() != 0 || ((fragment.getMainFragment() as? BrowseSupportFragment.MainFragmentAdapterProvider)?.getMainFragmentAdapter()?.isScrolling() == true)) {
                return view
            }
            // If the main fragment has no view yet, control falls through and focus stays on view.
            val main: Fragment? = fragment.getMainFragment()
            if (main != null && main.getView() != null) {
                return fragment.getMainFragment().getView()
            }
        } else if (direction != 130 || !fragment.isShowingHeaders()) {
            // Any direction not handled above, including FOCUS_DOWN while headers are not showing, is left to
            // the default search.
            return null
        }
        // Reached when moving down while headers show, or when moving toward rows with no main
        // view: focus stays where it is.
        return view
    }

    /**
     * Advances the position by the smaller of total and the bytes remaining, and returns that
     * count. Taking the minimum with remaining keeps a huge Long total within Int. Example: 10
     * bytes left and total 25 skips 10 and returns 10.
     */
    override fun skip(total: Long): Long {
        val buffer = target as ByteBuffer
        val count = Math.min(buffer.remaining().toLong(), total).toInt()
        (buffer as Buffer).position(buffer.position() + count)
        return count.toLong()
    }

    /**
     * Copies the left, top and right system window insets into the holder, then applies them. The
     * bottom inset is not copied, and the insets are returned unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val holder = target as InsetsHolder
        holder.leftInset = insets.getSystemWindowInsetLeft()
        holder.topInset = insets.getSystemWindowInsetTop()
        holder.rightInset = insets.getSystemWindowInsetRight()
        holder.applyInsets()
        return insets
    }

    /**
     * Kind 9 prints the field list, for example [size=3, name=x]. Kind 10 prints a header and then
     * one ACE per line, or NULL when target is null. Every other kind uses Object.toString.
     */
    override fun toString(): String {
        when (kind) {
            9 -> return (target as ArrayList<*>).toString()
            10 -> {
                val builder = StringBuilder("SecurityDescriptor:\n")
                val entries = target as Array<ACE>?
                if (entries != null) {
                    for (entry in entries) {
                        builder.append(entry.toString())
                        builder.append("\n")
                    }
                } else {
                    builder.append("NULL")
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Obtains the view for index minus layout.u from the recycler layout.y, attaches its alignment
     * facet, adds it to the layout and stores it in item[0]. The return value is its size with
     * decorations and margins, as width when layout.r is 0 and as height otherwise.
     */
    fun createItem(index: Int, append: Boolean, item: Array<Any?>, disappearing: Boolean): Int {
        val layout = target as GridLayoutManagerBase
        val adapterIndex = index - layout.u
        val view = layout.y.getViewForPosition(adapterIndex)
        val layoutParams = view.getLayoutParams() as GridLayoutParams
        val holder: RecyclerView.ViewHolder? = layout.q.getChildViewHolder(view)
        var focusView: View? = null
        var facet: Any?
        if (holder is ItemAlignmentFacetSource) {
            facet = holder.getAlignmentFacet()
        } else {
            facet = null
        }
        if (facet == null) {
            val adapter: GridAdapterFacets? = layout.c0
            if (adapter != null) {
                val itemViewType = holder!!.getItemViewType()
                val facetHolder = adapter.f.get(itemViewType) as ItemAlignmentFacetSource?
                if (facetHolder != null) {
                    facet = facetHolder.getAlignmentFacet()
                }
            }
        }
        layoutParams.l = facet as ItemAlignmentFacet?
        if (!layoutParams.isItemRemoved()) {
            // Disappearing views go through addDisappearingView so they take part in removal
            // animations. When append is true the view is added at the end, and otherwise at index
            // 0.
            if (disappearing) {
                if (append) {
                    layout.addDisappearingView(view)
                } else {
                    layout.addDisappearingView(view, 0)
                }
            } else if (append) {
                layout.addView(view)
            } else {
                layout.addView(view, 0)
            }
            val visibility = layout.H
            // A layout.H of -1 leaves each new child's own visibility, and any other value is
            // forced onto it.
            if (visibility != -1) {
                view.setVisibility(visibility)
            }
            val scroller: GridSmoothScroller? = layout.F
            if (scroller != null) {
                val manager = scroller.t
                // While scroller.s still holds steps, the selection moves one layout.S stride at a
                // time across views that already exist, forward when positive and backward when
                // negative. Each visible, acceptable view uses up one step. Example: s = 2, C = 4,
                // S = 1 checks 5 and then 6. If both qualify, C ends at 6 and s at 0.
                if (!scroller.r) {
                    val pending = scroller.s
                    if (pending != 0) {
                        val current = manager.C
                        var position: Int
                        if (pending > 0) {
                            position = current + manager.S
                        } else {
                            position = current - manager.S
                        }
                        // Moves the pending selection across the views that are already laid out.
                        while (scroller.s != 0) {
                            val candidate: View = manager.findViewByPosition(position) ?: break
                            if (candidate.getVisibility() == 0 && (!manager.focusFollowsSelection() || candidate.hasFocusable())) {
                                manager.C = position
                                manager.D = 0
                                var remaining = scroller.s
                                if (remaining > 0) {
                                    remaining--
                                    scroller.s = remaining
                                } else {
                                    remaining++
                                    scroller.s = remaining
                                }
                                focusView = candidate
                            }
                            val remaining = scroller.s
                            val step = manager.S
                            if (remaining > 0) {
                                position += step
                                continue
                            }
                            position -= step
                        }
                        // Bit 0x20 is set on scroller.t.z only for the duration of requestFocus
                        // and is cleared straight after it.
                        if (focusView != null && manager.focusFollowsSelection()) {
                            manager.z = manager.z or 0x20
                            focusView.requestFocus()
                            manager.z = manager.z and 0x20.inv()
                        }
                    }
                }
            }
            // When the low two bits of layout.z are not 1, a child matching layout.C and layout.D
            // is dispatched only while layout.F is null. When they are 1 and the bit with value 4
            // is clear, the same match dispatches. While bit 0x10 is set, the first child at or
            // past C with something focusable becomes the new C and D, clears the bit and is
            // dispatched.
            val subPosition = GridLayoutManagerBase.getSubPositionByView(view, view.findFocus())
            val flags = layout.z
            if ((flags and 3) != 1) {
                if (index == layout.C && subPosition == layout.D && layout.F == null) {
                    layout.dispatchChildSelected()
                }
            } else if ((flags and 4) == 0) {
                val pendingFocus = flags and 0x10
                if (pendingFocus == 0 && index == layout.C && subPosition == layout.D) {
                    layout.dispatchChildSelected()
                } else if (pendingFocus != 0 && index >= layout.C && view.hasFocusable()) {
                    layout.C = index
                    layout.D = subPosition
                    layout.z = layout.z and 0x10.inv()
                    layout.dispatchChildSelected()
                }
            }
            layout.updateChildAlignments(view)
        }
        // item is an out-parameter: the caller reads the created view from its first slot.
        item[0] = view
        if (layout.r == 0) {
            return layout.getDecoratedMeasuredWidthWithMargin(view)
        }
        return layout.getDecoratedMeasuredHeightWithMargin(view)
    }

    /**
     * Opens the storage picker only while the fragment is added and no backup is running or
     * awaiting its result. A prompt arriving during a backup is dropped. The picker's events go to
     * a PreferencesEventConsumer for this fragment with code 2.
     */
    override fun onPromptRequested() {
        val fragment = target as PreferencesFragment
        if (fragment.isAdded() && fragment.isAdded() && !fragment.backupResultPending && !fragment.backupRunning) {
            AppUtils.showStoragePicker(fragment.requireContext(), false, PreferencesEventConsumer(fragment, 2), null)
        }
    }

    /**
     * Picks the format from the content type, with null treated as application/json, and from the
     * URL before the first '?'. Any zip content type, or a path ending in .lottie, is read as zip,
     * and everything else as JSON. Example: anim.lottie?v=2 served as text/plain is read as zip.
     * With a cacheKey the stream is first written to a temp file and parsed from that file, and
     * without one it is parsed straight from the stream.
     */
    @Throws(IOException::class)
    fun fromInputStream(
        context: Context,
        url: String,
        stream: InputStream,
        contentTypeIn: String?,
        cacheKey: String?
    ): LottieResult<LottieComposition> {
        val cache = target as NetworkCache
        var contentType = contentTypeIn
        if (contentType == null) {
            contentType = "application/json"
        }
        val extension: FileExtension
        val result: LottieResult<LottieComposition>
        if (!contentType.contains("application/zip") && !contentType.contains("application/x-zip")
            && !contentType.contains("application/x-zip-compressed")
            && !Pattern.compile("\\?").split(url)[0].endsWith(".lottie")) {
            Logger.debug("Received json response.")
            extension = FileExtension.JSON
            if (cacheKey != null) {
                val file = cache.writeTempFile(url, stream, extension)
                result = LottieCompositionFactory.fromJsonInputStreamSync(FileInputStream(file.getAbsolutePath()), url)
            } else {
                result = LottieCompositionFactory.fromJsonInputStreamSync(stream, null)
            }
        } else {
            Logger.debug("Handling zip response.")
            extension = FileExtension.ZIP
            if (cacheKey != null) {
                val file = cache.writeTempFile(url, stream, extension)
                result = LottieCompositionFactory.fromZipStreamSync(context, ZipInputStream(FileInputStream(file)), url)
            } else {
                result = LottieCompositionFactory.fromZipStreamSync(context, ZipInputStream(stream), null)
            }
        }
        // Only a successful parse with a cacheKey promotes the temp file, renaming it in place
        // without .temp. A failed rename is logged as a warning, and the result is returned either
        // way.
        if (cacheKey != null && result.value != null) {
            val fileName = NetworkCache.cacheFileName(url, extension, true)
            val file = File(cache.parentDir(), fileName)
            val newPath = file.getAbsolutePath().replace(".temp", "")
            val newFile = File(newPath)
            val renamed = file.renameTo(newFile)
            Logger.debug("Copying temp file to real file (" + newFile.toString() + ")")
            if (!renamed) {
                Logger.warning(
                    "Unable to rename cache file " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath()
                            + "."
                )
            }
        }
        return result
    }

    /**
     * Adds layout.u to the item count of layout.t, the same offset the index methods above
     * subtract.
     */
    fun getCount(): Int {
        val layout = target as GridLayoutManagerBase
        return layout.t.getItemCount() + layout.u
    }

    /**
     * A snapshot of the kind 14 flow, which a concurrent updateState may already have replaced.
     */
    fun currentState(): LoadState? {
        return (target as MutableStateFlow<LoadState?>).value
    }

    override fun onVisibilityChanged() {
        // kinds nothing builds
    }
}

/**
 * Names okhttp's ResponseBody for the cast inside convert.
 */
private typealias ResponseBodyAlias = okhttp3.ResponseBody

/**
 * Names okhttp's Response so onResponse can read isSuccessful from Retrofit's raw response.
 */
private typealias RawResponseAlias = okhttp3.Response
