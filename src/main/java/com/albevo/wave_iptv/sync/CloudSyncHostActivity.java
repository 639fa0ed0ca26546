/*
 * Shows the cloud sync screen: it applies the app theme, sets a container layout and puts a
 * CloudSyncFragment in that container, but only on first creation.
 */
package com.albevo.wave_iptv.sync;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wavetvplayer.R;

import app.theme2.ThemeHelper;

public class CloudSyncHostActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so the theme is in place before any
        // of this activity's views are inflated.
        ThemeHelper.applyTheme(this, getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync_host);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.cloud_sync_container, new CloudSyncFragment(), null);
            tx.commitNowAllowingStateLoss();
        }
    }
}
