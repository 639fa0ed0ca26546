/*
 * One step's progress: its label, percent reached and whether it has finished.
 */
package app.contentmanagement

data class OperationStepState(
    val label: String,
    val percent: Int,
    val done: Boolean
)
