/*
 * Pager adapter for three loading pages: position 0 is the QR connection page, 1 the id page and 2
 * the direct-URL page. Each page's fragment is cached in the array and also stored on the
 * activity, and a fragment the activity already holds is reused instead of a new one being made.
 */
package app.epg3;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

import androidx.fragment.app.Fragment;

public final class LoadingPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public final M3ULoadingActivity activity;
    public final Fragment[] fragments = new Fragment[3];

    /**
     * activity receives the fragments and callbacks, while activity2 is the host given to
     * FragmentStateAdapter.
     */
    public LoadingPagerAdapter(M3ULoadingActivity activity, M3ULoadingActivity activity2) {
        super(activity2);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions run from 0 to 2, as getItemCount returns 3; any other index lies outside the
        // array.
        if (fragments[position] == null) {
            M3ULoadingActivity activity = this.activity;
            if (position == 0) {
                QRConnectionFragment fragment = activity.qrConnectionFragment;
                if (fragment == null) {
                    fragment = new QRConnectionFragment();
                }
                fragments[position] = fragment;
                activity.qrConnectionFragment = fragment;
                // Only the QR page is given the activity as its callbacks.
                fragment.callbacks = activity;
            } else if (position == 1) {
                IdFragment fragment = activity.idFragment;
                if (fragment == null) {
                    fragment = new IdFragment();
                }
                fragments[position] = fragment;
                activity.idFragment = fragment;
            } else if (position != 2) {
                QRConnectionFragment fragment = activity.qrConnectionFragment;
                if (fragment == null) {
                    fragment = new QRConnectionFragment();
                }
                fragments[position] = fragment;
                activity.qrConnectionFragment = fragment;
            } else {
                DirectUrlFragment fragment = activity.directUrlFragment;
                if (fragment == null) {
                    fragment = new DirectUrlFragment();
                }
                fragments[position] = fragment;
                activity.directUrlFragment = fragment;
            }
        }
        return fragments[position];
    }
}
