package home

/**
 * A content key: its kind and id, joined as "kind:id" by e_2.E.
 */
class ContentRef(@JvmField val kind: String, @JvmField val id: String)
