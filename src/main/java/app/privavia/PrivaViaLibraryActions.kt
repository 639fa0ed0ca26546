/*
 * Turns callback values into screen updates and model requests for the library dialog, and the
 * constructor's kind picks the behaviour. Kind 0 rebuilds the whole row list from a Page. Home
 * gets a fixed menu, stats pages get number rows, and other pages get one row per record plus
 * retry, more and empty rows. The list is then submitted to fragment.rows and a follow-up runnable
 * is posted to the RecyclerView. Menu rows carry PrivaViaLibraryCommands, so a tap runs that
 * class, which in turn builds instances of this class for text prompts.
 */
package app.privavia

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.hls.InflateAndConcat
import androidx.recyclerview.widget.RecyclerView
import app.common.media.MediaUtils
import app.content.CallbackDispatcher
import app.core.PlaylistUtils
import app.epg3.BackgroundTask4
import app.sports.CaseDispatchRunnable
import app.ui.BackgroundTask
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import java.text.NumberFormat
import java.util.concurrent.CompletableFuture
import org.json.JSONObject
import app.core.StringUtils

/**
 * One action per kind, used as a callback. Kind 0 renders a Page, 1 shows a message, 2 runs a
 * people search, 3 reacts to a session value, 4 searches lists, and any other kind sets the title
 * filter.
 */
