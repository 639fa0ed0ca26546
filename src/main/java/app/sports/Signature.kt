/*
 * Holds the tokenised parts of a name and derives a lead word and a lookup key.
 */
package app.sports

data class Signature(
    val rawName: String,
    val coreTokens: List<String>,
    val compactCore: String,
    val countryHints: Set<String>,
    val words: List<String>,
    val numbers: Set<String>
) {
    val leadWord: String = this.words.firstOrNull()
        ?: this.coreTokens.firstOrNull { it.any(Char::isLetter) }.orEmpty()
    
    /**
     * Sorting the hints keeps the key independent of set order.
     */
    val lookupKey: String = "${this.compactCore}:${
        this.countryHints.sorted().joinToString(",")
    }"
}
