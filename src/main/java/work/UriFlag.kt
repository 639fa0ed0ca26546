/*
 * Pairs a Uri with a boolean flag, with value equality and a matching hash over both fields, so
 * equal pairs collapse to one entry in a Set such as Constraints.contentUriTriggers.
 */
package work

import android.net.Uri

class UriFlag(val uri: Uri, val flag: Boolean) {
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || UriFlag::class.java != o.javaClass) {
            return false
        }

        val uriTriggers = o as UriFlag
        return uri == uriTriggers.uri && flag == uriTriggers.flag
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + flag.hashCode()
        return result
    }
}
