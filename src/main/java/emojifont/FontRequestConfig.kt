package emojifont

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig

/**
 * A font request emoji config whose metadata loader can be reached from app code as [b] (the
 * library keeps it behind a protected getter).
 */
class FontRequestConfig(context: Context, request: FontRequest) : FontRequestEmojiCompatConfig(context, request) {
    @JvmField val b: EmojiCompat.MetadataRepoLoader = FontRequestLoader(this, metadataRepoLoader)
}
