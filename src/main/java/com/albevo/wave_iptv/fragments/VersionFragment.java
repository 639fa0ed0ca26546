/*
 * Shows the app's version name and third-party license notices: the version is read from the
 * package manager, and the license text for ExoPlayer, OkHttp and Glide is assembled from string
 * resources.
 */
package com.albevo.wave_iptv.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

public class VersionFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container, false);
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        try {
            // Queries the package manager for this app's own package; if that name is not found,
            // the catch shows version_unknown instead of a formatted version.
            String versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.version_format, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText(R.string.version_unknown);
        }
        TextView tvLicenses = view.findViewById(R.id.tvLicenses);
        tvLicenses.setText(
                "ExoPlayer\n" + getString(R.string.text_copyright_c_2014_2024_google_llc_n) + getString(R.string.text_licensed_under_the_apache_license_version_2_0_n_n) +
                "OkHttp\n" + getString(R.string.text_copyright_c_2019_square_inc_n) + getString(R.string.text_licensed_under_the_apache_license_version_2_0_n_n) +
                "Glide\n" + getString(R.string.text_copyright_2014_google_inc_n) + getString(R.string.text_licensed_under_the_bsd_part_mit_and_apache_2_0_n_n)
        );
        return view;
    }
}
