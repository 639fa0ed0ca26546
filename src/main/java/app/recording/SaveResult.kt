/*
 * Reports a recording save: its id, or an error resource.
 */
package app.recording

internal data class SaveResult(
    val recordingId: Long = -1L,
    val errorResId: Int? = null,
) {
    /**
     * Defaults fail; an id of 5 with an error still fails.
     */
    fun isSuccess(): Boolean = recordingId > 0L && errorResId == null
}
