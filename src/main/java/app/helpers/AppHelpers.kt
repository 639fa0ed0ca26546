package app.helpers

import android.content.Context
import com.albevo.wavetvplayer.R

object AppHelpers {
    /** The given text, then a paragraph saying that favourites stay on this device. */
    @JvmStatic
    fun describeWithLocalFavorites(resId: Int, context: Context): String =
        context.getString(resId) + "\n\n" + context.getString(R.string.favorites_stay_on_device)
}
