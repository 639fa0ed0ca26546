/*
 * Builds the view for the first trial-feature page by inflating the layout shared by all three
 * trial-feature fragments and filling its title, subtitle and four description lines from the
 * feature-1 string resources.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

/**
 * Fragment for displaying Trial User Feature 1
 */
public class TrialFeature1Fragment extends Fragment {
    
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing the container still lets its layout params apply.
        View view = inflater.inflate(R.layout.fragment_trial_feature, container, false);
        
        TextView title = view.findViewById(R.id.featureTitle);
        TextView subtitle = view.findViewById(R.id.featureSubtitle);
        TextView desc1 = view.findViewById(R.id.featureDesc1);
        TextView desc2 = view.findViewById(R.id.featureDesc2);
        TextView desc3 = view.findViewById(R.id.featureDesc3);
        TextView desc4 = view.findViewById(R.id.featureDesc4);
        
        // Text is set only when all six views exist; if any one is missing, none are touched and
        // the page keeps the layout's defaults.
        if (title != null && subtitle != null && desc1 != null && 
            desc2 != null && desc3 != null && desc4 != null) {
            
            // Set feature 1 content
            title.setText(getString(R.string.trial_feature1_title));
            subtitle.setText(getString(R.string.trial_feature1_subtitle));
            desc1.setText(getString(R.string.trial_feature1_desc1));
            desc2.setText(getString(R.string.trial_feature1_desc2));
            desc3.setText(getString(R.string.trial_feature1_desc3));
            desc4.setText(getString(R.string.trial_feature1_desc4));
            
            // The four description lines are forced visible whatever visibility the layout gives
            // them.
            desc1.setVisibility(View.VISIBLE);
            desc2.setVisibility(View.VISIBLE);
            desc3.setVisibility(View.VISIBLE);
            desc4.setVisibility(View.VISIBLE);
        }
        
        return view;
    }
}
