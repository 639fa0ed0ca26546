package cache

import android.util.AtomicFile
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets

/** The file backups of the profiles' stores: one JSON file per profile, {"id": id, "entries": {...}}. */
class CacheStore(@JvmField val directory: File) {
    fun file(id: Long) = File(directory, "store_$id.json")

    @Throws(CacheException::class)
    fun loadPlaylist(id: Long): JSONObject =
        try {
            JSONObject(String(AtomicFile(file(id)).readFully(), StandardCharsets.UTF_8))
        } catch (e: IOException) {
            throw CacheException(e)
        } catch (e: JSONException) {
            throw CacheException(e)
        }

    /** Writes the whole store; AtomicFile keeps the last whole file if the write breaks off. */
    @Throws(IOException::class)
    fun savePlaylist(playlist: JSONObject) {
        directory.mkdirs()
        val atomicFile = AtomicFile(file(playlist.getLong("id")))
        val output = atomicFile.startWrite()
        try {
            output.write(playlist.toString().toByteArray(StandardCharsets.UTF_8))
            atomicFile.finishWrite(output)
        } catch (e: IOException) {
            atomicFile.failWrite(output)
            throw e
        }
    }
}
