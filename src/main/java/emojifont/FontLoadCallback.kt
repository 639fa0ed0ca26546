package emojifont

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.ThreadPoolExecutor

/**
 * Passes the emoji font load's outcome on to the caller's callback, then shuts down the executor
 * the load ran on, since no other load uses it.
 */
class FontLoadCallback(
    @JvmField val callback: EmojiCompat.MetadataRepoLoaderCallback,
    @JvmField val executor: ThreadPoolExecutor,
) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
