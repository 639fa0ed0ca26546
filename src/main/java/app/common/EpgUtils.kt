package app.common

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object EpgUtils {
    /**
     * Tells the film and series screens of a profile that its Trakt state changed; with
     * fullRefresh they drop their cached watch state first.
     */
    @JvmStatic
    fun notifyChanged(userId: Long, context: Context, fullRefresh: Boolean) {
        val intent = Intent("com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED")
        intent.putExtra("extra_user_id", userId)
        intent.putExtra("extra_full_refresh", fullRefresh)
        LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(intent)
    }
}
