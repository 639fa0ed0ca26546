package app.sports

/** Entrada de la caché de filas: las filas ya construidas, un mensaje opcional, si la carga
 * terminó y el instante (ms) en que se guardó. */
data class RowsCacheEntry(
    /** Filas ya construidas para mostrar. */
    val rows: List<ListItem>,
    val messageResId: Int?,
    val complete: Boolean,
    val storedAtMs: Long
)
