package tv

/** A list of films and series shown in a row, in display order. */
interface MediaItemList {
    val items: List<Any?>
}
