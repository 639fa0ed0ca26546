/*
 * Value key for one quick recording, identified by playlist, channel, program id and displayed
 * start and end times.
 */
package app.epg3

data class IntegratedQuickRecordingKey(
    val playlistId: Int,
    val channelId: Long,
    val displayedStartUtcMillis: Long,
    val displayedEndUtcMillis: Long,
    val programId: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two keys are equal only when all five fields match, with a null programId equal only to
        // another null.
        if (other !is IntegratedQuickRecordingKey) return false
        if (channelId != other.channelId) return false
        if (playlistId != other.playlistId) return false
        if (programId != other.programId) return false
        if (displayedStartUtcMillis != other.displayedStartUtcMillis) return false
        return displayedEndUtcMillis == other.displayedEndUtcMillis
    }

    override fun hashCode(): Int {
        // Fields are folded with multiplier 31 over the same set that equals compares, so equal
        // keys hash alike; a null programId adds 0.
        var result = channelId.hashCode()
        result = result * 31 + playlistId
        result = result * 31 + (programId?.hashCode() ?: 0)
        result = result * 31 + displayedStartUtcMillis.hashCode()
        result = result * 31 + displayedEndUtcMillis.hashCode()
        return result
    }

    override fun toString(): String {
        return "IntegratedQuickRecordingScheduleKey(playlistId=$playlistId, channelId=$channelId, " +
            "programId=$programId, displayedStartUtcMillis=$displayedStartUtcMillis, " +
            "displayedEndUtcMillis=$displayedEndUtcMillis)"
    }
}
