/*
 * Carries a guide program's texts, channel name, optional channel and optional icon URL.
 */
package app.epg3

data class SimpleProgram(
        val id: String,
        val description: String,
        val metadata: String,
        val channelName: String,
        val channel: SimpleChannel?,
        val iconUrl: String?
) {
    /**
     * A shorter form for callers that have no metadata or icon: metadata becomes empty and iconUrl
     * becomes null.
     */
    internal constructor(id: String, description: String, channelName: String, channel: SimpleChannel?) : this(
            id = id,
            description = description,
            metadata = "",
            channelName = channelName,
            channel = channel,
            iconUrl = null
    )
}
