package app.ui.state

/**
 * One-shot event sent from a view model to its screen (ShowError, ShowSuccess,
 * RequestAuthentication, DefaultOptions).
 */
abstract class UiEvent
