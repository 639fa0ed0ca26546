/*
 * Supplies the guide's time header as a row of half-hour cells for a RecyclerView. updateTimeRange
 * sets the window and derives the cell count, then notifies the adapter. onBindViewHolder labels
 * each cell with its start time in zone, using a cached DateTimeFormatter, and sizes the cell to
 * its span through GuideScheduleUtils.toPixels. The first cell is shifted left by firstRowOffset
 * through a negative start margin. The negative margin size sits in a companion field shared by
 * all instances.
 */
package app.epg3

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.ZoneId
import java.util.Locale
import java.util.Objects
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import app.core.DeviceUiUtils
import app.core.StringUtils
import app.core.AppUtils
import org.threeten.bp.format.DateTimeFormatter

internal class TimeRowAdapter(resources: Resources, internal var zone: ZoneId) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var startTime = 0L
    private var firstRowOffset = 0
    private var itemCount = 0
    private var endTime = Long.MAX_VALUE
    /**
     * Holds the time pattern the cached formatter was built with; lastLocale and cachedZone hold
     * its locale and zone.
     */
    internal var lastZone: String? = null
    internal var lastLocale: Locale? = null
    internal var cachedZone: ZoneId? = null
    internal var formatter: DateTimeFormatter? = null

    init {
        // Read only while the shared value is still 0, and absoluteValue keeps it positive
        // whatever the sign of the resource.
        if (negativeMarginPx == 0) {
            negativeMarginPx = resources.getDimensionPixelOffset(R.dimen.programguide_time_row_negative_margin).absoluteValue
        }
        DeviceUiUtils.scalePixels(
            resources,
            resources.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour),
            1.0f
        )
        DeviceUiUtils.scalePixels(
            resources,
            resources.getDimensionPixelSize(R.dimen.programguide_channel_column_width),
            1.0f
        )
    }

    companion object {
        var negativeMarginPx = 0
    }

    /**
     * The cell count rounds the window up to whole 30-minute (1,800,000 ms) cells. A window of
     * 3,600,001 ms gives 3 cells, exactly one hour gives 2, and an empty or inverted window gives
     * 0.
     */
    fun updateTimeRange(firstRowOffset: Int, startTime: Long, endTime: Long) {
        val previousCount = this.itemCount
        this.startTime = startTime
        this.firstRowOffset = firstRowOffset
        this.endTime = endTime
        this.itemCount = if (endTime <= startTime) 0 else max(
            0,
            ((endTime - startTime + 1800000 - 1) / 1800000).toInt()
        )
        val newCount = itemCount
        // An unchanged non-zero count only rebinds the existing cells. A change of count, or a
        // count of zero, triggers a full refresh.
        if (previousCount == newCount && newCount > 0) {
            notifyItemRangeChanged(0, newCount)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.programguide_item_time
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val turnsSetLevel = holder as TimeRowViewHolder
        // Hides the cell if it is bound while no cells exist.
        if (itemCount == 0) {
            turnsSetLevel.itemView.visibility = View.GONE
            return
        }
        turnsSetLevel.itemView.visibility = View.VISIBLE
        // Each cell starts 30 minutes after the previous one. The last cell is cut at endTime, so
        // it may be narrower than the others.
        val rowStart = this.startTime + (30.toLong() * 60 * 1000 * position)
        val rowEnd = min(this.endTime, rowStart + 30.toLong() * 60 * 1000)
        val utcInstant = Instant.ofEpochMilli(rowStart)
        val simpleDate = ZonedDateTime.ofInstant(utcInstant, zone)
        val context = turnsSetLevel.itemView.context
        val timePattern = AppUtils.getTimeFormatPattern(context)
        val currentLocale = Locale.getDefault()
        val cached = formatter
        // The formatter is rebuilt only when pattern, locale or zone changed.
        val skeletonText = (if (cached == null || this.lastZone != timePattern || this.lastLocale != currentLocale || this.cachedZone != this.zone) {
            val newFormatter = DateTimeFormatter.ofPattern(timePattern).withLocale(currentLocale).withZone(zone)
            this.lastZone = timePattern
            this.lastLocale = currentLocale
            this.cachedZone = zone
            formatter = newFormatter
            newFormatter
        } else {
            cached
        }).format(simpleDate)
        val textView = turnsSetLevel.itemView as TextView
        textView.text = skeletonText
        val textScale = StringUtils.getTextScale(turnsSetLevel.itemView.context)
        DeviceUiUtils.scaleTextSize(textView, textScale, 4)
        val layoutParams = textView.layoutParams as RecyclerView.LayoutParams
        // Width follows the cell's real span. The max with 1 below keeps a zero-length span at
        // least 1 px wide.
        val width = GuideScheduleUtils.toPixels(max(0L, rowEnd - rowStart))
        val height = textView.resources.getDimensionPixelSize(R.dimen.programguide_time_row_height)
        val resources = textView.resources
        val scaledHeight = DeviceUiUtils.scalePixels(resources, height, textScale)
        val min = max(1, width)
        var changed = false
        if (layoutParams.width != min) {
            layoutParams.width = min
            changed = true
        }
        // A scaled height of 0 or less leaves the inflated height in place.
        if (scaledHeight > 0 && layoutParams.height != scaledHeight) {
            layoutParams.height = scaledHeight
            changed = true
        }
        // Only the first cell gets the negative start margin. Other cells are reset to 0 because
        // recycled holders may carry the first cell's margin.
        val newMarginStart = if (position == 0) -firstRowOffset else 0
        if (layoutParams.marginStart != newMarginStart) {
            layoutParams.marginStart = newMarginStart
            changed = true
        }
        // Layout params are reassigned only when something changed, which avoids a layout request
        // on every bind.
        if (changed) {
            textView.layoutParams = layoutParams
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return TimeRowViewHolder(Objects.requireNonNull(view))
    }
}
