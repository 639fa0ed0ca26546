/*
 * Value key for guide data by channel, date, offset and extra hours; equality compares all four.
 */
package app.epg3

import org.threeten.bp.LocalDate


data class EpgKey(
    val channelId: String,
    val date: LocalDate,
    val offset: Int,
    val extraHours: Int,
) {
    override fun toString(): String =
        "Key(channelId=$channelId, date=$date, offset=$offset, extraHours=$extraHours)"
}
