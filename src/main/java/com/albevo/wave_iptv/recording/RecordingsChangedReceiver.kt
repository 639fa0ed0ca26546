package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.recording.PlaybackHolder

/**
 * Reloads the controller when a recordings-changed broadcast arrives for its
 * current user and playlist. A missing extra matches any value.
 */
class RecordingsChangedReceiver(
    private val controller: PlaybackHolder
) : BroadcastReceiver() {

    /**
     * Ignores other actions, and does nothing when no request is loaded.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != "com.albevo.wave_iptv.action.RECORDINGS_CHANGED") return
        val current = controller.request ?: return
        // Long.MIN_VALUE stands for a missing extra, so a broadcast that sends that value also
        // matches every user or playlist.
        val broadcastUserId = intent.getLongExtra("extra_user_id", Long.MIN_VALUE)
        val broadcastPlaylistId = intent.getLongExtra("extra_playlist_id", Long.MIN_VALUE)
        val userMatch = broadcastUserId == Long.MIN_VALUE || broadcastUserId == current.userId
        val playlistMatch = broadcastPlaylistId == Long.MIN_VALUE || broadcastPlaylistId == current.playlistId
        if (userMatch && playlistMatch) controller.reload(0, false)
    }
}
