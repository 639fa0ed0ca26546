package common;

import androidx.fragment.app.Fragment;

/**
 * The owner a FocusKeeper restores focus for: the fragment whose focus target it asks for.
 */
public final class Callback {
    public Fragment fragment;
}
