package trakt.sync

/**
 * What the sync settings screen shows: whether an account is connected and its user name
 * (null when unknown).
 */
data class TraktSettingsViewState(
    val connected: Boolean,
    val username: String?
)
