/*
 * Supplies the three trial feature pages to a ViewPager2. Position 0 builds TrialFeature1Fragment,
 * 1 builds TrialFeature2Fragment, and 2 builds TrialFeature3Fragment; any other position falls
 * back to TrialFeature1Fragment.
 */
package app.callbacks2;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.fragments.TrialFeature1Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature2Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature3Fragment;

public final class TrialPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public TrialPagerAdapter(BaseActivity baseActivity) {
        // Ties fragment creation to the given activity's FragmentManager and lifecycle.
        super(baseActivity);
    }

    @Override
    public final androidx.fragment.app.Fragment createFragment(int i) {
        // Returns a new fragment on each call; FragmentStateAdapter keeps and restores the
        // fragments itself.
        return i != 0 ? i != 1 ? i != 2 ? new TrialFeature1Fragment() : new TrialFeature3Fragment() : new TrialFeature2Fragment() : new TrialFeature1Fragment();
    }

    @Override
    public final int getItemCount() {
        // Must match the number of positions handled in createFragment().
        return 3;
    }
}
