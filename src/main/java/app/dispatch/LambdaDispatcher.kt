/*
 * Implements one Function1 whose invoke runs one of many unrelated lambda bodies, chosen by the
 * integer kind and applied to the captured target and the call's argument. Each branch casts
 * target and arg to the types it expects, so a kind paired with the wrong target fails with
 * ClassCastException when invoked. Branches either return Unit after a side effect (state updates,
 * navigation, cancellation, broadcasts) or return a value used as a predicate, lookup, mapping or
 * factory result. Any kind with no branch, including a negative one, falls into the else branch,
 * which expects a JaldaVikViewModel target.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.TypedLruCache
import app.callbacks.BackPressCallback
import app.callbacks.TvMyWaveSectionPage
import app.contentmanagement.OperationState
import app.epg3.GroupChannelsCacheKey
import app.epg3.GroupRow
import app.epg3.IntegratedLivePlaylistPatch
import app.grid.ResultDispatcher
import app.namerules.ContextScope
import app.namerules.NameRulesUiState
import app.epg3.EpgCache
import app.core.PlaylistUtils
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment
import app.namerules.NameRulePreset
import app.namerules.NameRuleStep
import app.playback.ScreenMode
import app.recording.RecordingDestinations
import app.sports.EventRow
import app.sports.ProviderIndex
import app.sports.SportsBroadcast
import app.sports.SportsDataParser
import app.sports.SportsEventUi
import app.sports.Entry
import app.sports.Competition
import app.sports.SportsFilter
import app.sports.SportsLeagueKey
import app.sports.NamedItem
import app.sports.SportsMatcher
import app.sports.SportsUiState
import app.sync2.CancellableJob
import app.timeshift.HlsPlaylistUtils
import app.epg3.EpgChannelEntries
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel
import com.albevo.wavetvplayer.R
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import org.json.JSONObject

// Shared Function1 implementation; `kind` selects which lambda body runs against `target`.
class LambdaDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    /**
     * The fragment argument is dropped; only the visibility map is kept as target, with kind fixed
     * to 19.
     */
    constructor(fragment: EpgFragment, visibility: Map<*, *>) : this(visibility, 19)

    /**
     * The extra argument is discarded, so this behaves exactly like the primary constructor.
     */
    constructor(target: Any?, extra: Any?, kind: Int) : this(target, kind)

    override fun invoke(arg: Any?): Any? = when (kind) {

        11 -> {
            // Handles one NameRulesUiState emission; each one-shot field (toast, preview request,
            // apply result) is acted on and then nulled in the view model state so a later
            // emission does not repeat it.
            val state = arg as NameRulesUiState
            val activity = target as NameRulesManagementActivity
            val message = state.toastMessage
            if (message != null) {
                PlaylistUtils.makeWaveToast(activity, message, 0).show()
                val viewModel = activity.viewModel
                // Writing back a copy with toastMessage cleared means this branch sees a null
                // message on the next emission and shows nothing.
                viewModel.state.setValue(viewModel.currentState().copy(toastMessage = null))
            }
            val previewRequestId = state.previewRequestId
            if (previewRequestId != null) {
                // lastPreviewRequestId de-duplicates requests: a state re-delivered with the same
                // id opens nothing and leaves the request in place.
                if (activity.lastPreviewRequestId != previewRequestId) {
                    activity.lastPreviewRequestId = previewRequestId
                    // If the preview is already the fragment in the container, only the request is
                    // cleared and no second preview is stacked.
                    if (activity.supportFragmentManager.findFragmentById(R.id.nameRulesFragmentContainer) !is NameRulesPreviewFragment) {
                        val supportFragmentManager = activity.supportFragmentManager
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.fragment_slide_in_right,
                            R.anim.fragment_slide_out_left,
                            R.anim.fragment_slide_in_left,
                            R.anim.fragment_slide_out_right
                        )
                        transaction.replace(R.id.nameRulesFragmentContainer, NameRulesPreviewFragment(), "name_rules_preview")
                        transaction.addToBackStack("name_rules_preview")
                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // saved its state, at the cost that it may be missing after a restore.
                        transaction.commitAllowingStateLoss()
                    }
                    val viewModel = activity.viewModel
                    viewModel.state.setValue(viewModel.currentState().copy(previewRequestId = null))
                }
            }
            val applyResult = state.applyResult
            if (applyResult != null) {
                val applyId = applyResult.applyId
                // Same de-duplication by applyId: a repeated apply result does nothing a second
                // time.
                if (activity.lastAppliedId != applyId) {
                    activity.lastAppliedId = applyId
                    // Both branches evict EPG cache entries for the affected ids; they differ only
                    // in the local broadcast action sent, channel metadata changed versus group
                    // name changed.
                    if (state.context.targetMode == ContextScope.CHANNELS) {
                        for (number in applyResult.affectedIds) {
                            val id = number.toLong()
                            // Ids of zero or below are skipped, so only positive ids reach the
                            // cache eviction.
                            if (id > 0L) {
                                EpgCache.removeEntriesForChannel(id)
                            }
                        }
                        LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"))
                    } else {
                        for (number in applyResult.affectedIds) {
                            val id = number.toLong()
                            if (id > 0L) {
                                EpgCache.removeEntriesForChannel(id)
                            }
                        }
                        LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
                    }
                    // RESULT_OK is set so the activity that started this one receives an OK result
                    // when this activity finishes.
                    activity.setResult(Activity.RESULT_OK)
                    PlaylistUtils.makeWaveToast(
                        activity,
                        activity.getString(R.string.name_rules_apply_success_format, applyResult.changedCount),
                        0
                    ).show()
                    val viewModel = activity.viewModel
                    viewModel.state.setValue(viewModel.currentState().copy(applyResult = null))
                }
            }
            Unit
        }

        19 -> {
            // Returns true when the group's effective visibility is false; an entry in the map
            // overrides the entity's own flag. Example: id 5, map {5: true}, isVisible false gives
            // override true and the result false. Groups with id 0 or below always give false.
            val target = target as Map<Long, Any?>
            val item = arg as GroupEntity
            val id = item.id
            if (id > 0) {
                val override = target[id] as Boolean?
                !(override ?: item.isVisible)
            } else false
        }

        18 -> {
            val target = target as IntegratedLivePlaylistPatch
            val row = arg as GroupRow
            // True only for the row whose id equals the patch's playlistId.
            row.id == target.playlistId
        }

        22 -> {
            val viewModel = target as PlaylistContentManagementViewModel
            val newState = arg as OperationState
            val store = viewModel.statusState
            // Compare-and-set loop: the copy is built from the value just read and only written if
            // nothing else changed it meanwhile; otherwise it re-reads and retries, so concurrent
            // updates to other fields are not overwritten.
            while (true) {
                val state = store.value
                if (store.compareAndSet(
                        state,
                        state.copy(
                            operationState = newState,
                            statusLine = newState.message,
                            isNavigationBlocked = true,
                        )
                    )
                ) break
            }
            Unit
        }

        23 -> {
            val job = target as CancellableJob
            // Cancels with a null cause and returns Unit.
            job.cancel(null)
            Unit
        }

        20 -> {
            val target = target as EpgChannelEntries
            val entry = arg as Map.Entry<*, *>
            // The entry value pairs a numeric id with keys; the result is true if the target has
            // an entry for that id under any key, and false for an empty key list.
            val groupSnap: Pair<Number, Iterable<String>> = entry.value as Pair<Number, Iterable<String>>
            groupSnap.second.any { key -> target.hasEntry(groupSnap.first.toLong(), key) }
        }

        13 -> {
            val file = target as File
            val append = arg as Boolean
            val parent = file.parentFile
            // Missing parent directories are created first; the mkdirs result is not checked, so a
            // failure surfaces when the stream is opened. The caller must close the returned
            // stream.
            parent?.mkdirs()
            FileOutputStream(file, append)
        }

        7 -> {
            val target = target as ProviderIndex
            // An unknown token yields an empty sequence rather than null.
            val url = arg as String
            (target.byToken[url] as List<*>?).orEmpty().asSequence()
        }

        1 -> {
            val holder = target as ResultDispatcher
            val result = arg as TvMyWaveSectionPage
            // Forwards the page's total count, items and has-more flag unchanged.
            holder.dispatchResults(result.totalCount, result.items, result.hasMore)
            Unit
        }

        16 -> {
            val ids = target as Set<Long>
            val entity = arg as ChaineFavoriteEntity
            // True when the favorite's playlistId is one of the ids in the captured set.
            ids.contains(entity.playlistId)
        }

        2 -> {
            val filter = target as HlsMultivariantPlaylist
            val variant = (arg as HlsMultivariantPlaylist.Variant)
            // True only when none of the three hasRenditionInGroup checks is true for the
            // variant's audio, video and subtitle group ids and the URL scheme is http or https. A
            // URL with no scheme makes let see null and gives false; lowercasing with Locale.US
            // keeps the comparison independent of the device locale.
            !HlsPlaylistUtils.hasRenditionInGroup(variant.audioGroupId, filter.audios) &&
                    !HlsPlaylistUtils.hasRenditionInGroup(variant.videoGroupId, filter.videos) &&
                    !HlsPlaylistUtils.hasRenditionInGroup(variant.subtitleGroupId, filter.subtitles) &&
                    Uri.parse(variant.url.toString()).scheme?.lowercase(Locale.US)
                        .let { it == "http" || it == "https" }
        }

        3 -> {
            val cache = target as TypedLruCache
            val broadcast = arg as SportsBroadcast
            // The cache is read and written as a LinkedHashMap: a non-null value stored under the
            // key is returned directly, otherwise sportOf is called and its result stored under
            // the key.
            val map = cache as LinkedHashMap<String, Any?>
            // A missing country name is cached under the empty key.
            val key = broadcast.countryName ?: ""
            (map[key] ?: SportsMatcher.sportOf(broadcast.countryName).also {
                map[key] = it
            }) as String
        }

        21 -> {
            val screenModeHolder = target as BackPressCallback
            val state = arg as ScreenMode
            // The callback is enabled only in FULLSCREEN or MULTI_SCREEN; every other mode
            // disables it.
            screenModeHolder.isEnabled = state == ScreenMode.FULLSCREEN || state == ScreenMode.MULTI_SCREEN
            Unit
        }

        17 -> {
            val view = target as RecyclerView
            val position = arg as Int
            // getChildAt indexes the currently attached child views, not adapter positions; a
            // missing child or a width of zero gives null.
            view.getChildAt(position)?.width?.takeIf { it > 0 }
        }

        10 -> {
            val step = target as NameRuleStep
            val preset = arg as NameRulePreset
            // The preset is copied with its step list replaced by a one-element list holding the
            // captured step.
            preset.copy(steps = listOf(step))
        }

        12 -> {
            val context = target as Context
            val destinationType = arg as String
            // The application context is passed, so the check never holds onto the given context.
            RecordingDestinations.isDestinationAvailable(context.applicationContext, destinationType)
        }

        4 -> {
            val today = target as LocalDate
            val value = (arg as LocalDate)
            // True for dates on or before today; a date equal to today counts as true.
            !value.isAfter(today)
        }

        9 -> {
            val cache = target as NamedItem
            val now = arg as String
            // Matches the argument against the item's name ignoring case.
            now.equals(cache.name, ignoreCase = true)
        }

        15 -> {
            val event = target as GroupChannelsCacheKey
            val entry = arg as Map.Entry<*, *>
            // True for every entry whose key differs from the captured key, so used as a filter it
            // drops only that key.
            entry.key != event
        }

        8 -> {
            val target = target as JSONObject
            val token = arg as String
            // A token without a JSON object gives null; otherwise the sport key is paired with its
            // filter settings.
            target.optJSONObject(token)?.let { entry ->
                val sportKey = SportsMatcher.canonicalSport(token)
                // majorOnly defaults to false and a missing competitionCountries array gives an
                // empty set.
                val majorOnly = entry.optBoolean("majorOnly", false)
                val compCountries: Set<String> =
                    entry.optJSONArray("competitionCountries")
                        ?.let(SportsDataParser::parseStringSet)
                        .orEmpty()
                val broadcastCountries =
                    SportsDataParser.parseStringSet(entry.optJSONArray("broadcastCountries"))
                sportKey to SportsFilter(
                    majorOnly = majorOnly,
                    competitionCountries = compCountries,
                    broadcastCountries = broadcastCountries
                )
            }
        }

        0 -> {
            (target as FocusRestoreHelper).reset()
            Unit
        }

        5 -> {
            val currentState = target as SportsUiState
            val row = arg as EventRow
            // When the event carries no sport, the currently selected sport's key is used; if both
            // are null, sport stays null.
            val event = row.event
            // The filter entry of one event row (AdapterHolder casts it to Entry; ChannelFilter
            // reads it). The sport is canonical like the settings' keys, the text is normalized
            // like the query terms, and countries are ISO codes like the filter's sets.
            val sport = (event.sport ?: currentState.selectedSport?.key)?.let(SportsMatcher::canonicalSport)
            val league = SportsMatcher.normalizeName(event.league)
            val region = SportsMatcher.normalizeName(event.competitionCountry)
            // A league is major unless it matches the virtual pattern, and then only if it matches
            // the major tournament pattern or none of the four lower-tier patterns; a youth-league
            // match without a major-tournament match gives major false.
            val majorTournament = SportsMatcher.majorTournamentPattern.containsMatchIn(league)
            val lowerTier = SportsMatcher.youthLeaguePattern.containsMatchIn(league) ||
                SportsMatcher.secondTierPattern.containsMatchIn(league) ||
                SportsMatcher.minorLeaguePattern.containsMatchIn(league) ||
                SportsMatcher.minorHockeyPattern.containsMatchIn(league)
            val virtual = SportsMatcher.virtualPattern.containsMatchIn(league)
            // Countries come from the first source that yields a value: the league lookup, then a
            // single value from sportOf on the competition country, then nationality words found
            // in the space-split league, kept in order and without duplicates.
            val countries: Set<String> = SportsMatcher.leagueCountries[league]
                ?: SportsMatcher.sportOf(event.competitionCountry)?.let { setOf(it) }
                ?: league.split(' ').mapNotNullTo(LinkedHashSet()) { SportsMatcher.nationalityCountries[it] }
            Entry(
                value = row,
                sport = sport,
                text = SportsMatcher.normalizeName(
                    listOfNotNull(event.title, event.homeTeam, event.awayTeam, event.league).joinToString(" ")
                ),
                competition = Competition(
                    major = !virtual && (majorTournament || !lowerTier),
                    international = majorTournament || region in SportsMatcher.regionWords ||
                        (sport != null && sport in SportsMatcher.individualSports),
                    countries = countries
                ),
                hasBroadcasts = event.broadcasts.isNotEmpty(),
                broadcastCountries = event.broadcasts.mapNotNullTo(LinkedHashSet()) {
                    // Broadcasts for which sportOf returns null are left out of the set.
                    SportsMatcher.sportOf(it.countryName)
                }
            )
        }

        else -> {
            val target = target as JaldaVikViewModel
            // A null id or -1 returns LiveData already holding an empty list, so observers get a
            // value at once; other ids come from the DAO.
            val id = arg as Long?
            if (id == null || id == -1L) {
                MutableLiveData<List<Any?>>().apply { setValue(ArrayList<Any?>()) }
            } else target.playlistDao.observeUserPlaylists(id)
        }
    }
}
