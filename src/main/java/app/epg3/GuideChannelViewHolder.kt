/*
 * Fills one channel row of the guide list from a channel and the program shown for it.
 * bindPrograms drives a full bind: it sets the name, the current program's title, time range and
 * progress, and finds the following program through the EpgFragment among the activity's
 * fragments. It then loads both artworks and sets the recording icons. The following program is
 * kept in currentProgram, which updateRecordingIndicator reads for the second icon, so it must be
 * settled before that call. updateProgress later moves only the progress bar, finding the row by
 * its adapter position.
 */
package app.epg3

import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchingFunction0
import app.core.AppUtils
import app.recording.RecordingIndicatorState
import app.recording.RecordingUtils
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wavetvplayer.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import kotlin.math.min

/**
 * The adapter supplies context, display flags, Glide options, channel lookups and the owning
 * fragment, and is read on every bind, so a changed flag shows on the next bind.
 */
class GuideChannelViewHolder(
    val adapter: GuideChannelAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    val logo = itemView.findViewById<ImageView>(R.id.channel_logo)
    val logoContainer = itemView.findViewById<View>(R.id.channel_logo_container)
    val channelName = itemView.findViewById<TextView>(R.id.channel_name)
    val currentSection = itemView.findViewById<View>(R.id.current_program_section)
    val currentArtwork = ProgramArtworkLoader(itemView.findViewById(R.id.current_program_artwork))
    val nextArtwork = ProgramArtworkLoader(itemView.findViewById(R.id.next_program_artwork))
    val currentBadge = itemView.findViewById<android.widget.TextView>(R.id.current_program_badge)
    val recordingIndicator = itemView.findViewById<ImageView>(R.id.program_recording_indicator)
    val programTitle = itemView.findViewById<TextView>(R.id.program_title)
    val programTimeContainer = itemView.findViewById<View>(R.id.program_time_container)
    val programTime = itemView.findViewById<TextView>(R.id.program_time)
    val programProgress = itemView.findViewById<ProgressBar>(R.id.program_progress)
    val liveIndicator = itemView.findViewById<android.widget.TextView>(R.id.live_indicator)
    val nextDivider = itemView.findViewById<View>(R.id.next_program_divider)
    val nextSection = itemView.findViewById<View>(R.id.next_program_section)
    val nextRecordingIndicator = itemView.findViewById<ImageView>(R.id.next_program_recording_indicator)
    val nextTitle = itemView.findViewById<TextView>(R.id.next_program_title)
    val nextTimeContainer = itemView.findViewById<View>(R.id.next_program_time_container)
    val nextTime = itemView.findViewById<TextView>(R.id.next_program_time)
    val cardRoot = itemView.findViewById<ConstraintLayout>(R.id.channel_card_root)
    /**
     * Holds the program after the displayed one as found by bindPrograms, or null;
     * updateRecordingIndicator uses it for the second recording icon.
     */
    var currentProgram: ProgramGuideSchedule? = null
    /**
     * Starts false, so when channelNameTwoLines is off the init call to setCompactMode returns
     * early and the name keeps the layout's own settings.
     */
    var compact = false

    // Animation played when the next-program section appears.
    val blinkAnimation: Lazy<Any?> = lazy(DispatchingFunction0(adapter, 13))

    /**
     * The title becomes a one-line marquee that repeats without limit; a TextView marquee only
     * scrolls while the view is selected, which setSelectedState drives.
     */
    init {
        channelName.isSelected = false
        setCompactMode(adapter.channelNameTwoLines)
        programTitle.isSelected = false
        programTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
        programTitle.marqueeRepeatLimit = -1
        programTitle.isSingleLine = true
    }

    /**
     * Switches the name between up to two ellipsized lines and one scrolling line; the early
     * return on an unchanged mode keeps the per-bind call from bindPrograms cheap.
     */
    fun setCompactMode(compactMode: Boolean) {
        if (compact == compactMode) return
        compact = compactMode
        if (compactMode) {
            channelName.isSelected = false
            channelName.setHorizontallyScrolling(false)
            channelName.ellipsize = TextUtils.TruncateAt.END
            channelName.isSingleLine = false
            channelName.maxLines = 2
        } else {
            channelName.setHorizontallyScrolling(true)
            channelName.ellipsize = TextUtils.TruncateAt.MARQUEE
            channelName.marqueeRepeatLimit = -1
            channelName.isSingleLine = true
            channelName.maxLines = 1
        }
    }

    /**
     * The cast requires a SimpleChannel. Glide runs only for a FragmentActivity that isn't
     * destroyed and a non-null URL; otherwise, or if Glide throws, the placeholder icon is set.
     */
    fun loadLogo(channel: GuideChannelItem) {
        val simpleChannel = channel as SimpleChannel
        val logoUrl = simpleChannel.logoUrl
        val context = adapter.context
        if (context is FragmentActivity && !context.isDestroyed && logoUrl != null) {
            try {
                Glide.with(context)
                    .load(logoUrl)
                    .apply(adapter.requestOptions)
                    .into(logo)
            } catch (e: Exception) {
                Objects.toString(simpleChannel.name)
                logo.setImageResource(R.drawable.programguide_icon_placeholder)
            }
        } else {
            logo.setImageResource(R.drawable.programguide_icon_placeholder)
        }
    }

    /**
     * Falls back to defaultChannelNameRes when the channel, its name or the name text is null or
     * empty.
     */
    fun bindChannelName(channel: GuideChannelItem?, position: Int, defaultChannelNameRes: Int) {
        val context = adapter.context
        val baseName = (channel as SimpleChannel?)?.name?.toString()
            ?.takeIf { it.isNotEmpty() }
            ?: context.getString(defaultChannelNameRes)
        // adapter.findPositionOf gives a zero-based number that is shown plus one, e.g. 4 renders
        // through epg_channel_numbered_name as 5; a negative result, or an empty name, leaves the
        // name unnumbered.
        val resolvedName = if (adapter.showChannelNumbers && baseName.isNotEmpty()) {
            val number = adapter.findPositionOf(channel, position)
            if (number >= 0) {
                context.getString(R.string.epg_channel_numbered_name, number + 1, baseName)
            } else {
                baseName
            }
        } else {
            baseName
        }
        channelName.text = resolvedName
    }

    /**
     * Selection starts the marquees: the name scrolls only when not compact, while the title and
     * the bar's activated state follow the selection directly.
     */
    fun setSelectedState(isSelected: Boolean) {
        channelName.isSelected = isSelected && !compact
        programTitle.isSelected = isSelected
        programProgress.isActivated = isSelected
    }

    /**
     * Sets selected and activated on both the item and the card root, then reapplies the
     * background chosen by classicLayout so a layout switch shows up. Drawable state is refreshed
     * so state-list backgrounds update at once.
     */
    fun setCardSelected(isSelected: Boolean) {
        itemView.isSelected = isSelected
        itemView.isActivated = isSelected
        cardRoot.isSelected = isSelected
        cardRoot.isActivated = isSelected
        cardRoot.setBackgroundResource(
            if (adapter.classicLayout) {
                R.drawable.card_background_gradient
            } else {
                R.drawable.grid_channel_card_background
            }
        )
        itemView.refreshDrawableState()
        cardRoot.refreshDrawableState()
    }

    /**
     * A null or gap schedule shows the no-info text with the time, badge, progress and next
     * section hidden; otherwise the current program's title, times and progress are filled and the
     * following program is looked up.
     */
    fun bindPrograms(channel: GuideChannelItem?, displayPrograms: ProgramGuideSchedule?) {
        val context = adapter.context
        setCompactMode(adapter.channelNameTwoLines)
        bindChannelName(channel, adapter.findPositionOf(channel, bindingAdapterPosition), R.string.text_chaine_inconnue)
        // Cleared first so a recycled holder never carries the previous row's next program into
        // artwork or the second icon.
        currentProgram = null

        if (displayPrograms == null || displayPrograms.isGap) {
            programTitle.text = context.getString(R.string.programguide_no_info)
            currentSection.visibility = View.VISIBLE
            currentBadge.visibility = View.GONE
            programTimeContainer.visibility = View.GONE
            programProgress.visibility = View.GONE
            nextDivider.visibility = View.GONE
            nextSection.visibility = View.GONE
            liveIndicator.visibility = View.GONE
        } else {
            val title = displayPrograms.displayTitle
            val startMillis = displayPrograms.startsAtMillis
            val endMillis = displayPrograms.endsAtMillis

            programTitle.text = if (title.isNullOrEmpty()) context.getString(R.string.programguide_no_info) else title
            // Built per bind from the app's time pattern in the default locale and zone, and
            // reused for the next program's range, giving text such as 20:00 - 21:30.
            val timeFormat = SimpleDateFormat(AppUtils.getTimeFormatPattern(context), Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }
            programTime.text = "${timeFormat.format(Date(startMillis))} - ${timeFormat.format(Date(endMillis))}"
            currentSection.visibility = View.VISIBLE
            programTimeContainer.visibility = View.VISIBLE

            val currentTime = System.currentTimeMillis()
            // Start is inclusive and end exclusive, so at exactly endMillis the program counts as
            // over and the badge and bar are hidden.
            if (currentTime in startMillis..<endMillis) {
                currentBadge.visibility = View.VISIBLE
                val duration = endMillis - startMillis
                if (duration > 0) {
                    // Truncated percent elapsed: start 0, end 3,600,000 ms and now 900,000 ms give
                    // 0.25 * 100 = 25; min caps the value at 100.
                    programProgress.progress = min(100, (((currentTime - startMillis).toFloat() / duration) * 100).toInt())
                    programProgress.visibility = View.VISIBLE
                } else {
                    programProgress.progress = 0
                    programProgress.visibility = View.VISIBLE
                }
            } else {
                currentBadge.visibility = View.GONE
                programProgress.visibility = View.GONE
            }

            val channelId = (channel as SimpleChannel?)?.channelId
            var nextProgram: ProgramGuideSchedule? = null
            if (channelId != null) {
                // If the context isn't a FragmentActivity or no EpgFragment is attached, no next
                // program is looked up.
                val fragment: ProgramGuideFragment<*>? = (context as? FragmentActivity)
                    ?.supportFragmentManager
                    ?.fragments
                    ?.firstNotNullOfOrNull { it as? EpgFragment }
                // A channel id absent from adapter.indexByName maps to -1, which skips the lookup.
                val seriesIndex = adapter.indexByName[channelId] ?: -1
                if (fragment != null) {
                    val scheduleStore = fragment.guideState
                    if (seriesIndex != -1) {
                        try {
                            // Indexes are scanned in order, so the hit is the lowest index whose
                            // start is at or after the current end; one starting exactly at
                            // endMillis counts.
                            val count = scheduleStore.getProgramCount(channelId, true)
                            // First program that starts at or after the end of the current one.
                            val nextIndex = (0 until count).firstOrNull { index ->
                                scheduleStore.getProgramOrPlaceholder(index, channelId).startsAtMillis >= endMillis
                            }
                            if (nextIndex != null) {
                                nextProgram = scheduleStore.getProgramOrPlaceholder(nextIndex, channelId)
                            }
                        } catch (e: Exception) {
                            // No next program is shown when the schedule can't be read.
                        }
                    }
                }
            }

            if (nextProgram != null) {
                // Stored so the next artwork and the second recording icon below can use it.
                currentProgram = nextProgram
                val nextTitleText = nextProgram.displayTitle
                val nextTimeText = "${timeFormat.format(Date(nextProgram.startsAtMillis))} - ${timeFormat.format(Date(nextProgram.endsAtMillis))}"
                // Only a null next title falls back to the no-info text; an empty one is shown as
                // is.
                nextTitle.text = nextTitleText ?: context.getString(R.string.programguide_no_info)
                nextTime.text = nextTimeText

                // The blink plays only when the section was hidden before, so rebinding a row that
                // already shows a next program doesn't replay it; the lazy value is built on first
                // use and cast to Animation.
                if (nextSection.visibility != View.VISIBLE) {
                    nextDivider.visibility = View.VISIBLE
                    nextSection.visibility = View.VISIBLE
                    nextTimeContainer.visibility = View.VISIBLE
                    nextSection.startAnimation(blinkAnimation.value as Animation)
                } else {
                    nextDivider.visibility = View.VISIBLE
                    nextSection.visibility = View.VISIBLE
                    nextTimeContainer.visibility = View.VISIBLE
                }
            } else {
                nextDivider.visibility = View.GONE
                nextSection.visibility = View.GONE
            }
        }

        // Icon URLs come only from non-gap entries; a gap or null program passes null to the
        // loader.
        currentArtwork.loadImageUrl((displayPrograms?.takeIf { !it.isGap }?.program as SimpleProgram?)?.iconUrl)
        nextArtwork.loadImageUrl((currentProgram?.takeIf { !it.isGap }?.program as SimpleProgram?)?.iconUrl)
        updateRecordingIndicator(channel, displayPrograms)
        // Reapplies selection from focus so the marquees and progress state match a focused row
        // after the rebind.
        setSelectedState(itemView.hasFocus())
    }

    /**
     * Reads this row's channel from adapter.items and its displayed program from
     * adapter.currentPrograms by channel id; the badge, times and next program are left unchanged.
     */
    fun updateProgress() {
        val items = adapter.items
        val position = bindingAdapterPosition
        // Positions outside adapter.items, including NO_POSITION, return with the bar unchanged.
        if (position == RecyclerView.NO_POSITION || position >= items.size) {
            return
        }
        val channel = items[position] as SimpleChannel
        val channelId = channel.channelId
        val displayedProgram = adapter.currentPrograms[channelId]
        if (displayedProgram == null) {
            programProgress.visibility = View.GONE
            return
        }
        val currentTime = System.currentTimeMillis()
        val startMillis = displayedProgram.startsAtMillis
        val endMillis = displayedProgram.endsAtMillis
        // Same half-open window and percentage as bindPrograms, so both paths agree at the
        // boundaries.
        if (currentTime in startMillis..<endMillis) {
            val duration = endMillis - startMillis
            if (duration > 0L) {
                programProgress.progress = min(100, (((currentTime - startMillis).toFloat() / duration) * 100).toInt())
                programProgress.visibility = View.VISIBLE
            } else {
                programProgress.progress = 0
                programProgress.visibility = View.VISIBLE
            }
        } else {
            programProgress.visibility = View.GONE
        }
    }

    /**
     * The parameter shadows the field: the first icon comes from the argument, the second from the
     * field set by bindPrograms. The field is cleared only when both arguments are null, which
     * hides the second icon.
     */
    fun updateRecordingIndicator(channel: GuideChannelItem?, currentProgram: ProgramGuideSchedule?) {
        val fragment = adapter.fragment
        if (channel == null && currentProgram == null) {
            this.currentProgram = null
        }
        // With a program, fragment.resolveFocusPolicy decides; with only a channel, the icon is
        // ACTIVE when any recording has an active status and matches the user, playlist and
        // channel number, else NONE.
        val state = if (currentProgram != null) {
            fragment.resolveFocusPolicy(channel, currentProgram)
        } else if (channel != null) {
            val simpleChannel = channel as SimpleChannel
            // -1 marks an unset id; the session's current user and playlist are used instead.
            val userId = simpleChannel.sourceUserId.takeIf { it != -1L }
                ?: fragment.sessionManager.getActiveUserId()
            val channelId = simpleChannel.channelId
            // The playlist falls back from the channel's own id to one parsed from channelId, then
            // to the session's active playlist.
            val playlistId = simpleChannel.sourcePlaylistId.takeIf { it != -1L }
                ?: EpgFragment.parsePlaylistId(channelId)
                ?: fragment.sessionManager.getActivePlaylistId()
            // Only a positive local id counts, else one is parsed from channelId; if neither
            // exists no recording can match and the icon is hidden.
            val channelNumber = simpleChannel.localChannelId?.takeIf { it > 0 }
                ?: EpgFragment.parseChannelNumber(channelId)
            if (channelNumber == null) {
                RecordingIndicatorState.NONE
            } else if (fragment.recordings.any { recording ->
                    val entity = recording as RecordingEntity
                    RecordingUtils.isActiveStatus(entity.status) &&
                        entity.userId == userId &&
                        entity.playlistId == playlistId &&
                        entity.channelId == channelNumber
                }
            ) {
                RecordingIndicatorState.ACTIVE
            } else {
                RecordingIndicatorState.NONE
            }
        } else {
            RecordingIndicatorState.NONE
        }
        bindStatusIcon(recordingIndicator, state)
        bindStatusIcon(nextRecordingIndicator, this.currentProgram?.let { fragment.resolveFocusPolicy(channel, it) } ?: RecordingIndicatorState.NONE)
    }

    /**
     * The icon's tag caches the last state, so the image is set only when the state changes; NONE
     * sets no image and only hides the view. Visibility is set on every call, so ACTIVE bound
     * twice sets the image once but stays visible.
     */
    companion object {
        @JvmStatic
        fun bindStatusIcon(icon: ImageView, state: RecordingIndicatorState) {
            if (icon.tag != state) {
                if (state != RecordingIndicatorState.NONE) {
                    icon.setImageResource(state.iconRes)
                }
                icon.tag = state
            }
            icon.visibility = if (state == RecordingIndicatorState.NONE) View.GONE else View.VISIBLE
        }
    }
}
