/*
 * Immutable guide entry holding a programme's title, start and end times, an offset, when it was
 * checked and its cache write token.
 */
package app.epg3

data class EpgEntry(
    @JvmField val title: String,
    @JvmField val start: Long,
    @JvmField val end: Long,
    
    @JvmField val offset: Int,
    
    @JvmField val checkedAt: Long,
    @JvmField val checkedMinute: Long,
    @JvmField val token: CacheWriteToken
) {
    override fun toString(): String =
        "Entry(title=$title, start=$start, end=$end, offset=$offset, checkedAt=$checkedAt, checkedMinute=$checkedMinute, token=$token)"
}
