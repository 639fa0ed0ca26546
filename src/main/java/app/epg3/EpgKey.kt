package app.epg3

import app.time.CalendarDate

data class EpgKey(
    val channelId: String,
    val date: CalendarDate,
    val offset: Int,
    val extraHours: Int,
) {
    /**
     * Prints as Key(...) rather than the generated EpgKey(...) form.
     */
    override fun toString(): String =
        "Key(channelId=$channelId, date=$date, offset=$offset, extraHours=$extraHours)"
}
