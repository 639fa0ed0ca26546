// Kinds of BackgroundTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.source.preload

class BackgroundTaskUnbuiltKinds(
    @JvmField val taskType: Int,
    @JvmField val userId: Long,
    @JvmField val playlistId: Long,
    @JvmField val target: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> PreCacheHelper.runPreCache(target as PreCacheHelper, userId, playlistId)
        }
    }
}
