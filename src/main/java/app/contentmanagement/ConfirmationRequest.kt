/*
 * Bundles the title and message to confirm, plus optional selection, preset, maintenance-action
 * and EPG-suggestion payloads.
 */
package app.contentmanagement

data class ConfirmationRequest(
    val title: String,
    val message: String,
    val deleteSelection: DeleteSelection? = null,
    val preset: ContentFilter? = null,
    val maintenanceAction: RankedItem? = null,
    val suggestDeleteEpg: Boolean = false
)
