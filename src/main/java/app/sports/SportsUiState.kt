/*
 * Holds the sports screen's state in one immutable data class, changed through the generated copy,
 * with defaults describing an empty screen that is not loading.
 */
package app.sports

import sportsdata.SportsTab
import com.albevo.wavetvplayer.R
import java.time.LocalDate

/**
 * isEnabled defaults to true because the literal URL is not blank, and selectedDate calls
 * LocalDate.now() whenever no date is passed.
 */
data class SportsUiState(
    val isEnabled: Boolean = "https://sportsdb-proxy.example".isNotBlank(),
    val mode: SportsTab = SportsTab.FOR_ME,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isSearchingEvents: Boolean = false,
    val sports: List<NamedItem> = emptyList(),
    val allSports: List<NamedItem> = emptyList(),
    val localPlaylists: List<SportsLocalPlaylist> = emptyList(),
    val selectedSport: NamedItem? = null,
    val selectedDate: LocalDate = LocalDate.now(),
    val settings: SportsCenterSettings = SportsCenterSettings(),
    val rows: List<ListRow> = emptyList(),
    val searchQuery: String = "",
    val eventSearchQuery: String = "",
    val messageResId: Int? = R.string.sports_center_disabled,
    val errorMessage: String? = null,
)
