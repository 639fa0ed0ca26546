/*
 * Captures request parameters and, when invoked, compares them with the live EpgFragment to decide
 * whether a guide result may still be applied. Two constructors set kind to 0 or 1, and invoke
 * branches on it, reading extra as the type that constructor stored. Kind 0 also needs the
 * fragment's view to exist and any focused view to sit inside the guide view. Kind 1 needs the
 * guide to be visible and a refresh or paging to be in progress.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

/**
 * Checks whether a pending guide result still matches the fragment's current state.
 */
class GuideStateCheck : () -> Boolean {
    /**
     * Holds a ProgramGuideRequestKey when kind is 0 and a ViewMode when kind is 1; invoke casts it
     * on that basis.
     */
    val extra: Any?
    val kind: Int
    val fragment: EpgFragment
    val playlistRef: LocalDate
    val channelId: Long
    val startMillis: Long
    val endMillis: Long

    constructor(
        fragment: EpgFragment,
        playlistRef: LocalDate,
        channelId: Long,
        startMillis: Long,
        extra: ProgramGuideRequestKey,
        endMillis: Long
    ) {
        this.kind = 0
        this.fragment = fragment
        this.playlistRef = playlistRef
        this.channelId = channelId
        this.startMillis = startMillis
        this.extra = extra
        this.endMillis = endMillis
    }

    constructor(
        fragment: EpgFragment,
        channelId: Long,
        startMillis: Long,
        endMillis: Long,
        extra: ViewMode,
        playlistRef: LocalDate
    ) {
        this.kind = 1
        this.fragment = fragment
        this.channelId = channelId
        this.startMillis = startMillis
        this.endMillis = endMillis
        this.extra = extra
        this.playlistRef = playlistRef
    }

    override fun invoke(): Boolean {
        val fragment = this.fragment
        var result = false
        // The same slots are matched against different fragment state per kind: for kind 0,
        // channelId against guideRequestId and startMillis fed to resolveChannelId; for kind 1,
        // startMillis against guideRequestId and endMillis against requestedDayStart.
        when (this.kind) {
            0 -> {
                val programGuideRequestKey = this.extra as ProgramGuideRequestKey
                if (fragment.isAdded && fragment.view != null && fragment.selectedDate == playlistRef &&
                    fragment.guideRequestId == channelId
                ) {
                    val current = fragment.selectedChannelId()
                    val expected = fragment.resolveChannelId(startMillis)
                    if (current != null && current == expected &&
                        fragment.pendingRequestKey == programGuideRequestKey && fragment.isFocusedTime(endMillis)
                    ) {
                        val activity = fragment.activity
                        if (activity != null) {
                            val currentFocus = activity.currentFocus
                            // A focus outside the guide view fails the check, while no focus, or
                            // no activity at all, passes it.
                            if (currentFocus == null || EpgFragment.isDescendantOf(currentFocus, fragment.guideView())) {
                                result = true
                            }
                        } else {
                            result = true
                        }
                    }
                }
            }
            else -> {
                val viewMode = this.extra as ViewMode
                if (fragment.isAdded && fragment.isGuideVisible && (fragment.isRefreshing || fragment.isPaging)) {
                    val current = fragment.selectedChannelId()
                    if (current != null && current == channelId && fragment.guideRequestId == startMillis &&
                        fragment.requestedDayStart == endMillis && fragment.viewMode === viewMode &&
                        fragment.selectedDate == playlistRef
                    ) {
                        result = true
                    }
                }
            }
        }
        return result
    }
}
