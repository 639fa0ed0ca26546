package app.coroutines

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Merged matcher of the recording editor's pickers, (item, query) -> match; kind picks it. Kind 8
 * matches a channel of the channel picker against the (trimmed) search text: its shown name
 * (custom name, else name) or its name contains the text, ignoring case. The picker's filter
 * still checks the subtitle (tvg id) when this gives false.
 */
class ValueMapper(
    @JvmField val kind: Int,
) : (Any?, String) -> Boolean {
    override fun invoke(item: Any?, query: String): Boolean {
        when (kind) {
            8 -> {
                val channel = item as ChaineTVEntity
                val shown = channel.getDisplayName()
                return (shown != null && shown.contains(query, true)) ||
                    (channel.name != null && channel.name.contains(query, true))
            }
            // No caller builds another kind: it matches nothing.
            else -> return false
        }
    }
}
