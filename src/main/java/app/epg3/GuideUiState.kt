package app.epg3

/** What the guide shows in its content area: the grid, a loading state, an error or a lock. */
sealed class GuideUiState

object LoadingState : GuideUiState()

object ContentState : GuideUiState()

/** A null message shows the default "error fetching content" text. */
class ErrorState(@JvmField val message: String?) : GuideUiState()

class LockedState(@JvmField val message: String?) : GuideUiState()
