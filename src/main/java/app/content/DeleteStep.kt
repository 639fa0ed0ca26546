package app.content

import app.storage.DatabaseWrapper

/**
 * The action is called with the database, the user id and the playlist id.
 */
data class DeleteStep(
    val label: String,
    val stepIndex: Int,
    val startRes: Int,
    val doneRes: Int,
    val action: Function3<DatabaseWrapper, Long, Long, kotlin.Unit?>
)
