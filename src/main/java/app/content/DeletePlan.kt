/*
 * Lists delete steps with labels; the two step indexes may be null.
 */
package app.content

data class DeletePlan(
    val labels: ArrayList<String>,
    val steps: ArrayList<DeleteStep>,
    val recordingsStepIndex: Int?,
    val databaseStepIndex: Int?
)
