/*
 * Attaches a PlaylistContentManagementFragment to its layout container and adds no other
 * behaviour.
 */
package com.albevo.wave_iptv.ui.activities

import android.os.Bundle

import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wavetvplayer.R

class PlaylistContentManagementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist_content_management)

        // Added only on a fresh start, because after recreation the fragment manager restores the
        // tagged instance itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.playlistContentManagementFragmentContainer,
                    PlaylistContentManagementFragment(),
                    "playlist_content_management"
                )
                .commitAllowingStateLoss()
        }
    }
}
