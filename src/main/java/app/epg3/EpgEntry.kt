package app.epg3

data class EpgEntry(
    val title: String,
    val start: Long,
    val end: Long,
    
    val offset: Int,
    
    val checkedAt: Long,
    val checkedMinute: Long,
    val token: CacheWriteToken
) {
    /**
     * Replaces the generated text so it prints "Entry" rather than "EpgEntry", with fields in
     * declaration order.
     */
    override fun toString(): String =
        "Entry(title=$title, start=$start, end=$end, offset=$offset, checkedAt=$checkedAt, checkedMinute=$checkedMinute, token=$token)"
}
