package app.timeshift

import android.net.Uri
import java.io.File
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Locale

/** File helpers of the local timeshift cache. */
internal object MediaFiles {
    /**
     * Moves [source] to [target], atomically where the file system allows it. With [replace] an
     * existing target is overwritten, otherwise an existing target makes the move fail.
     */
    @Throws(IOException::class)
    fun moveFile(source: File, target: File, replace: Boolean) {
        val from = source.toPath()
        val to = target.toPath()
        try {
            if (replace) {
                Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            } else {
                if (target.exists()) throw IOException()
                Files.move(from, to, StandardCopyOption.ATOMIC_MOVE)
            }
        } catch (e: AtomicMoveNotSupportedException) {
            if (replace) Files.move(from, to, StandardCopyOption.REPLACE_EXISTING) else Files.move(from, to)
        }
    }

    /** The extension of the URL's last path segment with its dot (".ts", ".m4s"), or "" when it has none. */
    fun extensionFor(url: String): String {
        val name = Uri.parse(url).lastPathSegment ?: return ""
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return ""
        val extension = name.substring(dot + 1).lowercase(Locale.US)
        // Only short alphanumeric extensions are kept, so odd path segments give no extension.
        return if (extension.length <= 5 && extension.all { it in 'a'..'z' || it in '0'..'9' }) ".$extension" else ""
    }
}
