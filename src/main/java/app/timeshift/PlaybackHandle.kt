/*
 * Bundles a playback URI with its session id and epoch.
 */
package app.timeshift

import android.net.Uri

internal data class PlaybackHandle(
    val uri: Uri,
    val sessionId: String,
    val epoch: Long,
)
