/*
 * Reloads the given EpgFragment's guide when a recordings-changed broadcast targets the fragment's
 * active user or all users; any other action or user is ignored.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class GuideRecordingReceiver(
    private val fragment: EpgFragment
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != "com.albevo.wave_iptv.action.RECORDINGS_CHANGED") return
        // A missing user extra reads as -1L, so it is treated as applying to every user.
        val userId = intent.getLongExtra(
            "extra_user_id",
            -1L
        )
        val currentUserId = fragment.sessionManager.activeUserId
        // -1 means the change applies to every user
        if (userId != -1L && userId != currentUserId) return
        fragment.reloadGuide()
    }
}
