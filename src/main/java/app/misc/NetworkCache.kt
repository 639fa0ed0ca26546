package app.misc

import com.airbnb.lottie.network.FileExtension
import com.airbnb.lottie.network.LottieNetworkCacheProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Cache files of animations fetched over the network, in the directory that [cacheProvider]
 * gives. A download is written to a temp file first; DispatchHolder.fromInputStream renames it to
 * the real name once it has parsed.
 */
class NetworkCache(private val cacheProvider: LottieNetworkCacheProvider) {

    /** The cache directory, created when it does not exist yet. */
    fun parentDir(): File {
        val dir = cacheProvider.getCacheDir()
        if (dir.isFile) {
            dir.delete()
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /** Copies [stream] into the temp cache file for [url] and returns that file. */
    @Throws(IOException::class)
    fun writeTempFile(url: String, stream: InputStream, extension: FileExtension): File {
        val file = File(parentDir(), cacheFileName(url, extension, true))
        stream.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file
    }

    companion object {
        /** "lottie_cache_" and the URL without its non-word characters, then the extension. */
        @JvmStatic
        fun cacheFileName(url: String, extension: FileExtension, isTemp: Boolean): String {
            val ending = if (isTemp) extension.tempExtension() else extension.extension
            return "lottie_cache_" + url.replace(Regex("\\W+"), "") + ending
        }
    }
}
