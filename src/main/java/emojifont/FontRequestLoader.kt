package emojifont

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import java.util.concurrent.Executor

/**
 * The metadata loader of a [FontRequestConfig]. Loading is done by the library's own loader of
 * that config; the executor set here is handed to the config through the public
 * setLoadingExecutor, which the library applies under its loader's lock.
 */
class FontRequestLoader(
    private val config: FontRequestEmojiCompatConfig,
    private val loader: EmojiCompat.MetadataRepoLoader,
) : EmojiCompat.MetadataRepoLoader {
    @JvmField val lock = Any()

    var executor: Executor? = null
        set(value) {
            field = value
            if (value != null) {
                config.setLoadingExecutor(value)
            }
        }

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        loader.load(loaderCallback)
    }
}
