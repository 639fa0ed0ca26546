/*
 * Captures one playlist's storage at an analysis time: database, cache and temp byte counts,
 * recording and per-type content metrics, the playlists available for picking, and allowed versus
 * effective policy.
 */
package app.contentmanagement

data class PlaylistStorageSnapshot(
    val playlistId: Long,
    val playlistName: String,
    val activeUserName: String,
    val lastAnalyzedAt: Long,
    val databaseBytes: Long,
    val cacheBytes: Long,
    val tempBytes: Long,
    val recordings: RecordingMetric,
    val channels: ContentMetric,
    val movies: ContentMetric,
    val series: ContentMetric,
    val epg: ContentMetric,
    val availablePlaylists: ArrayList<PlaylistPickerEntry>,
    val allowedPolicy: ContentPolicyState,
    val effectivePolicy: ContentPolicyState
)
