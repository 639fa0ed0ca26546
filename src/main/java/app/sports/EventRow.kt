/*
 * Wraps one SportsEventUi as a ListRow entry with value equality.
 */
package app.sports

data class EventRow(val event: SportsEventUi) : ListRow()
