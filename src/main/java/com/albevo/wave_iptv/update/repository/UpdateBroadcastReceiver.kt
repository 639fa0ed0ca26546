/*
 * Relays update broadcasts to the UpdateManager. A status action passes its progress, defaulting
 * to 0, and its status text. A completion action passes its message and its success flag,
 * defaulting to false. Missing strings become empty. A null intent or any other action is ignored.
 */
package com.albevo.wave_iptv.update.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.update.UpdateManager

class UpdateBroadcastReceiver(private val repository: UpdateManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        intent?.let {
            when (it.action) {
                "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                    val message = it.getStringExtra("status") ?: ""
                    val progress = it.getIntExtra("progress", 0)
                    repository.onServiceProgress(progress, message)
                }

                "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                    val success = it.getBooleanExtra("success", false)
                    val message = it.getStringExtra("message") ?: ""
                    repository.postUpdateStatus(message, success)
                }
            }
        }
    }
}
