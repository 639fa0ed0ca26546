package dbschema

/**
 * One row of PRAGMA foreign_key_list: the foreign key's id, the column's place in it, and the
 * local ("from") and referenced ("to") column. Rows sort by id, then by sequence, so the columns
 * of one key come out together and in order.
 */
class ForeignKeyEntry(
    @JvmField val id: Int,
    @JvmField val sequence: Int,
    @JvmField val from: String,
    @JvmField val to: String
) : Comparable<ForeignKeyEntry> {
    override fun compareTo(other: ForeignKeyEntry): Int {
        val byId = id - other.id
        return if (byId == 0) sequence - other.sequence else byId
    }
}
