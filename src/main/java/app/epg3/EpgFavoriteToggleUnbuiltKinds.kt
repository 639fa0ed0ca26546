// The favourite toggle's sync steps (EpgFavoriteToggle.run after the cloud sync request), whose recovered body cannot compile here: set apart as it is, out of the build.
// EpgSelectCallback kind 4 (the guide options popup's favourite entry, EpgOptionsJob) builds EpgFavoriteToggle, so this body is reached; it is gated on EpgFragment.isSyncEnabled() and calls markChannelChanged and reloadDay, which the tree's EpgFragment doesn't have under any name (no sync switch or setting, no changed-channel state, no day load: the guide's only load is the fetchGuideData bootstrap), so it stays here with its check; the toggle that stays runs the check's "sync off" path (the EPG is refreshed and the run ends).
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgFavoriteToggleUnbuiltKinds(
    private val fragment: EpgFragment,
    private val removing: Boolean,
    private val channelId: Long,
    private val timestamp: Long,
    private val channelNumber: Int
) {

    suspend fun runSyncSteps() {
            val db = fragment.database
            // With sync off, the EPG is refreshed and the run ends, skipping sync, marking and day
            // reloads.
            if (!EpgFragment.isSyncEnabled()) {
                withContext(Dispatchers.Main) {
                    fragment.refreshEpg()
                }
                return
            }
            // A sync failure is swallowed so the channel is still marked changed and the UI is
            // still updated.
            try {
                FavoriteSyncStore.syncFavorite(db, channelId, timestamp) {
                    fragment.onFavoriteSynced(channelId, timestamp)
                }
            } catch (e: Exception) {
                // a failed sync does not abort the toggle
            }
            fragment.markChannelChanged(channelId, timestamp)
            if (!removing) {
                // The set drops the duplicate when the selected date is today, so that day reloads
                // once; the selected date goes first.
                for (date in linkedSetOf(fragment.selectedDate, LocalDate.now())) {
                    EpgFragment.reloadDay(fragment, timestamp, date)
                }
            }
            withContext(Dispatchers.Main) {
                fragment.onFavoriteChanged(removing, channelId, timestamp)
            }
    }
}
