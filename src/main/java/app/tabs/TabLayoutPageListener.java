package app.tabs;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutAccess;

import java.lang.ref.WeakReference;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds the TabLayout weakly, so this callback does not keep the TabLayout alive.
 */
public final class TabLayoutPageListener extends ViewPager2.OnPageChangeCallback {
    public final WeakReference<TabLayout> tabLayoutRef;
    public int scrollState;
    public int previousScrollState;

    public TabLayoutPageListener(TabLayout tabLayout) {
        tabLayoutRef = new WeakReference<TabLayout>(tabLayout);
        scrollState = 0;
        previousScrollState = 0;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Keep track of the previous scroll state
        previousScrollState = scrollState;
        scrollState = state;

        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            // TabLayout's viewPagerScrollState is what setIndicatorPosition checks. Any non-idle
            // state stops layout from snapping the indicator.
            TabLayoutAccess.updateViewPagerScrollState(tabLayout, scrollState);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final TabLayout tabLayout = tabLayoutRef.get();

        if (tabLayout != null) {
            // Scroll states: 0 idle, 1 dragging, 2 settling.
            // Only update the indicator if we're not settling, or we are settling after
            // being dragged
            boolean updateIndicator =
                    scrollState != 2 || previousScrollState == 1;
            // Update the text selection if we're not settling after being idle
            boolean updateText =
                    scrollState != 2 || previousScrollState != 0;
            TabLayoutAccess.setScrollPosition(tabLayout, position, positionOffset, updateIndicator, updateText, false);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        final TabLayout tabLayout = tabLayoutRef.get();
        // Skips positions that are already selected or that are at or past the tab count.
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
            // The indicator is updated only when the pager is idle, or settling without a prior
            // drag. In a dragged settle the indicator already tracked the scroll.
            final boolean updateIndicator = scrollState == 0 || (scrollState == 2 && previousScrollState == 0);
            tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
        }
    }
}
