/*
 * One delete step: label, index, start and done resources, and its database action.
 */
package app.content

import androidx.sqlite.db.SupportSQLiteDatabase

data class DeleteStep(
    val label: String,
    val stepIndex: Int,
    val startRes: Int,
    val doneRes: Int,
    val action: Function3<SupportSQLiteDatabase, Long, Long, kotlin.Unit?>
)
