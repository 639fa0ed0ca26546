/*
 * Shows the privacy policy as one block of text: it inflates fragment_privacy and fills its text
 * view with the title, the last-update line and five section strings, separated by blank lines.
 */
package com.albevo.wave_iptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

public class PrivacyFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        
        TextView tvPrivacyContent = view.findViewById(R.id.tvPrivacyContent);
        // Double newlines give a blank line between parts inside a single TextView; adding a
        // section means adding its string resource and one more concatenation here.
        String privacyContent = getString(R.string.privacy_title) + "\n\n" +
                getString(R.string.privacy_last_update) + "\n\n" +
                getString(R.string.privacy_section_1) + "\n\n" +
                getString(R.string.privacy_section_2) + "\n\n" +
                getString(R.string.privacy_section_3) + "\n\n" +
                getString(R.string.privacy_section_4) + "\n\n" +
                getString(R.string.privacy_section_5);
        tvPrivacyContent.setText(privacyContent);
        
        return view;
    }
}
