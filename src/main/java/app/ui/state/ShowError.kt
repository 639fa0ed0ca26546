package app.ui.state

/**
 * Show error message
 */
data class ShowError(val error: Error2) : UiEvent()
