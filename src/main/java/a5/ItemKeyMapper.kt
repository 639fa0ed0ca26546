package a5

/** Maps a list item's key to its position and a position back to its key. */
interface ItemKeyMapper<K> {
    /** Position of the item with [key], or -1 when no item has it. */
    fun getPosition(key: Any?): Int

    /** Key of the item at [position], or null when there is none. */
    fun getKey(position: Int): Any?
}
