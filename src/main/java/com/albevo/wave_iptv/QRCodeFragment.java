package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * QRCodeFragment - Minimal fragment that shows an empty view.
 */
public class QRCodeFragment extends Fragment {
    
    /**
     * Inflates nothing: each call builds a new View without content from the current context.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Return an empty view
        return new View(getContext());
    }
}
