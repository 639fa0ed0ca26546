/*
 * Builds the view for the third trial-feature page: the shared trial-feature layout is inflated
 * and its title, subtitle and four description lines are set from the feature-3 string resources.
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
 * Fragment for displaying Trial User Feature 3
 */
public class TrialFeature3Fragment extends Fragment {
    
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false since the fragment framework adds the returned view to the
        // container; the container only supplies layout params.
        View view = inflater.inflate(R.layout.fragment_trial_feature, container, false);
        
        // Set feature 3 content
        TextView title = view.findViewById(R.id.featureTitle);
        TextView subtitle = view.findViewById(R.id.featureSubtitle);
        TextView desc1 = view.findViewById(R.id.featureDesc1);
        TextView desc2 = view.findViewById(R.id.featureDesc2);
        TextView desc3 = view.findViewById(R.id.featureDesc3);
        TextView desc4 = view.findViewById(R.id.featureDesc4);
        
        // If any of the six views is absent, nothing is set and the inflated defaults are shown
        // unchanged.
        if (title != null && subtitle != null && desc1 != null && 
            desc2 != null && desc3 != null && desc4 != null) {
            
            title.setText(getString(R.string.trial_feature3_title));
            subtitle.setText(getString(R.string.trial_feature3_subtitle));
            desc1.setText(getString(R.string.trial_feature3_desc1));
            desc2.setText(getString(R.string.trial_feature3_desc2));
            desc3.setText(getString(R.string.trial_feature3_desc3));
            desc4.setText(getString(R.string.trial_feature3_desc4));
            
            // The description lines are shown explicitly, independent of their visibility in the
            // layout.
            desc1.setVisibility(View.VISIBLE);
            desc2.setVisibility(View.VISIBLE);
            desc3.setVisibility(View.VISIBLE);
            desc4.setVisibility(View.VISIBLE);
        }
        
        return view;
    }
}
