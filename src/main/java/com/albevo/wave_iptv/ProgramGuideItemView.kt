/*
 * Renders one program cell of the program guide: a FrameLayout that inflates a title, a progress
 * bar and a recording indicator, and keeps the title and indicator inside the part of the cell its
 * parent actually shows. updateProgress drives the progress bar, the activated state and the
 * drawable state from a time, while setRecordingState swaps the indicator icon and widens the
 * title's end padding to make room for it. After every layout, and after a recording-state change
 * once the view is laid out, updateTitlePosition measures how far the cell is clipped at each end.
 * It then either shrinks and moves the indicator into the visible span or shifts the title
 * padding. Every padding write sets adjustingPadding, so requestLayout only marks views dirty
 * instead of starting another layout pass.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import app.core.DeviceUiUtils
import app.epg3.GuideScheduleUtils
import app.epg3.ProgramGuideSchedule
import app.recording.GuideIndicatorPlacement
import app.recording.RecordingIndicatorState
import com.albevo.wave_iptv.ui.views.ProgramGuideTitleTextView
import com.albevo.wavetvplayer.R
import kotlin.math.roundToInt

class ProgramGuideItemView<T> constructor(context: Context, attrs: AttributeSet?) : FrameLayout(
    context, attrs, 0) {
    @JvmField val title: ProgramGuideTitleTextView
    @JvmField val progress: ProgressBar
    @JvmField val recordingIndicator: ImageView
    /**
     * Merged into the drawable state as state_is_future; after changing it, callers must refresh
     * the drawable state (updateProgress does so) for the change to show.
     */
    @JvmField var future = false
    var schedule: ProgramGuideSchedule? = null
    @JvmField
    var minTitleWidth = 0
    /**
     * While true, requestLayout calls on this view, including those coming up from the title's
     * padding change, become forceLayout.
     */
    @JvmField var adjustingPadding = false
    /**
     * Left or right gaps no larger than this are treated as 0 when aligning the title, so tiny
     * clips do not shift it.
     */
    private val visibleAreaTolerance = DeviceUiUtils.scalePixels(
        resources, resources.getDimensionPixelOffset(R.dimen.programguide_visible_area_tolerance), 1f)
    /**
     * Minimum left gap kept before the title when the cell is clipped on the left.
     */
    private val minVisibleTitlePadding = DeviceUiUtils.scalePixels(
        resources, resources.getDimensionPixelOffset(R.dimen.programguide_min_visible_title_padding), 1f)
    @JvmField val programRowHeight = resources.getDimensionPixelSize(R.dimen.programguide_program_row_height)
    /**
     * Reused buffer for getLocationOnScreen, to avoid allocating on every layout.
     */
    private val locationBuffer = IntArray(2)
    private val visibleRect = Rect()
    private var recordingState = RecordingIndicatorState.NONE
    fun updateProgress(time: Long) {
        val schedule = schedule
        // The range is half-open: at exactly endsAtMillis the bar is hidden and the cell is no
        // longer activated.
        if (schedule != null && time in schedule.startsAtMillis..<schedule.endsAtMillis) {
            progress.visibility = VISIBLE
            progress.progress = GuideScheduleUtils.rangeWidth(schedule.startsAtMillis, time)
            isActivated = true
        } else {
            progress.visibility = GONE
            isActivated = false
        }
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot for the single entry in FUTURE_STATE_SET.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (future) {
            mergeDrawableStates(drawableState, FUTURE_STATE_SET)
        }
        return drawableState
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateTitlePosition()
    }

    // Padding changes made while positioning the title must not start a new layout pass.
    override fun requestLayout() {
        // forceLayout marks only this view for layout without asking its parents, so the current
        // pass picks up the change.
        if (adjustingPadding) {
            forceLayout()
            return
        }
        super.requestLayout()
    }

    fun setRecordingState(state: RecordingIndicatorState) {
        val previousState = recordingState
        val indicator = recordingIndicator
        // The icon is reloaded only when the state really changes; NONE keeps the old drawable and
        // just hides the view.
        if (previousState != state && state != RecordingIndicatorState.NONE) {
            indicator.setImageResource(state.iconRes)
        }
        recordingState = state
        indicator.visibility = if (state == RecordingIndicatorState.NONE) GONE else VISIBLE
        // Resets the scale, shift and alpha that updateTitlePosition applied, so a later state
        // starts from the plain layout.
        if (state == RecordingIndicatorState.NONE) {
            indicator.translationX = 0f
            indicator.scaleX = 1f
            indicator.scaleY = 1f
            indicator.alpha = 1f
        }
        // The end padding is basePaddingEnd plus the indicator's width and end margin, or just
        // basePaddingEnd when the state is NONE.
        val indicatorWidth = basePaddingEnd + getRecordingIndicatorWidth()
        if (currentPaddingEnd != indicatorWidth) {
            currentPaddingEnd = indicatorWidth
            if (title.paddingStart != currentPaddingStart ||
                title.paddingEnd != currentPaddingEnd ||
                title.paddingTop != currentPaddingTop ||
                title.paddingBottom != currentPaddingBottom) {
                // The title's padding change would call requestLayout up to this view; the flag
                // turns that into forceLayout.
                adjustingPadding = true
                title.setSuppressLayout(true)
                try {
                    title.setPaddingRelative(
                        currentPaddingStart,
                        currentPaddingTop,
                        currentPaddingEnd,
                        currentPaddingBottom
                    )
                    // Keeps the title marked dirty so the re-measure at the end of
                    // updateTitlePosition applies the new padding.
                    if (!title.isLayoutRequested) {
                        title.forceLayout()
                    }
                } finally {
                    title.setSuppressLayout(false)
                }
                adjustingPadding = false
            }
        }
        // Before the first layout there is no width to clip against; onLayout will position things
        // later.
        if (isLaidOut && width > 0) {
            updateTitlePosition()
        }
    }

    /**
     * Resolves the width in order: a fixed layout width, then the measured width, then the
     * drawable's intrinsic width, and adds the end margin to each. For example, wrap_content
     * before the first measure with a 24 px drawable and an 8 px margin gives 32.
     */
    fun getRecordingIndicatorWidth(): Int {
        if (recordingState == RecordingIndicatorState.NONE) {
            return 0
        }
        val indicator = recordingIndicator
        val layoutParams = indicator.layoutParams as? ViewGroup.MarginLayoutParams
        val fixedWidth = layoutParams?.width?.takeIf { width -> width > 0 }
        if (fixedWidth != null) {
            return fixedWidth + (layoutParams?.marginEnd ?: 0)
        }
        val measuredWidth = indicator.measuredWidth.takeIf { width -> width > 0 }
            ?: indicator.drawable?.intrinsicWidth?.takeIf { width -> width > 0 }
            ?: 0
        return measuredWidth + (layoutParams?.marginEnd ?: 0)
    }

    /**
     * Needs a ViewGroup parent and a positive width, otherwise it returns without changes.
     */
    fun updateTitlePosition() {
        val parentView = parent as? ViewGroup ?: return
        if (width <= 0) return
        // Inside ProgramGuideRowGridView the position comes from left plus translationX in grid
        // coordinates; elsewhere it comes from screen coordinates against the parent's visible
        // rect. A positive endInset is how far the cell runs past the parent's right content edge,
        // and a positive startCompensation is how far it starts before the left content edge.
        val paddingState = if (parentView is ProgramGuideRowGridView) {
            val itemStartInGrid = left + translationX
            val itemEndInGrid = itemStartInGrid + width
            // Example: grid width 1000, paddingRight 20, cell left 900, width 200, giving endInset
            // 1100 - 1000 + 20 = 120.
            ParentPaddingState(
                endInset = (itemEndInGrid - parentView.width + parentView.paddingRight).toInt(),
                startCompensation = parentView.paddingLeft - itemStartInGrid.toInt()
            )
        } else {
            val parentClip = visibleRect
            // A parent with no visible area leaves the title and indicator as they are.
            if (!parentView.getGlobalVisibleRect(parentClip)) {
                return
            }
            val parentContentLeft = parentClip.left + parentView.paddingLeft
            val (itemLeft, _) = locationBuffer.also { location -> getLocationOnScreen(location) }
            ParentPaddingState(
                endInset = width + itemLeft - parentClip.right + parentView.paddingRight,
                startCompensation = parentContentLeft - itemLeft
            )
        }
        val hasIndicator = recordingState != RecordingIndicatorState.NONE
        // Without an indicator the end inset is set to 0, so only clipping at the start moves the
        // title.
        val scaledParentEndInset = if (hasIndicator) {
            paddingState.endInset
        } else {
            0
        }
        if (hasIndicator) {
            val indicator = recordingIndicator
            val indicatorLayoutParams = indicator.layoutParams as? ViewGroup.MarginLayoutParams
            val indicatorWidth = width
            val resolvedIndicatorWidth = if (indicator.width > 0) indicator.width else indicatorLayoutParams?.width ?: 0
            val indicatorMarginEnd = indicatorLayoutParams?.marginEnd ?: 0
            val titlePaddingStart = currentPaddingStart
            val titlePaddingEnd = basePaddingEnd
            val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
            // Example (LTR): width 300, startCompensation -10 gives left boundary 0, endInset 100
            // gives right 200, so 200 is visible. Margin 8 gives collapsed padding min(8, 50) = 8,
            // and a 24 px icon gives scale min(1, 184/24) = 1 and left 200 - 8 - 24 = 168.
            val indicatorPlacement = if (indicatorWidth > 0 && resolvedIndicatorWidth > 0) {
                val leftBoundary = paddingState.startCompensation.coerceIn(0, indicatorWidth)
                val rightBoundary = (indicatorWidth - scaledParentEndInset.coerceAtLeast(0))
                    .coerceIn(leftBoundary, indicatorWidth)
                val fullVisibleWidth = rightBoundary - leftBoundary
                if (fullVisibleWidth == 0) {
                    // The cell is fully clipped, so the indicator is hidden through alpha 0 below.
                    null
                } else {
                    // The margin around the icon shrinks to at most a quarter of the visible span,
                    // so narrow spans still fit the icon.
                    val collapsedPadding = minOf(
                        indicatorMarginEnd.coerceAtLeast(0),
                        fullVisibleWidth / 4
                    )
                    // The scale is capped at 1, so the icon only shrinks when the visible span is
                    // narrower than the icon plus its padding.
                    val massScale = minOf(
                        1f,
                        (fullVisibleWidth - collapsedPadding * 2) / resolvedIndicatorWidth.toFloat()
                    )
                    // In RTL the icon sits at the visible left edge and the text follows to its
                    // right; in LTR it sits at the visible right edge.
                    val massLeft = if (isRtl) {
                        leftBoundary + collapsedPadding.toFloat()
                    } else {
                        rightBoundary - collapsedPadding - resolvedIndicatorWidth.toFloat() * massScale
                    }
                    val scaledIndicatorWidth = resolvedIndicatorWidth.toFloat() * massScale
                    val scaledMassLeftPadding = if (isRtl) {
                        massLeft.roundToInt() + scaledIndicatorWidth.roundToInt() + titlePaddingEnd
                    } else {
                        leftBoundary + titlePaddingStart
                    }
                    val scaledMassRightPadding = if (isRtl) {
                        indicatorWidth - rightBoundary + titlePaddingStart
                    } else {
                        // Continuing the example with basePaddingEnd 8, the right padding is 300 -
                        // 168 + 8 = 140.
                        indicatorWidth - massLeft.roundToInt() + titlePaddingEnd
                    }
                    // Both paddings are clamped so that together they never exceed the cell width.
                    val textPaddingLeft = scaledMassLeftPadding.coerceIn(0, indicatorWidth)
                    GuideIndicatorPlacement(
                        massLeft,
                        massScale,
                        textPaddingLeft,
                        scaledMassRightPadding.coerceIn(0, indicatorWidth - textPaddingLeft)
                    )
                }
            } else {
                null
            }
            indicator.alpha = if (indicatorPlacement == null) 0f else 1f
            indicatorPlacement?.let { placement ->
                val scale = placement.scale
                val textPaddingLeft = placement.textPaddingLeft
                val textPaddingRight = placement.textPaddingRight
                // With the pivot at the left edge, scaling keeps the icon's left edge at
                // placement.left, which translationX moves it to.
                indicator.pivotX = 0f
                indicator.pivotY = indicator.height / 2f
                indicator.scaleX = scale
                indicator.scaleY = scale
                indicator.translationX = placement.left - indicator.left
                val visibleTextWidth = indicatorWidth - textPaddingLeft - textPaddingRight
                title.alpha = if (visibleTextWidth >= minTitleWidth) 1f else 0f
                if (title.paddingLeft != textPaddingLeft || title.paddingRight != textPaddingRight) {
                    adjustingPadding = true
                    try {
                        title.setSuppressLayout(true)
                        try {
                            title.setPadding(
                                textPaddingLeft,
                                currentPaddingTop,
                                textPaddingRight,
                                currentPaddingBottom
                            )
                            if (!title.isLayoutRequested) {
                                title.forceLayout()
                            }
                        } finally {
                            title.setSuppressLayout(false)
                        }
                    } finally {
                        adjustingPadding = false
                    }
                }
            }
        } else {
            // The width falls back from the laid-out width to the layout-param width, then to the
            // schedule's range width, then to 0.
            val itemWidth = width.takeIf { itemWidthFromLayout -> itemWidthFromLayout > 0 }
                ?: layoutParams?.width?.takeIf { itemWidthFromLayoutParams -> itemWidthFromLayoutParams > 0 }
                ?: schedule?.let { schedule ->
                    GuideScheduleUtils.rangeWidth(schedule.startsAtMillis, schedule.endsAtMillis)
                }
                ?: 0
            val leftGap = paddingState.startCompensation.coerceAtLeast(0)
            val rightGap = scaledParentEndInset.coerceAtLeast(0)
            val titleTextWidth = (
                itemWidth - currentPaddingStart - currentPaddingEnd
                ).coerceAtLeast(0)
            // This is the part of the cell left visible after the gaps; the title is hidden when
            // it is below a positive minTitleWidth.
            val parentWidth = (itemWidth - leftGap - rightGap).coerceAtLeast(0)
            val targetTitleVisibility = if (minTitleWidth > 0 && parentWidth < minTitleWidth) {
                0f
            } else {
                1f
            }
            if (title.alpha != targetTitleVisibility) {
                title.alpha = targetTitleVisibility
            }
            val alignedLeftGap = leftGap.takeIf { gap -> gap > visibleAreaTolerance } ?: 0
            val visibleRightGap = rightGap.takeIf { gap -> gap > visibleAreaTolerance } ?: 0
            val availableTextWidth = titleTextWidth
            val acceptableHiddenSpace = availableTextWidth
            val fittedLeftGap = alignedLeftGap.coerceAtMost(availableTextWidth)
            val fittedRightGap = visibleRightGap
            val combinedGap = fittedLeftGap + fittedRightGap
            var normalizedLeftGap = fittedLeftGap
            var normalizedRightGap = fittedRightGap
            // When both gaps together exceed the title's text width, the right gap is cut first
            // and only the remainder comes off the left gap.
            if (combinedGap > acceptableHiddenSpace) {
                val hiddenSpace = combinedGap - acceptableHiddenSpace
                val leftReduction = minOf(fittedRightGap, hiddenSpace)
                normalizedRightGap = fittedRightGap - leftReduction
                val remainingHiddenSpace = hiddenSpace - leftReduction
                if (remainingHiddenSpace > 0) {
                    normalizedLeftGap = (fittedLeftGap - remainingHiddenSpace).coerceAtLeast(0)
                }
            }
            // Raises a nonzero left gap to at least minVisibleTitlePadding, capped at the text
            // width, and then trims the right gap so the sum still fits.
            if (leftGap > 0 && parentWidth > minVisibleTitlePadding &&
                normalizedLeftGap < minVisibleTitlePadding) {
                normalizedLeftGap = (
                    normalizedLeftGap + (minVisibleTitlePadding - normalizedLeftGap)
                    ).coerceAtMost(availableTextWidth)
                val requiredRightTrim = normalizedLeftGap + normalizedRightGap - availableTextWidth
                if (requiredRightTrim > 0) {
                    normalizedRightGap -= minOf(normalizedRightGap, requiredRightTrim)
                    if (normalizedLeftGap + normalizedRightGap > availableTextWidth) {
                        normalizedLeftGap = (availableTextWidth - normalizedRightGap).coerceAtLeast(0)
                    }
                }
            }
            // The gaps are physical left/right values, so they are swapped onto start/end in RTL.
            val (startPadding, endPadding) = if (parent.layoutDirection == LAYOUT_DIRECTION_LTR) {
                (currentPaddingStart + normalizedLeftGap) to (currentPaddingEnd + normalizedRightGap)
            } else {
                (currentPaddingStart + normalizedRightGap) to (currentPaddingEnd + normalizedLeftGap)
            }
            val titlePaddingStart: Int
            var titlePaddingEnd: Int
            // When clipped on the left, the left-side padding is the gap plus at most
            // currentPaddingStart. For example, with parentWidth 150 and minTitleWidth 120, the
            // inset is 30, capped to 16, and a gap of 40 gives 56. There is no indicator here, so
            // the end padding is 0.
            if (leftGap > 0) {
                val startInset = if (minTitleWidth > 0) {
                    (parentWidth - minTitleWidth).coerceAtLeast(0)
                } else {
                    currentPaddingStart
                }.coerceAtMost(currentPaddingStart)
                val leftSidePadding = (leftGap + startInset).coerceIn(0, itemWidth)
                if (parent.layoutDirection == LAYOUT_DIRECTION_LTR) {
                    titlePaddingStart = leftSidePadding
                    titlePaddingEnd = getRecordingIndicatorWidth()
                } else {
                    titlePaddingStart = getRecordingIndicatorWidth()
                    titlePaddingEnd = leftSidePadding
                }
            } else {
                titlePaddingStart = startPadding.coerceIn(0, itemWidth)
                titlePaddingEnd = endPadding.coerceAtLeast(0)
            }
            // Cuts the end padding so that start plus end never exceeds the cell width.
            if (titlePaddingStart + titlePaddingEnd > itemWidth) {
                titlePaddingEnd = (itemWidth - titlePaddingStart).coerceAtLeast(0)
            }
            if (title.paddingStart != titlePaddingStart || title.paddingEnd != titlePaddingEnd) {
                adjustingPadding = true
                title.setSuppressLayout(true)
                try {
                    title.setPaddingRelative(
                        titlePaddingStart,
                        currentPaddingTop,
                        titlePaddingEnd,
                        currentPaddingBottom
                    )
                    if (!title.isLayoutRequested) {
                        title.forceLayout()
                    }
                } finally {
                    title.setSuppressLayout(false)
                }
                adjustingPadding = false
            }
        }

        // The padding writes above only marked the title dirty, so it is measured and laid out
        // here at its current size and position to apply the new padding in the current pass.
        if (title.isLayoutRequested && title.width > 0 && title.height > 0) {
            title.measure(
                MeasureSpec.makeMeasureSpec(title.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(title.height, MeasureSpec.EXACTLY)
            )
            title.layout(title.left, title.top, title.right, title.bottom)
            title.invalidate()
        }
    }

    companion object {
        private val FUTURE_STATE_SET = intArrayOf(R.attr.state_is_future)
    }

    /**
     * Paddings read from the inflated layout in init; the current values start equal to them and
     * are the base from which setRecordingState and updateTitlePosition compute the title padding.
     */
    @JvmField val defaultPaddingStart: Int
    @JvmField val defaultPaddingEnd: Int
    @JvmField val defaultPaddingTop: Int
    @JvmField val defaultPaddingBottom: Int
    @JvmField var currentPaddingStart = 0
    @JvmField var currentPaddingEnd = 0
    @JvmField var currentPaddingTop = 0
    @JvmField var currentPaddingBottom = 0
    /**
     * End padding without an indicator; setRecordingState adds the indicator width on top of it.
     */
    @JvmField var basePaddingEnd = 0

    init {
        val layout = View.inflate(context, R.layout.programguide_item_program, this)
        title = layout.findViewById<View>(R.id.title) as ProgramGuideTitleTextView
        progress = layout.findViewById<View>(R.id.progress) as ProgressBar
        recordingIndicator = layout.findViewById<View>(R.id.program_recording_indicator) as ImageView
        defaultPaddingStart = title.paddingStart
        defaultPaddingEnd = title.paddingEnd
        defaultPaddingTop = title.paddingTop
        defaultPaddingBottom = title.paddingBottom
        currentPaddingStart = defaultPaddingStart
        currentPaddingEnd = defaultPaddingEnd
        currentPaddingTop = defaultPaddingTop
        currentPaddingBottom = defaultPaddingBottom
        basePaddingEnd = defaultPaddingEnd
        title.setPaddingRelative(
            defaultPaddingStart,
            /* top = */
            defaultPaddingTop,
            defaultPaddingEnd,
            defaultPaddingBottom
        )
    }

    /**
     * Clipping of the cell against its parent, in pixels; positive values mean that side is
     * hidden.
     */
    private data class ParentPaddingState(
        val endInset: Int,
        val startCompensation: Int,
    )
}
