/*
 * Shows the terms of use as one block of text by inflating fragment_terms and filling its text
 * view with the title, the last-update line and five section strings.
 */
package com.albevo.wave_iptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

public class TermsFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        
        TextView tvTermsContent = view.findViewById(R.id.tvTermsContent);
        // Parts are joined with double newlines so each is separated by a blank line; a new
        // section needs both a string resource and another concatenation step.
        String termsContent = getString(R.string.terms_title) + "\n\n" +
                getString(R.string.terms_last_update) + "\n\n" +
                getString(R.string.terms_section_1) + "\n\n" +
                getString(R.string.terms_section_2) + "\n\n" +
                getString(R.string.terms_section_3) + "\n\n" +
                getString(R.string.terms_section_4) + "\n\n" +
                getString(R.string.terms_section_5);
        tvTermsContent.setText(termsContent);
        
        return view;
    }
}
