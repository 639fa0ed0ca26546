package app.tabs;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutAccess;

import java.lang.ref.WeakReference;

/**
 * Holds the TabLayout weakly, so this listener never keeps it alive. Once it is collected, every
 * callback does nothing.
 */
public final class TabPageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    public final WeakReference<TabLayout> tabLayoutRef;
    public int previousState;
    public int scrollState;

    public TabPageChangeListener(TabLayout tabLayout) {
        tabLayoutRef = new WeakReference<>(tabLayout);
    }

    @Override
    public final void onPageSelected(int position) {
        final TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                && position < tabLayout.getTabCount()) {
            // The indicator moves with the selection when the pager is idle, or settling straight
            // from idle, as in a jump without a drag.
            final boolean updateIndicator = scrollState == 0 || (scrollState == 2 && previousState == 0);
            tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Keeps the previous state, which the settling checks rely on.
        previousState = scrollState;
        scrollState = state;

        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            // Mirrors the scroll state into TabLayout's viewPagerScrollState, which
            // setIndicatorPosition reads so it does not snap mid-scroll.
            TabLayoutAccess.updateViewPagerScrollState(tabLayout, scrollState);
        }
    }

    @Override
    public final void onPageScrolled(
            int position, float positionOffset, int positionOffsetPixels) {
        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            // Scroll states: 0 idle, 1 dragging, 2 settling.
            // Only update the indicator if we're not settling, or we are settling after
            // being dragged
            boolean updateIndicator = scrollState != 2 || previousState == 1;
            // Update the text selection if we're not settling after being idle
            boolean updateText = scrollState != 2 || previousState != 0;
            TabLayoutAccess.setScrollPosition(tabLayout, position, positionOffset, updateIndicator, updateText, false);
        }
    }

}
