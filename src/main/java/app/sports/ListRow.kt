package app.sports

/**
 * A row of the sports center list: an event, a follow or a search result. Rows are list items, so
 * the rows cache keeps them as they are.
 */
abstract class ListRow : ListItem()
