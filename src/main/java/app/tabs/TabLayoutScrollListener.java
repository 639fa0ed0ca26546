/*
 * Stores a TabLayout and a pending flag, which starts false. The class declares no methods of its
 * own.
 */
package app.tabs;

import com.google.android.material.tabs.TabLayout;

public final class TabLayoutScrollListener implements androidx.viewpager.widget.g_2 {
    public final TabLayout tabLayout;
    public boolean pending;

    public TabLayoutScrollListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

}
