package recorder

import android.content.Context
import android.net.Uri

/**
 * The recorder's check of a channel's stream address before a recording starts: the recorder
 * reads the stream over HTTP (StreamUrlResolver), so the address must be an http or https URL with
 * a host.
 */
object StreamUrlChecker {
    @JvmStatic
    fun isValid(context: Context, url: String): Boolean {
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase() ?: return false
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
    }
}
