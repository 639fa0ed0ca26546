package app.tabs;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener for screens that react only to a selection; unselect and reselect change nothing.
 */
public interface TabSelectionCallback extends TabLayout.OnTabSelectedListener {
    @Override
    default void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    default void onTabReselected(TabLayout.Tab tab) {
    }
}
