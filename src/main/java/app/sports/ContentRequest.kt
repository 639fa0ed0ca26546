/*
 * Extension helpers on the sports view model run repository writes on the IO dispatcher and then
 * refresh what the screen shows. refreshOrBump reloads events only when the repository call
 * returns true; refreshAfterUpdate reloads unconditionally once the removal returns.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SportsCenterViewModel.followUpdate(
    millis: Long,
    key: SportsSearchResult,
): Boolean = withContext(Dispatchers.IO) {
    repository.recordHeuristicMatchMiss(millis, key)
}

internal suspend fun SportsCenterViewModel.refreshOrBump(
    millis: Long,
    key: SportsSearchResult,
) {
    val changed = followUpdate(millis, key)
    // When the result is false, no reload happens; the shared sequence is incremented so observers
    // of the follows token still see a new value.
    if (changed) {
        refreshEvents()
    } else {
        // Nouveau jeton pour signaler un rafraîchissement des suivis.
        followsRefreshToken.value = RefreshToken(++SportsCenterViewModel.refreshSequence)
    }
}

private suspend fun SportsCenterViewModel.followUpdateUnit(
    millis: Long,
    key: SportsSearchResult,
) {
    withContext(Dispatchers.IO) {
        repository.removeAnnual(millis, key)
    }
}

internal suspend fun SportsCenterViewModel.refreshAfterUpdate(
    millis: Long,
    key: SportsSearchResult,
) {
    followUpdateUnit(millis, key)
    refreshEvents()
}
