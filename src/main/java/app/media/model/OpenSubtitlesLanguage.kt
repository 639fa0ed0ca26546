/*
 * Pairs a language code with its name; both fields are required.
 */
package app.media.model

data class OpenSubtitlesLanguage(
    val code: String,
    val name: String
)
