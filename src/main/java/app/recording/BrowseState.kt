/*
 * Immutable UI state for browsing remote directories: the current address and its listing, busy
 * and checking flags, an optional numeric error, the verified SmbConfig, and configuration-loading
 * and saved flags.
 */
package app.recording

data class BrowseState(
    val address: String? = null,
    val directories: List<Directory> = emptyList(),
    val busy: Boolean = false,
    val checking: Boolean = false,
    val error: Int? = null,
    val listingFailed: Boolean = false,
    val verified: SmbConfig? = null,
    val loadingConfiguration: Boolean = false,
    val saved: Boolean = false,
) {
    /**
     * Prints all nine fields under the label State rather than the class name.
     */
    override fun toString(): String {
        return "State(address=$address, directories=$directories, busy=$busy, checking=$checking, " +
            "error=$error, listingFailed=$listingFailed, verified=$verified, " +
            "loadingConfiguration=$loadingConfiguration, saved=$saved)"
    }
}
