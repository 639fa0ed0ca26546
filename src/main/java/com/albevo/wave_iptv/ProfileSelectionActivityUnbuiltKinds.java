// A listener that ProfileSelectionActivity.onCreate adds to the profile row, which cannot compile here: it builds app.epg3.DropdownLayoutListener, a class that exists nowhere in the tree and whose kind 0 its one caller doesn't show; set apart as it is (only the line that moved, and its import), out of the build.
package com.albevo.wave_iptv;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.DropdownLayoutListener;

abstract class ProfileSelectionActivityUnbuiltKinds {
    RecyclerView profilesRecyclerView;

    // In ProfileSelectionActivity.onCreate(Bundle), after the spacing decoration is added; `this`
    // there is the activity.
    void addProfileRowLayoutListener() {
        profilesRecyclerView.addOnLayoutChangeListener(new DropdownLayoutListener(this, 0));
    }
}
