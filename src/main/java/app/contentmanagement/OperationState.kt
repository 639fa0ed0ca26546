/*
 * Describes a running operation: title, message, overall percent and per-step progress list.
 */
package app.contentmanagement

data class OperationState(
    val title: String,
    val message: String,
    val overallPercent: Int,
    val steps: List<OperationStepState>
)
