package com.google.android.material.tabs;

/**
 * TabLayout's pager hooks (the five-argument setScrollPosition and updateViewPagerScrollState) are
 * package-private; this reaches them for the app's page-change listeners in app.tabs.
 */
public final class TabLayoutAccess {

    private TabLayoutAccess() {
    }

    public static void setScrollPosition(TabLayout tabLayout, int position, float positionOffset,
            boolean updateSelectedTabView, boolean updateIndicatorPosition, boolean alsoUpdateSelectedTab) {
        tabLayout.setScrollPosition(position, positionOffset, updateSelectedTabView, updateIndicatorPosition,
                alsoUpdateSelectedTab);
    }

    public static void updateViewPagerScrollState(TabLayout tabLayout, int scrollState) {
        tabLayout.updateViewPagerScrollState(scrollState);
    }
}
