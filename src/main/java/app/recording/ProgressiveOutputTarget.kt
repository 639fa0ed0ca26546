/*
 * Carries what a progressive recording output needs, including a no-argument callback for
 * finalizing it.
 */
package app.recording

import app.core.PlaylistCloner

internal data class ProgressiveOutputTarget(
    val fileName: String,
    val playbackUri: String,
    val outputReference: String,
    val fileTarget: PlaylistCloner,
    val finalizeAction: () -> Unit,
)
