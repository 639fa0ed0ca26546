package epg

/** Progress of an EPG import: percent 0..100 with a status message, and whether to stop. */
interface EpgProgressListener {
    fun onProgress(progress: Int, message: String)

    fun isCancelled(): Boolean
}
