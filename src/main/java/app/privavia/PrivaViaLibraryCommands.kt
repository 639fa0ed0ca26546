/*
 * Zero-argument commands attached to library rows and the sort dialog, with the kind choosing the
 * action. Some open a page through openPage using a fixed path, title and page kind. Others prompt
 * for text and hand the answer to a PrivaViaLibraryActions instance. The rest change paging or
 * query parameters on fragment.model.
 */
package app.privavia

import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R

class PrivaViaLibraryCommands(
    val fragment: PrivaViaLibraryDialogFragment,
    val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Only kind 0 passes true to loadNextPage; kinds 17, 18 and any unmatched kind
                // pass false.
                fragment.model.loadNextPage(true)
            }
            1 -> {
                val title = fragment.getString(R.string.privavia_liked_lists)
                // The paths that ask for append_to_response=poster feed the poster-array fallback
                // used when rows are built.
                PrivaViaLibraryDialogFragment.openPage(fragment, "/lists/liked?limit=50&append_to_response=poster", title, "liked_lists")
            }
            2 -> {
                val title = fragment.getString(R.string.privavia_external_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/external/lists/user?append_to_response=poster", title, "external_lists")
            }
            3 -> {
                val title = fragment.getString(R.string.privavia_official_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/lists/official", title, "official_lists")
            }
            4 -> {
                val title = fragment.getString(R.string.privavia_curated_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/lists/curated?limit=50", title, "lists")
            }
            5 -> {
                val title = fragment.getString(R.string.privavia_top_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/lists/top?limit=50", title, "lists")
            }
            6 -> {
                // The prompt's answer goes to PrivaViaLibraryActions kind 4, which opens a list
                // search.
                fragment.showTextInput(R.string.privavia_search_lists, PrivaViaLibraryActions(fragment, 4))
            }
            7 -> {
                fragment.showListEditor(null)
            }
            8 -> {
                fragment.openCalendar()
            }
            9 -> {
                val viewModel = fragment.model
                // The layout editor opens only during an active session, and focus is saved first.
                if (viewModel.isSessionActive()) {
                    fragment.saveFocusPosition()
                    val fm = fragment.childFragmentManager
                    // Skipping the show once state is saved avoids a fragment transaction after
                    // onSaveInstanceState. The tag lookup stops a second dialog from opening on
                    // repeated taps.
                    if (!fm.isStateSaved && fm.findFragmentByTag("privavia_layout") == null) {
                        PrivaViaLayoutDialogFragment().show(fm, "privavia_layout")
                    }
                }
            }
            10 -> {
                // Kinds 10–12 set the sort order. Kinds 13–15 set the media type, and null clears
                // that filter.
                fragment.model.setQueryParam("sort", "rank")
            }
            11 -> {
                fragment.model.setQueryParam("sort", "title")
            }
            12 -> {
                fragment.model.setQueryParam("sort", "released")
            }
            13 -> {
                fragment.model.setQueryParam("mediatype", "movie")
            }
            14 -> {
                fragment.model.setQueryParam("mediatype", "show")
            }
            15 -> {
                fragment.model.setQueryParam("mediatype", null)
            }
            16 -> {
                // The typed text goes to PrivaViaLibraryActions' fallback kind, which sets
                // "filter_title".
                fragment.showTextInput(R.string.ui_search, PrivaViaLibraryActions(fragment, 5))
            }
            17 -> {
                fragment.model.loadNextPage(false)
            }
            18 -> {
                fragment.model.loadNextPage(false)
            }
            19 -> {
                val title = fragment.getString(R.string.privavia_my_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/lists/user?append_to_response=poster", title, "user_lists")
            }
            20 -> {
                fragment.showTextInput(R.string.privavia_people_search, PrivaViaLibraryActions(fragment, 2))
            }
            21 -> {
                val title = fragment.getString(R.string.privavia_people_upcoming)
                PrivaViaLibraryDialogFragment.openPage(fragment, "/people/favorites/upcoming?limit=50", title, "media")
            }
            22 -> {
                // The seven labels and the seven commands below are listed in the same order, so
                // reordering one list means reordering the other.
                val labels = listOf(
                    R.string.privavia_list_order,
                    R.string.ui_titre,
                    R.string.ui_date_de_sortie,
                    R.string.ui_movies,
                    R.string.ui_series,
                    R.string.ui_tout,
                    R.string.ui_search,
                ).map { fragment.getString(it) }
                val title = fragment.getString(R.string.privavia_sort_filter)
                fragment.showChoiceDialog(
                    title,
                    labels,
                    listOf(
                        PrivaViaLibraryCommands(fragment, 10),
                        PrivaViaLibraryCommands(fragment, 11),
                        PrivaViaLibraryCommands(fragment, 12),
                        PrivaViaLibraryCommands(fragment, 13),
                        PrivaViaLibraryCommands(fragment, 14),
                        PrivaViaLibraryCommands(fragment, 15),
                        PrivaViaLibraryCommands(fragment, 16),
                    ),
                )
            }
            else -> {
                fragment.model.loadNextPage(false)
            }
        }
    }
}
