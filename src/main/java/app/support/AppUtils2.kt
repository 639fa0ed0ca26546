/*
 * Holds shared static helpers for text-view padding and precomputed-text parameters, color alpha
 * and theme-attribute lookup, a size-limited JSON reader, a confirmation dialog builder,
 * group-order checks, FTS trigger removal, byte and long array XOR and concatenation, and bit
 * arithmetic. The companion object also carries mutable process-wide fields that any caller can
 * read or overwrite. Its sync helpers hand work to SyncManager executors and pass results to
 * callback objects, so no result is returned to the caller. The abstract class supplies empty
 * presenter hooks and builds TemporalAccessor's range, get and query on the subclass's isSupported
 * and getLong.
 */
package app.support

import account.SessionManager
import actions.ErrorHandler
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.JsonReader
import android.util.JsonToken
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.GeneralHelpers
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.SharedArgsCallback
import androidx.core.graphics.ColorUtils
import app.dao.SyncApiException
import app.dao.ContentLoader
import app.dao.SyncManager
import app.database.adapters.GroupPosition
import app.epg3.FilmsTaskFunction
import app.epg3.MultiSortComparator
import app.epg3.ThrowHelper
import app.privavia.PrivaViaItemClickListener
import app.onboarding.callbacks.DialogCancelListener
import app.recording.DialogKeyListener
import app.sports.DismissListener
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.timeshift.HlsTimeshiftCache
import app.timeshift.PlaybackHandle
import app.ui.ClickDispatcher
import common.DialogShowListener
import app.ui.ResultCallback
import app.ui.StreamKey
import app.ui2.DialogConfig
import ui.DialogUtils
import app.wave.util.WaveUtils
import com.google.common.base.Supplier
import com.google.common.base.Suppliers
import com.google.common.base.Preconditions
import com.google.android.material.resources.MaterialAttributes
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.simkl.persistence.SimklAction
import com.albevo.wavetvplayer.R
import androidx.core.widget.TextViewCompat
import java.io.IOException
import java.io.Serializable
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.TemporalAccessor
import org.threeten.bp.temporal.TemporalField
import org.threeten.bp.temporal.TemporalQueries
import org.threeten.bp.temporal.TemporalQuery
import org.threeten.bp.temporal.UnsupportedTemporalTypeException
import org.threeten.bp.temporal.ValueRange
import androidx.core.text.PrecomputedTextCompat
import androidx.core.content.ContextCompat

/**
 * Subclasses must implement onViewHolderCreated and the isSupported and getLong members that
 * TemporalAccessor declares; every other member has a body here.
 */
@Suppress("unused")
abstract class AppUtils2() : TemporalAccessor {

    /**
     * The flags value is ignored; this constructor behaves exactly like the no-argument one.
     */
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this()

