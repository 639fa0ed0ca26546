/*
 * Shows the update report by placing UpdateReportFragment in the activity's container under the
 * tag update_report.
 */
package com.albevo.wave_iptv.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.updatereport.UpdateReportFragment;
import com.albevo.wavetvplayer.R;

public class UpdateReportActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_report);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.updateReportFragmentContainer, new UpdateReportFragment(), "update_report")
                    .commitAllowingStateLoss();
        }
    }
}
