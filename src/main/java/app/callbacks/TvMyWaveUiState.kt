/*
 * Holds the screen's loading flag, its sections and an optional error message.
 */
package app.callbacks

data class TvMyWaveUiState(
    val isLoading: Boolean = false,
    val sections: List<TvMyWaveSection> = emptyList(),
    val errorMessage: String? = null
)