    companion object {

        // Plain static field that defaults to true; this code adds no locking around reads or
        // writes.
        @JvmField
        var enabled = true

        /** The network state that SplashActivity.isNetworkConnected last saw. */
        @JvmField
        var networkConnected = false

        // Shared player reference that is null by default, so every reader must null-check it.
        @JvmField
        var player: ExoPlayer? = null

        // Track selector shared beside the player; it is also null until assigned.
        @JvmField
        var trackSelector: DefaultTrackSelector? = null

        // Returns true only for a nonzero color whose relative luminance is above 0.5. Zero
        // short-circuits before luminance is computed. Example: opaque white has luminance 1.0, so
        // it returns true. Opaque mid gray 0xFF808080 has luminance of about 0.216, so it returns
        // false.
        @JvmStatic
        fun isVisible(color: Int): Boolean =
            color != 0 && ColorUtils.calculateLuminance(color) > 0.5

        @JvmStatic
        fun attachPoolingContainer(view: View) {
            // The androidx extension runs the release callbacks registered by pooling-container
            // listeners on this view and on its descendants.
            view.callPoolingContainerOnRelease()
        }

        // Yields the view itself followed by all of its descendants
        private fun viewTree(view: View): Sequence<View> = sequence {
            yield(view)
            // Lazy pre-order walk: the parent comes first, then each child's whole subtree in
            // child-index order. Recursion depth equals the depth of the view tree.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    yieldAll(viewTree(view.getChildAt(i)))
                }
            }
        }

        @JvmStatic
        fun wrapCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            // Wraps the callback with the TextViewCompat helper for this text view; unwrapCallback
            // below reverses the wrapping.
            return TextViewCompat.wrapCustomSelectionActionModeCallback(view, callback)
        }

        @JvmStatic
        fun unwrapCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback)
        }

        // Moves the last line's baseline so it sits lineHeightPx above the bottom edge, by
        // replacing only the bottom padding.
        @JvmStatic
        fun setLastBaselinePadding(textView: TextView, lineHeightPx: Int) {
            WaveUtils.checkNotNegative(lineHeightPx)
            val fontMetricsInt = textView.paint.fontMetricsInt
            // The font's bottom and descent are positive distances below the baseline. Bottom is
            // used when font padding is included, because that padding already extends the line to
            // that point.
            val baselineOffset = if (textView.includeFontPadding) fontMetricsInt.bottom else fontMetricsInt.descent
            // Example: lineHeightPx 20 with descent 5 gives a bottom padding of 15. When
            // lineHeightPx is not larger than the offset, the padding would be zero or negative,
            // so the view is left unchanged.
            if (lineHeightPx > kotlin.math.abs(baselineOffset)) {
                textView.setPadding(
                    textView.paddingLeft,
                    textView.paddingTop,
                    textView.paddingRight,
                    lineHeightPx - baselineOffset
                )
            }
        }

        @JvmStatic
        fun setFirstBaselinePadding(textView: TextView, lineHeightPx: Int) {
            WaveUtils.checkNotNegative(lineHeightPx)
            // From API 28 the platform setter does this directly. Older versions get the same
            // effect through the top padding.
            if (Build.VERSION.SDK_INT >= 28) {
                textView.setFirstBaselineToTopHeight(lineHeightPx)
            } else {
                val fontMetricsInt = textView.paint.fontMetricsInt
                // The font's top and ascent are negative, so adding them subtracts the space above
                // the baseline. Example: lineHeightPx 24 with ascent -18 gives a top padding of 6.
                val baselineOffset = if (textView.includeFontPadding) fontMetricsInt.top else fontMetricsInt.ascent
                if (lineHeightPx > kotlin.math.abs(baselineOffset)) {
                    textView.setPadding(
                        textView.paddingLeft,
                        lineHeightPx + baselineOffset,
                        textView.paddingRight,
                        textView.paddingBottom
                    )
                }
            }
        }

        @JvmStatic
        fun asListeningExecutor(executor: ExecutorService): ListeningExecutorService {
            // An executor that is already listening is returned as is. In the scheduled branch,
            // the smart cast selects the ScheduledExecutorService overload of listeningDecorator,
            // so scheduling ability is kept. Every other executor gets the plain decorator.
            return when (executor) {
                is ListeningExecutorService -> executor
                is ScheduledExecutorService -> MoreExecutors.listeningDecorator(executor)
                else -> MoreExecutors.listeningDecorator(executor)
            }
        }

        @JvmStatic
        fun isReadyForAction(fragment: Fragment, provider: SyncManager, source: StreamKey): Boolean {
            // The order matters: isAdded and the view check short-circuit before requireContext
            // and viewLifecycleOwner, which throw when the fragment is detached or has no view.
            return fragment.isAdded && fragment.view != null &&
                GeneralHelpers.isActiveAccount(fragment.requireContext(), fragment.viewLifecycleOwner, provider, source)
        }

        @JvmStatic
        fun runAction(fragment: Fragment, provider: SyncManager, source: StreamKey, action: SimklAction, isMovie: Boolean) {
            // Does nothing unless isReadyForAction passes, so no work is queued for a detached
            // fragment.
            if (!isReadyForAction(fragment, provider, source)) return
            // Movie actions run on provider.lock cast to an executor, and the rest on
            // provider.worker. The cast throws ClassCastException if lock is not an
            // ExecutorService.
            val executor = if (isMovie) provider.lock as ExecutorService else provider.worker
            // The callback runs asynchronously; its outcome is handed to ResultCallback together
            // with the fragment, so this method returns before the work finishes.
            SyncManager.runAsync(executor, SharedArgsCallback(4, provider, source, action, isMovie))
                .whenComplete(ResultCallback(fragment, provider, source, 7))
        }

        // Guards against deep nesting, too many items and oversized strings; counters[0] counts items, counters[1] sums string lengths
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonValue(reader: JsonReader, depth: Int, counters: IntArray): Any? {
            // The item counter is incremented before it is compared and is shared by the whole
            // recursion, so objects, arrays and leaves all count toward the 100000 limit. Each
            // nested value is read at depth + 1. With a caller starting at 0, any value deeper
            // than 24 levels fails.
            if (depth <= 24 && ++counters[0] <= 100000) {
                when (reader.peek()) {
                    JsonToken.BEGIN_OBJECT -> {
                        val obj = JSONObject()
                        reader.beginObject()
                        while (reader.hasNext()) {
                            // Keys are taken in stream order. A repeated key overwrites the
                            // earlier value in the JSONObject.
                            obj.put(reader.nextName(), readJsonValue(reader, depth + 1, counters))
                        }
                        reader.endObject()
                        return obj
                    }
                    JsonToken.BEGIN_ARRAY -> {
                        val array = JSONArray()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            array.put(readJsonValue(reader, depth + 1, counters))
                        }
                        reader.endArray()
                        return array
                    }
                    JsonToken.STRING -> {
                        val value = reader.nextString()
                        // One string may hold up to 131072 characters, and all strings together up
                        // to 1000000. Example: seven strings of 131072 sum to 917504 and pass, but
                        // an eighth brings the total to 1048576 and fails.
                        if (value.length <= 131072) {
                            counters[1] = value.length + counters[1]
                            if (counters[1] <= 1000000) {
                                return value
                            }
                            ThrowHelper.throwFailure("item_too_large")
                            // Each throwFailure call is followed by return null, which is this
                            // method's result if that call returns normally.
                            return null
                        }
                        ThrowHelper.throwFailure("item_too_large")
                        return null
                    }
                    JsonToken.NUMBER -> {
                        // The number is read as text and converted to BigDecimal, so it keeps its
                        // exact digits without double rounding. Text longer than 128 characters is
                        // refused before parsing.
                        val value = reader.nextString()
                        if (value.length <= 128) {
                            return BigDecimal(value)
                        }
                        ThrowHelper.throwFailure("invalid_number")
                        return null
                    }
                    JsonToken.BOOLEAN -> return reader.nextBoolean()
                    JsonToken.NULL -> {
                        reader.nextNull()
                        // JSONObject.NULL is used instead of null because JSONObject.put with a
                        // null value removes the key instead of storing it.
                        return JSONObject.NULL
                    }
                    else -> {
                        // Reached for tokens that cannot start a value at this point, such as
                        // NAME, END_OBJECT, END_ARRAY or END_DOCUMENT.
                        ThrowHelper.throwFailure("invalid_response")
                        return null
                    }
                }
            }
            ThrowHelper.throwFailure("item_too_large")
            return null
        }

        @JvmStatic
        fun createConfirmationDialog(context: Context, config: DialogConfig): Dialog {
            val themed = DialogUtils.createThemedDialog(0, context)
            val dialog = Dialog(themed, R.style.WaveDialogTheme)
            // The no-title feature must be requested before setContentView; Android refuses window
            // features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_wave_confirmation)
            dialog.setCancelable(true)
            dialog.setOnKeyListener(DialogKeyListener(config, dialog))
            dialog.setOnCancelListener(DialogCancelListener(config, 2))

            // A transparent window background lets the layout draw its own surface. Wrap-content
            // width lets the content decide the dialog width.
            dialog.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }

            // The icon shows only when config.iconRes is non-null; otherwise it is removed from
            // layout with GONE.
            val icon = dialog.findViewById<ImageView>(R.id.dialogIcon)
            (config.iconRes as Int?)?.let { iconRes ->
                icon.setImageResource(iconRes)
                icon.setVisibility(View.VISIBLE)
            } ?: run {
                icon.setVisibility(View.GONE)
            }

            // In full-width mode the surface fills its parent, its minimum width and the parent's
            // padding are cleared, and the icon keeps its aspect ratio with its height capped at
            // the dialog icon dimension.
            if (config.fullWidth) {
                dialog.findViewById<View>(R.id.dialogSurface)?.let { surface ->
                    surface.setMinimumWidth(0)
                    val surfaceLp = surface.layoutParams
                    surfaceLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    surface.layoutParams = surfaceLp
                    (surface.parent as? View)?.setPaddingRelative(0, 0, 0, 0)
                }
                icon.setAdjustViewBounds(true)
                icon.setMaxHeight(icon.resources.getDimensionPixelSize(R.dimen.wave_dialog_icon_size))
                icon.layoutParams = icon.layoutParams.also { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
            }

            val title = dialog.findViewById<TextView>(R.id.dialogTitle)
            (config.title as String?)?.takeIf { it.isNotEmpty() }?.let { title.setText(it); title.setVisibility(View.VISIBLE) } ?: title.setVisibility(View.GONE)

            val message = dialog.findViewById<TextView>(R.id.dialogMessage)
            (config.message as String?)?.takeIf { it.isNotEmpty() }?.let { message.setText(it); message.setVisibility(View.VISIBLE) } ?: message.setVisibility(View.GONE)

            val checkbox = dialog.findViewById<CheckBox>(R.id.dialogCheckableOption)
            // Computed once because it drives both checkbox setup and, further down, focus wiring.
            val hasCheckbox = !(config.checkboxText as String?).isNullOrEmpty()
            if (hasCheckbox) {
                checkbox.setText(config.checkboxText as String?)
                // The checkbox always starts unchecked each time a dialog is built.
                checkbox.setChecked(false)
                checkbox.setVisibility(View.VISIBLE)
                DialogUtils.stylePanels(checkbox)
            } else {
                checkbox.setVisibility(View.GONE)
            }

            val positive = dialog.findViewById<Button>(R.id.btnDialogPositive)
            // The positive button is always visible and falls back to the standard OK string when
            // no text is configured. The checkbox is passed to its ClickDispatcher.
            if (!(config.positiveText as String?).isNullOrEmpty()) positive.text = config.positiveText as String? else positive.setText(R.string.btn_ok)
            positive.setOnClickListener(ClickDispatcher(config, checkbox, dialog, 9))

            val negative = dialog.findViewById<Button>(R.id.btnDialogNegative)
            // The negative button exists only when text is configured; without text it is hidden
            // and gets no click listener.
            if (!(config.negativeText as String?).isNullOrEmpty()) {
                negative.text = config.negativeText as String?
                negative.setVisibility(View.VISIBLE)
                negative.setOnClickListener(PrivaViaItemClickListener(dialog, config, 1))
            } else {
                negative.setVisibility(View.GONE)
            }

            // With a checkbox present, moving focus up from either button lands on the checkbox
            // during directional focus navigation.
            if (hasCheckbox) {
                positive.setNextFocusUpId(R.id.dialogCheckableOption)
                negative.setNextFocusUpId(R.id.dialogCheckableOption)
            }

            // The show and dismiss listeners are attached before show() so they are in place for
            // the first display.
            DialogUtils.setupDialogWithListener(dialog, DialogShowListener(config, dialog, positive, 2), true)
            DialogUtils.setDismissCallback(dialog, DismissListener(config, 3))

            // The dialog is already on screen when it is returned to the caller.
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun applyAlpha(color: Int, alpha: Int): Int {
            // Scales the color's existing alpha by alpha/255 using integer division, keeping the
            // RGB. Example: an existing alpha of 200 with alpha 128 gives 25600/255 = 100.
            return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255)
        }

        @JvmStatic
        fun withAlpha(amount: Float, alpha: Int, color: Int): Int {
            // Scales the color's alpha by amount with rounding, then composites the result over
            // the color passed as alpha. Example: opaque black with amount 0.5 gets alpha 128;
            // composited over opaque white, that gives 0xFF7F7F7F.
            val alphaVal = Math.round(Color.alpha(color) * amount)
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, alphaVal), alpha)
        }

        @JvmStatic
        fun resolveColorOrDefault(ctx: Context, attrResId: Int, defaultColor: Int): Int {
            // If the attribute points to a resource, the color is loaded from that resource;
            // otherwise the raw data value is used. An attribute that does not resolve yields
            // defaultColor.
            val colorResolved = MaterialAttributes.resolve(ctx, attrResId)?.let { val resId = (it.resourceId.takeIf { r -> r != 0 }); if (resId != null) ContextCompat.getColor(ctx, resId) else it.data }
            return colorResolved ?: defaultColor
        }

        @JvmStatic
        fun createTextLayoutParams(textView: AppCompatTextView): PrecomputedTextCompat.Params {
            val sdkInt = Build.VERSION.SDK_INT
            // From API 28 the view's own text metrics parameters are used as they are.
            return if (sdkInt >= 28) {
                PrecomputedTextCompat.Params(textView.textMetricsParams)
            } else {
                // Copying the paint keeps later changes to the view's paint from affecting these
                // parameters.
                val paint = TextPaint(textView.paint)
                val breakStrategy = textView.breakStrategy
                val hyphenationFrequency = textView.hyphenationFrequency
                // Password fields always lay out left to right, whatever their content.
                val direction = if (textView.transformationMethod is PasswordTransformationMethod) {
                    TextDirectionHeuristics.LTR
                } else if (sdkInt >= 28 && (textView.inputType and 0x0f) == 3) {
                    val digit = DecimalFormatSymbols.getInstance(textView.textLocale).digitStrings[0]
                    val dir = Character.getDirectionality(digit.codePointAt(0)).toInt()
                    if (dir == 1 || dir == 2) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR
                } else {
                    val isRtl = textView.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // Maps the View.TEXT_DIRECTION_* values to heuristics. FIRST_STRONG and the
                    // inherit default follow the view's resolved layout direction.
                    when (textView.textDirection) {
                        1 -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                        2 -> TextDirectionHeuristics.ANYRTL_LTR
                        3 -> TextDirectionHeuristics.LTR
                        4 -> TextDirectionHeuristics.RTL
                        5 -> TextDirectionHeuristics.LOCALE
                        7 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                        6 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                        else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                    }
                }
                // Break strategy and hyphenation frequency are copied from the view, so the
                // parameters match the view's own line breaking.
                PrecomputedTextCompat.Params.Builder(paint).setTextDirection(direction).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
            }
        }

        @JvmStatic
        fun resolveColorAttr(attrId: Int, view: View): Int {
            val ctx = view.context
            // Unlike resolveColorOrDefault, there is no fallback here: resolution goes through
            // resolveTypedValueOrThrow, with the view's canonical class name passed along.
            val typedValue = MaterialAttributes.resolveTypedValueOrThrow(view.context, attrId, view.javaClass.canonicalName)
            val resourceId = typedValue.resourceId
            return if (resourceId != 0) ContextCompat.getColor(ctx, resourceId) else typedValue.data
        }

        @JvmStatic
        fun normalizeName(value: String?): String? {
            // Trims every character up to and including the space, which covers the ASCII control
            // characters. The Locale.ROOT lowercasing does not change with the device language.
            // Example: "  Football\t" becomes "football". Blank or null input returns null.
            val trimmed = value?.trim { it <= ' ' }
            if (trimmed.isNullOrEmpty()) return null
            return trimmed.lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun hasConflictingGroups(
            entries: List<GroupEntity?>?,
            groupAdapter: Map<String, Int>?,
            sportsViewModel: HashMap<String, Int>
        ): Boolean {
            // An empty or null list never conflicts.
            if (entries.isNullOrEmpty()) return false
            for (entry in entries) {
                // Any non-null custom entry makes the result true at once, before any ordering
                // comparison.
                if (entry == null || !entry.isCustom) continue
                return true
            }
            if (entries.size < 2) return false
            val zipped = buildEntryPairs(entries, groupAdapter, sportsViewModel)
            // Fewer than two matched positions cannot be out of order, so the result is false.
            if (zipped.size < 2) return false
            // Two sorted copies of the same pairs are compared slot by slot. The first index where
            // their group ids differ means the two comparators disagree on order.
            val sportsByName = ArrayList(zipped).apply { sortWith(MultiSortComparator(26)) }
            val sportsById = ArrayList(zipped).apply { sortWith(MultiSortComparator(27)) }
            for (i in sportsByName.indices) {
                if (sportsByName[i].group.id != sportsById[i].group.id) return true
            }
            return false
        }

        @JvmStatic
        fun buildEntryPairs(
            entries: List<GroupEntity?>?,
            groupAdapter: Map<String, Int>?,
            sportsViewModel: HashMap<String, Int>
        ): ArrayList<GroupPosition> {
            val out = ArrayList<GroupPosition>()
            if (entries.isNullOrEmpty()) return out
            val seen = HashSet<Long>()
            for (entry in entries) {
                // Null entries and entries with a non-positive id are skipped. For duplicate ids
                // only the first occurrence is kept, because seen.add returns false for repeats.
                if (entry == null || entry.id <= 0L || !seen.add(entry.id)) continue
                val categoryId = entry.categoryId?.trim { it <= ' ' }
                // A blank category id, or the literal text "null" in any case, counts as no
                // category id.
                val normalizedId = if (categoryId.isNullOrEmpty() || "null".equals(categoryId, ignoreCase = true)) null else categoryId
                // The category id is looked up in groupAdapter first. If that finds nothing, the
                // normalized original name is looked up in sportsViewModel. Example: categoryId
                // "NULL" with originalName "News" looks up "news".
                var sortIndex = normalizedId?.let { groupAdapter?.get(it) }
                if (sortIndex == null) {
                    val key = normalizeName(entry.originalName)
                    if (key != null) sortIndex = sportsViewModel[key]
                }
                // Entries that match in neither map are left out, so the output can be shorter
                // than the input.
                if (sortIndex != null) out.add(GroupPosition(entry, sortIndex))
            }
            return out
        }

        @JvmStatic
        fun dropFtsTriggers(database: SupportSQLiteDatabase) {
            val triggers = buildList<String> {
                // All trigger names are read and the cursor is closed by use before any DROP runs,
                // so no statement runs while the query is still open.
                database.query(SimpleSQLiteQuery("SELECT name FROM sqlite_master WHERE type = 'trigger'")).use { cursor ->
                    while (cursor.moveToNext()) {
                        add(cursor.getString(0))
                    }
                }
            }
            for (name in triggers) {
                // Only triggers whose names contain this text are dropped; every other trigger is
                // left in place.
                if (!name.contains("room_fts_content_sync_")) continue
                database.execSQL("DROP TRIGGER IF EXISTS $name")
            }
        }

        @JvmStatic
        fun xorBytesWithOffsets(data1: ByteArray, offset1: Int, data2: ByteArray, offset2: Int, length: Int): ByteArray? {
            // Bounds check
            if (length < 0 || data1.size - length < offset1 || data2.size - length < offset2) {
                com.google.protobuf.ThrowHelper.throwIllegalArgument("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
                return null
            }

            val result = ByteArray(length)
            var i = 0
            while (i < length) {
                // Writes into a new array of the given length; both inputs are left unchanged.
                result[i] = (data1[offset1 + i].toInt() xor data2[offset2 + i].toInt()).toByte()
                i++
            }
            return result
        }

        @JvmStatic
        fun xorBytes(x: ByteArray, y: ByteArray): ByteArray? {
            // Arrays of different lengths go to throwIllegalArgument; equal lengths XOR the whole
            // arrays from offset 0.
            if (x.size == y.size) {
                return xorBytesWithOffsets(x, 0, y, 0, x.size)
            }
            com.google.protobuf.ThrowHelper.throwIllegalArgument("The lengths of x and y should match.")
            return null
        }

        @JvmStatic
        fun xorBuffers(output: ByteBuffer, a: ByteBuffer, b: ByteBuffer, length: Int) {
            // Every buffer must have at least length bytes remaining from its current position.
            if (length < 0 || a.remaining() < length || b.remaining() < length || output.remaining() < length) {
                com.google.protobuf.ThrowHelper.throwIllegalArgument("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
                return
            }
            for (i in 0 until length) {
                // The relative get and put calls advance the position of all three buffers by
                // length bytes.
                output.put((a.get().toInt() xor b.get().toInt()).toByte())
            }
        }

        @JvmStatic
        fun retryPending(fragment: Fragment, tag: Int) {
            // requireContext throws if the fragment is detached.
            val provider = SyncManager.getInstance(fragment.requireContext())
            val source = try {
                provider.sessionById(SessionManager.getInstance(fragment.requireContext()).getActiveUserId())
            } catch (e: SyncApiException) {
                // If no session is found for the active user, the retry is skipped without
                // reporting an error.
                return
            }
            val userId = source.ownerId
            // The loader runs on provider.lockMap cast to an executor. FilmsTaskFunction then
            // handles its result, and ErrorHandler handles any failure in the chain.
            provider.runForSession(provider.lockMap as ExecutorService, userId, ContentLoader(provider, 0))
                .thenCompose(FilmsTaskFunction(tag, fragment, source, provider))
                .exceptionally(ErrorHandler(1, fragment, source, provider))
        }

        @JvmStatic
        fun concatBytes(vararg arrays: ByteArray): ByteArray? {
            var length = 0
            for (a in arrays) {
                // Overflow is checked before each addition, so the running total never wraps past
                // Int.MAX_VALUE. No arguments give an empty array.
                if (length > Int.MAX_VALUE - a.size) {
                    ThrowHelper.throwGeneralSecurity("exceeded size limit")
                    return null
                }
                length += a.size
            }
            val out = ByteArray(length)
            var offset = 0
            for (a in arrays) {
                // The arrays are copied in argument order, each starting where the previous one
                // ended.
                System.arraycopy(a, 0, out, offset, a.size)
                offset += a.size
            }
            return out
        }

        @JvmStatic
        fun concatLongs(vararg arrays: LongArray): LongArray {
            var total = 0L
            for (a in arrays) {
                // The sum is kept in a Long so it cannot wrap. The check below rejects any total
                // that changes when narrowed to Int.
                total += a.size.toLong()
            }
            val size = total.toInt()
            Preconditions.checkArgument(total == size.toLong(), "the total number of elements (%s) in the arrays must fit in an int", total)
            val out = LongArray(size)
            var offset = 0
            for (a in arrays) {
                System.arraycopy(a, 0, out, offset, a.size)
                offset += a.size
            }
            return out
        }

        @JvmStatic
        fun <T> ensureSerializable(throwable: Supplier<T>): Supplier<T> {
            // Values that are already memoizing are returned unchanged. Other Serializable values
            // get a serializable memoizing wrapper, and the rest a non-serializable one.
            return Suppliers.memoize(throwable)
        }

        @JvmStatic
        suspend fun invokeWithContinuation(value: List<*>, continuation: suspend () -> Any?): Any? {
            // A CancellationException is rethrown so that coroutine cancellation still reaches the
            // caller.
            return try {
                continuation()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other Exception makes the method return value instead. Throwables that are
                // not Exceptions still propagate.
                value
            }
        }

        @JvmStatic
        fun hashLong(value: Long): Int = (value xor (value ushr 32)).toInt()

        // Spreads the low 16 bits into the even bit positions
        @JvmStatic
        fun spreadBits(value: Int): Int {
            // The high 16 bits are discarded. Each step moves groups of half the previous width
            // apart, from 8 bits down to 1. Example: 11 (binary 1011) becomes binary 1000101,
            // which is 69.
            val low = value and 0xffff
            val step1 = (low or (low shl 8)) and 0xff00ff
            val step2 = (step1 or (step1 shl 4)) and 0xf0f0f0f
            val step3 = (step2 or (step2 shl 2)) and 0x33333333
            return (step3 or (step3 shl 1)) and 0x55555555
        }
    }

    /**
     * The presenter hooks are empty, so subclasses override only the ones they need.
     */
    open fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, position: Int) {}
    open fun onViewRecycled(holder: Presenter.ViewHolder) {}
    open fun onViewAttached(holder: Presenter.ViewHolder) {}
    open fun onViewDetached(holder: Presenter.ViewHolder) {}
    open fun onUnbindRow(holder: Presenter.ViewHolder) {}

    abstract fun onViewHolderCreated(holder: Presenter.ViewHolder)

    override fun range(field: TemporalField): ValueRange {
        // A ChronoField must pass the subclass's isSupported check and then uses its fixed range.
        // Any other field computes its range from this accessor.
        if (field is ChronoField) {
            if (!isSupported(field)) {
                throw UnsupportedTemporalTypeException("Unsupported field: " + field)
            }
            return field.range()
        }
        return field.rangeRefinedBy(this)
    }

    override fun get(field: TemporalField): Int {
        // Reads the value through getLong, then checks that it lies in the field's range and fits
        // in an Int; otherwise checkValidIntValue throws.
        return range(field).checkValidIntValue(getLong(field), field)
    }

    override fun <R> query(query: TemporalQuery<R>): R? {
        // The zone, chronology and precision queries answer null here; every other query is passed
        // to queryFrom with this accessor.
        if (query !== TemporalQueries.zoneId() && query !== TemporalQueries.chronology() && query !== TemporalQueries.precision()) {
            return query.queryFrom(this)
        }
        return null
    }
}
