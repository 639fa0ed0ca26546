/*
 * Maps update broadcasts onto status calls on the given EpgFragment: an unfinished status report
 * passes true, while a finished report or the completion action passes false, each with null;
 * other actions are ignored.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateStatusReceiver(
    private val fragment: EpgFragment
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                // A missing extra reads as false, so a status broadcast without it counts as still
                // running.
                val isContentCompleted =
                    intent.getBooleanExtra("content_completed", false)
                if (isContentCompleted) {
                    fragment.updateStatus(false, null)
                } else {
                    fragment.updateStatus(true, null)
                }
            }
            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                fragment.updateStatus(false, null)
            }
        }
    }
}
