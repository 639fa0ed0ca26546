package app.core

/**
 * The fallback label of an item with no name: the prefix followed by the id, e.g.
 * buildLabel(42, "Serie ") gives "Serie 42" (as WatchSyncHelper.toSerieItem labels a serie).
 */
fun buildLabel(id: Int, prefix: String): String = prefix + id
