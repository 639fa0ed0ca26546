package app.ui.state

/**
 * Request user authentication
 */
data class RequestAuthentication(val reason: String) : UiEvent()
