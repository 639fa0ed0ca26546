package a5

/** Maps a list item's key to its position and a position back to its key. */
interface h_2<K> {
    /** Position of the item with [key], or -1 when no item has it. */
    fun o(key: Any?): Int

    /** Key of the item at [position], or null when there is none. */
    fun s(position: Int): Any?
}
