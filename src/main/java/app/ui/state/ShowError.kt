package app.ui.state

/**
 * Show error message
 */
data class ShowError(val error: Candidate) : UiEvent()
