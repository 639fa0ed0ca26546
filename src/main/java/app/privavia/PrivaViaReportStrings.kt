/*
 * Maps sync report data to Android string resource ids and display text. Each function is a plain
 * lookup keyed on a string or on a ReportItem. Each lookup has a fallback resource for unmatched
 * keys, so an unexpected value still gets a label. filterKeys fixes the order of the filter
 * choices, and filterLabel turns each key into its label.
 */
package app.privavia

import android.content.Context
import app.privavia.sync.ReportItem
import com.albevo.wavetvplayer.R

object PrivaViaReportStrings {

    /**
     * Order matters here: the filter picker lists labels in this order and preselects the row at
     * the index of the current scope, so reordering changes which row is checked.
     */
    val filterKeys = listOf(
        "all",
        "confirmed",
        "pending",
        "rejected",
        "unrecognized",
        "already_present",
        "excluded",
    )

    fun sectionTitle(item: ReportItem): Int {
        // item.enabled is a nullable Boolean, so a watchlist item gets one of three titles: true
        // means add, false means remove, null means manage. Any action not listed, including null,
        // falls into the history section.
        return when (item.action) {
            "watchlist" -> when (item.enabled) {
                true -> R.string.privavia_watchlist_add
                false -> R.string.privavia_watchlist_remove
                null -> R.string.privavia_watchlist_manage
            }
            "rating" -> R.string.privavia_rate
            "list" -> R.string.privavia_my_lists
            "people" -> R.string.privavia_people
            "playback" -> R.string.privavia_section_continue
            else -> R.string.privavia_section_history
        }
    }

    fun filterLabel(filterKey: String): Int {
        // "all" and any unknown key share the ui_tout label.
        return when (filterKey) {
            "confirmed" -> R.string.privavia_report_confirmed
            "pending" -> R.string.privavia_report_pending
            "rejected" -> R.string.privavia_report_rejected
            "unrecognized" -> R.string.privavia_report_unrecognized
            "already_present" -> R.string.privavia_report_already_present
            "excluded" -> R.string.privavia_report_excluded
            else -> R.string.ui_tout
        }
    }

    fun itemTitle(context: Context, item: ReportItem): String {
        // Falls back field by field, skipping null or blank values: title, then tmdbId, then
        // imdbId, then the not-available string. For example, a blank title with tmdbId "123"
        // yields "123".
        val identity = item.title?.takeIf { it.isNotBlank() }
            ?: item.tmdbId?.takeIf { it.isNotBlank() }
            ?: item.imdbId?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.trakt_not_available)
        val season = item.season
        val episode = item.episode
        // The episode suffix is added only when both season and episode are set; a season without
        // an episode shows the identity alone.
        return if (season != null && episode != null) {
            "$identity · ${context.getString(R.string.episode_number_format, season, episode)}"
        } else {
            identity
        }
    }

    fun reportStatusText(status: String): Int {
        // Any status not listed maps to the generic error string; "server_confirmed" reuses the
        // label of the "confirmed" filter.
        return when (status) {
            "queued" -> R.string.privavia_queued
            "remote_identity_unresolved" -> R.string.privavia_report_remote_identity
            "already_present" -> R.string.privavia_report_already_present
            "confirmation_required" -> R.string.privavia_report_confirmation_required
            "server_confirmed" -> R.string.privavia_report_confirmed
            "retry_scheduled" -> R.string.privavia_report_retry
            "server_rejected" -> R.string.privavia_report_rejected
            "media_not_found" -> R.string.privavia_report_not_found
            "invalid_episode" -> R.string.privavia_report_invalid_episode
            "interrupted" -> R.string.privavia_report_interrupted
            "superseded" -> R.string.privavia_report_superseded
            "invalid_watch_date" -> R.string.privavia_report_invalid_date
            "missing_local_content" -> R.string.privavia_report_missing_local
            "partial_playback_not_imported" -> R.string.privavia_report_partial
            "not_selected" -> R.string.privavia_report_not_selected
            "missing_identifier" -> R.string.privavia_watchlist_unidentified
            "unknown_playback_duration" -> R.string.privavia_report_unknown_playback_duration
            else -> R.string.privavia_error
        }
    }
}
