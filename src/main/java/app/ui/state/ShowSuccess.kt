package app.ui.state

/**
 * Show success message
 */
data class ShowSuccess(val message: kotlin.String) : UiEvent()
