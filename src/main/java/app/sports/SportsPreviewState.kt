package app.sports

/**
 * States of the sports event preview player, as SportsPreviewController.render shows them: CLOSED
 * hands over to onClosed, OPENING, LOADING and BUFFERING show the loading overlay, ERROR the error
 * text, READY fades the poster out, and PROTECTED shows the protected-content toast once.
 */
enum class SportsPreviewState {
    CLOSED,
    OPENING,
    LOADING,
    BUFFERING,
    READY,
    ERROR,
    PROTECTED
}
