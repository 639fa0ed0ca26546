/*
 * Holds SMB connection settings: address, username, optional password, an enabled flag and a
 * decodePath flag.
 */
package app.recording

data class SmbConfig(
    val address: String,
    val username: String,
    val password: String?,
    val enabled: Boolean,
    val decodePath: Boolean,
) {
    /**
     * Copies every other field unchanged, the same result as copy(address = address).
     */
    fun withAddress(address: String): SmbConfig {
        return SmbConfig(
            address = address,
            username = username,
            password = password,
            enabled = enabled,
            decodePath = decodePath,
        )
    }

    override fun toString(): String {
        return "Config(address=$address, username=$username, password=$password, " +
            "enabled=$enabled, decodePath=$decodePath)"
    }
}