class PrivaViaLibraryActions(
    val fragment: PrivaViaLibraryDialogFragment,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val state = p1 as Page
                val append = state.kind
                val loading = state.loading
                val error = state.error
                val templatePath = state.path
                // The title key joins page kind and path: kind "media" with path "/lists/5/items"
                // gives "media:/lists/5/items". Only a changed key rewrites fragment.title and
                // sets dismissable, so reloading the same page leaves both untouched.
                val title = InflateAndConcat.concat(append, ":", templatePath)
                if (fragment.title != title) {
                    fragment.title = title
                    fragment.dismissable = true
                }
                fragment.content.findViewById<TextView>(R.id.privaviaScreenTitle).text = state.title
                val description = fragment.content.findViewById<TextView>(R.id.privaviaScreenDescription)
                // The error is used as a string resource id, and a null error falls back to the
                // intro text.
                description.text = fragment.getString(error ?: R.string.privavia_intro)
                // The description shows only for an error or the home page. Elsewhere GONE removes
                // it from the layout entirely.
                description.visibility = if (error == null && append != "home") View.GONE else View.VISIBLE
                // INVISIBLE keeps the progress view's space, so rows do not shift when loading
                // toggles.
                fragment.content.findViewById<View>(R.id.privaviaScreenProgress).visibility = if (loading) View.VISIBLE else View.INVISIBLE
                val items = ArrayList<PrivaViaMenuItem>()
                // Home gets ten fixed rows whose command kinds choose the page opened. It never
                // gets the retry, more or empty rows, which are added only in the else branch.
                if (append == "home") {
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "own", R.string.privavia_my_lists, PrivaViaLibraryCommands(fragment, 19))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "liked", R.string.privavia_liked_lists, PrivaViaLibraryCommands(fragment, 1))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "external", R.string.privavia_external_lists, PrivaViaLibraryCommands(fragment, 2))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "official", R.string.privavia_official_lists, PrivaViaLibraryCommands(fragment, 3))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "curated", R.string.privavia_curated_lists, PrivaViaLibraryCommands(fragment, 4))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "popular", R.string.privavia_top_lists, PrivaViaLibraryCommands(fragment, 5))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "search", R.string.privavia_search_lists, PrivaViaLibraryCommands(fragment, 6))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "create", R.string.privavia_create_list, PrivaViaLibraryCommands(fragment, 7))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "calendar", R.string.privavia_calendar, PrivaViaLibraryCommands(fragment, 8))
                    PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "layout", R.string.prefs_my_wave_order_title, PrivaViaLibraryCommands(fragment, 9))
                } else {
                    // The people and media rows are extra entries placed ahead of the record rows
                    // built below, not replacements for them.
                    if (append == "people") {
                        PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "search_people", R.string.privavia_people_search, PrivaViaLibraryCommands(fragment, 20))
                        PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "people_upcoming", R.string.privavia_people_upcoming, PrivaViaLibraryCommands(fragment, 21))
                    }
                    if (append == "media") {
                        val parsedUri = Uri.parse(templatePath)
                        // Only the path part of the URI is tested, so "/lists/5/items?sort=rank"
                        // gets the sort row and "/lists/5" does not.
                        if (parsedUri.path?.contains("/items") == true) {
                            PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "sort", R.string.privavia_sort_filter, PrivaViaLibraryCommands(fragment, 22))
                        }
                    }
                    // A stats page shows number rows instead of record rows, but retry, more and
                    // empty rows still follow.
                    if (append == "stats") {
                        var item = state.payload
                        val stats = arrayOf(
                            Triple("movies", R.string.privavia_stat_movies, arrayOf("movies_watched", "watched_movies", "movies")),
                            Triple("episodes", R.string.privavia_stat_episodes, arrayOf("episodes_watched", "watched_episodes", "episodes")),
                            Triple("shows", R.string.privavia_stat_shows, arrayOf("shows_watched", "watched_shows", "shows")),
                            Triple("minutes", R.string.privavia_stat_minutes, arrayOf("minutes_watched", "watched_minutes", "minutes")),
                        )
                        val stats2 = item.optJSONObject("stats")
                        // Counts may sit under a nested "stats" object. When one is present, all
                        // lookups read from it instead of the top-level payload.
                        if (stats2 != null) item = stats2
                        for (stat in stats) {
                            val statId = stat.first
                            val statLabel = stat.second
                            val keys = stat.third
                            var value2: Number? = null
                            // The first key holding a Number wins. If "movies_watched" is absent
                            // and "watched_movies" is 12, the row shows 12. A stat with no numeric
                            // key gets no row at all.
                            for (key in keys) {
                                val number = item.opt(key)
                                if (number is Number) {
                                    value2 = number
                                    break
                                }
                            }
                            if (value2 != null) {
                                // Integer formatting follows the default locale and rounds
                                // fractions, so 12345 shows as "12,345" in an English locale.
                                val menuItem = PrivaViaMenuItem(
                                    statId,
                                    fragment.getString(statLabel),
                                    NumberFormat.getIntegerInstance().format(value2),
                                    null,
                                )
                                items.add(menuItem)
                            }
                        }
                    } else {
                        // The index counts every record and feeds only the fallback key used when
                        // no id is found.
                        var index = 0
                        for (item2 in state.records) {
                            // A record that is not a JSONObject makes this cast throw and aborts
                            // the whole rebuild.
                            item2 as JSONObject
                            var titleText = MediaUtils.getTitle(item2)
                            if (titleText.isBlank()) {
                                titleText = fragment.getString(R.string.trakt_not_available)
                            }
                            // An item count is shown only when "items" holds a Number. Strings or
                            // missing values leave the count empty.
                            val n = item2.opt("items") as? Number
                            val description2 = MediaUtils.firstNonBlankString(item2, "description", "overview")
                            val dateInfo = MediaUtils.firstNonBlankString(item2, "date", "release_date", "air_date", "release_year", "year")
                            val itemsText = if (n != null) {
                                fragment.getString(R.string.privavia_item_count, n.toInt())
                            } else ""
                            // Blank parts are dropped before joining. An empty description, date
                            // "2020" and count "5 items" give "2020\n5 items".
                            val joinedSubtitle = listOf(description2, dateInfo, itemsText).filter { it.isNotBlank() }.joinToString("\n")
                            var id = MediaUtils.getId(item2)
                            if (id.isBlank()) {
                                // A record without a direct id gets a second lookup on its
                                // MediaUtils.withMediaType form.
                                id = MediaUtils.getId(MediaUtils.withMediaType(item2))
                            }
                            // Records with no id get a key built from their position. Otherwise
                            // the key combines the page kind with MediaUtils.buildKey of the
                            // record, so it does not depend on list order.
                            var key2 = if (id.isBlank()) {
                                CommonHelpers.prefixed(index, "item_")
                            } else {
                                StringUtils.join("item_", append, "_", MediaUtils.buildKey(item2))
                            }
                            // While the page is loading, rows get no action, so taps do nothing
                            // until loading ends.
                            val execute = if (loading) null else BackgroundTask4(state, fragment, item2, 29)
                            val targetUrl = MediaUtils.withMediaType(item2)
                            // Images are read from the withMediaType form. When no poster string
                            // is found, the first entry of a "poster" array is tried instead.
                            var imageUrl: String? = MediaUtils.firstNonBlankString(targetUrl, "poster", "poster_url", "poster_path", "profile")
                            if (imageUrl.isNullOrBlank()) {
                                val arr = targetUrl.optJSONArray("poster")
                                imageUrl = if (arr != null) {
                                    val obj = arr.optJSONObject(0)
                                    obj?.let { MediaUtils.firstNonBlankString(it, "poster", "poster_path", "url") } ?: ""
                                } else ""
                            }
                            if (imageUrl!!.startsWith("https://") || imageUrl.startsWith("http://")) {
                                // keep
                            } else if (imageUrl.startsWith("/")) {
                                imageUrl = "https://image.tmdb.org/t/p/w185$imageUrl"
                            } else {
                                imageUrl = null
                            }
                            val menuItem2 = PrivaViaMenuItem(key2, titleText, joinedSubtitle, execute, false, imageUrl)
                            items.add(menuItem2)
                            index++
                        }
                    }
                    // Retry appears only with an error, and more appears only when the state
                    // reports further pages.
                    if (error != null) {
                        PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "retry", R.string.privavia_retry, PrivaViaLibraryCommands(fragment, 23))
                    }
                    if (state.hasMore) {
                        PrivaViaLibraryDialogFragment.addItem(items, fragment, state, "more", R.string.privavia_more, PrivaViaLibraryCommands(fragment, 0))
                    }
                    // The placeholder appears only when no row exists and nothing is loading, so a
                    // page still loading shows just the progress view.
                    if (items.isEmpty() && !loading) {
                        items.add(PrivaViaMenuItem("empty", fragment.getString(R.string.privavia_empty), null, null))
                    }
                }
                fragment.rows.submitItems(items)
                val rows = fragment.content.findViewById<RecyclerView>(R.id.privaviaScreenRows)
                // Posting defers the runnable to the view's message queue, so it runs after the
                // items have been submitted. It receives the title key, rows and state.
                rows.post(
                    CaseDispatchRunnable(
                        fragment,
                        title,
                        items,
                        state,
                        rows,
                        16,
                    )
                )
            }
            1 -> {
                val message = p1 as Int?
                if (message != null && fragment.isAdded) {
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(message), 1).show()
                    // Clearing the value stops the message from showing again. The null this
                    // re-delivers is ignored by the check above.
                    fragment.model.messages.value = null
                }
            }
            2 -> {
                // The value is the typed search text passed in from command kind 20.
                val nameResId = p1 as String
                val viewModel = fragment.model
                val name = fragment.getString(R.string.privavia_people_search)
                val liveData = viewModel.pageState
                val currentState = liveData.value
                if (currentState != null) {
                    // The current page is saved with offset 0, so going back reloads it from its
                    // start.
                    viewModel.history.push(currentState.copy(offset = 0))
                }
                // The incremented token goes to the callback, which lets the result be matched to
                // this request.
                val sessionToken = ++viewModel.requestToken

                val page = Page(
                    path = "",
                    title = name,
                    kind = "people_search",
                    error = null,
                )
                // The placeholder page is published before the search starts, so the screen
                // switches at once.
                liveData.value = page

                // supplyAsync runs the search off the main thread on the common pool. Its outcome
                // reaches the model through the dispatcher and factory.
                CompletableFuture.supplyAsync(BackgroundTask(nameResId, 12)).whenComplete(
                    CallbackDispatcher(PrivaViaCallbackFactory(viewModel, sessionToken, name, 1), 15)
                )
            }
            3 -> {
                val viewModel = fragment.model
                // The dialog is dismissed unless the active user is still sessionId and the session
                // is active.
                if (viewModel.session.getActiveUserId() == viewModel.sessionId) {
                    if (fragment.model.isSessionActive()) {
                        val model = fragment.model
                        val task = model.refreshTask
                        val handler = model.mainHandler
                        val currentSession = model.repository.getStateKey(model.sessionId)
                        // A refresh is scheduled only when the repository's state key differs from
                        // the one last seen.
                        if (currentSession != model.stateKey) {
                            model.stateKey = currentSession
                            handler.removeCallbacks(task)
                            // Removing pending callbacks before posting means rapid changes
                            // collapse into one refresh, 300 ms after the last change.
                            handler.postDelayed(task, 300L)
                        }
                    } else {
                        fragment.dismissAllowingStateLoss()
                    }
                } else {
                    fragment.dismissAllowingStateLoss()
                }
            }
            4 -> {
                val arg = p1 as String
                // The query is URI-encoded, so "top movies" gives
                // "/lists/search?query=top%20movies&limit=50".
                val path = CommonHelpers.concat("/lists/search?query=", Uri.encode(arg), "&limit=50")
                val title = fragment.getString(R.string.privavia_search_lists)
                PrivaViaLibraryDialogFragment.openPage(fragment, path, title, "lists")
            }
            else -> {
                // The typed text comes from command kind 16 and becomes the "filter_title" query
                // parameter.
                val arg = p1 as String
                fragment.model.setQueryParam("filter_title", arg)
            }
        }
    }
}
