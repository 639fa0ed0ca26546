/*
 * Handles a click on a broadcast by switching the shared UI state holders into matches mode, then
 * publishing that broadcast's matches through the view model's LiveData. The Ref holders are
 * shared with the caller, so the writes here change state seen by other code. A match list cached
 * under the same key within the last 15 seconds is published at once. Otherwise the previous load
 * is cancelled, the result is cleared, loading is set and a new numbered load is launched.
 */
package app.sports

import android.os.SystemClock
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.launch
import app.core.StringUtils
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Shows the matches for a clicked broadcast, from the cache or by starting a new load. */
internal class SportsEventClickHandler(
	private val fragment: TvMyWaveSportsFragment,
	private val showingMatches: Ref.BooleanRef,
	private val selectedBroadcastKey: Ref.ObjectRef<String?>,
	private val matchesMode: Ref.BooleanRef,
	private val emptyMessageRes: Ref.IntRef,
	private val emptyMessageView: TextView,
	private val focusTarget: TextView,
	private val selectedEvent: Ref.ObjectRef<SportsEventMatchResult>
) : Function1<SportsBroadcast, Unit> {
	override fun invoke(value: SportsBroadcast) {
		val sports: TvMyWaveSportsFragment = fragment
		// Nothing happens unless the fragment allows sports.
		if (sports.isSportsEnabled()) {
			showingMatches.element = true
			selectedBroadcastKey.element = TvMyWaveSportsFragment.broadcastKey(value)
			matchesMode.element = true
			emptyMessageRes.element = R.string.sports_center_event_details_no_broadcast_matches
			emptyMessageView.setText(R.string.sports_center_event_details_no_broadcast_matches)
			focusTarget.requestFocus()
			val viewModel = sports.viewModel
			val event: SportsEventUi = selectedEvent.element.event
			val loading = viewModel._followsLoading
			val matches = viewModel._followsResult
			val session = viewModel.userSession
			val userId = session.getActiveUserId()
			val playlistId = session.getActivePlaylistId()
			// -1 marks a missing user or playlist; the result is then an empty match list with no
			// load.
			if (userId != -1L && playlistId != -1L) {
				// elapsedRealtime keeps counting during sleep and is not affected by clock
				// changes, so the 15-second age check stays valid.
				val now = SystemClock.elapsedRealtime()
				val settings = (viewModel.stateLiveData.value as SportsUiState?)?.settings ?: SportsCenterSettings()
				val joinedSports = settings.visibleSportNames.sorted().joinToString(",")
				val sportsKey = if (joinedSports.isBlank()) "all" else joinedSports
				val locale = Locale.ROOT
				val channelKey = StringUtils.lowerCase(locale, value.channelId ?: "", locale)
				val channelName = value.channelName.lowercase(locale)
				// Sport names are sorted, so their order does not matter, and the channel fields
				// are lowercased with Locale.ROOT. For example, user 7, playlist 3 and no sports
				// give a key starting with "7:3:all:".
				val cacheKey = "$userId:$playlistId:$sportsKey:${event.providerId}:${event.startUtcMillis}:$channelName:$channelKey"
				// Cached matches are reused for 15 seconds.
				val cached = (viewModel.metaCache[cacheKey] as CachedBroadcastMatch?)?.takeIf { now - it.storedAtMs < 15000L }
				val cachedMatches = cached?.matches
				if (cachedMatches != null) {
					loading.setValue(false)
					matches.setValue(SportsBroadcastMatchResult(event, value, cachedMatches))
					return
				}
				// The old job is cancelled and the result nulled before loading turns on, so stale
				// matches are not shown.
				viewModel.followsJob?.cancel()
				matches.setValue(null)
				loading.setValue(true)
				// Each load takes the next number from followsCounter.
				val requestId = ++viewModel.followsCounter
				viewModel.followsJob = viewModel.viewModelScope.launch(
					block = SportsLoadCoroutine(0, requestId, viewModel, cacheKey, event, now, userId, playlistId, settings, value)
				)
			} else {
				matches.setValue(SportsBroadcastMatchResult(event, value, emptyList()))
			}
		}
	}
}
