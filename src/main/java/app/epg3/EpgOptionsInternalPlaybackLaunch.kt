package app.epg3

import android.content.Intent
import app.playback.PlaybackParams

/**
 * Carries both the typed playback request and the legacy Intent.
 */
data class EpgOptionsInternalPlaybackLaunch(val request: PlaybackParams, val legacyIntent: Intent)
