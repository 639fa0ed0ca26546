package ui

/**
 * The guide programme that a replay is asked for: its window in epoch milliseconds, its id,
 * title and description. [programId] is the archive id, set only when the guide row has a
 * positive one, and null otherwise.
 */
class ReplayProgram(
    @JvmField val startMs: Long,
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val endMs: Long,
    @JvmField val description: String,
) {
    @JvmField var programId: String? = null
}
