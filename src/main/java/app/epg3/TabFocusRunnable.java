/*
 * Runnable posted for the M3U loading activity, with the constructor index selecting what it does.
 * Indices 0 and 1 focus the tab matching the view pager's current page. Index 2 shows a long toast
 * and finishes the activity. Index 3 focuses the id fragment's URL field, or else the first tab's
 * view. Indices 4 to 6 focus the stop-loading button. Any other index prepares and focuses the
 * fragment of the current page.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.PlaylistUtils;

public final class TabFocusRunnable implements Runnable {
    public final int index;
    public final M3ULoadingActivity activity;


    public TabFocusRunnable(M3ULoadingActivity m3ULoadingActivity,int index) {
        this.index = index;
        this.activity = m3ULoadingActivity;
    }
    @Override
    public final void run() {
        switch (index) {
            case 0:

                // When the tab layout is null, or the current page has no tab or tab view, nothing
                // is focused.
                if (activity.tabLayout != null) {
                    int currentItem = activity.viewPager.getCurrentItem();
                    com.google.android.material.tabs.TabLayout.Tab tabAt = activity.tabLayout.getTabAt(currentItem);
                    if (tabAt != null) {
                        View viewG = tabAt.view;
                        if (viewG != null) {
                            viewG.requestFocus();
                            break;
                        }
                    }
                }
                break;
            case 1:

                if (activity.tabLayout != null) {
                    int currentItem = activity.viewPager.getCurrentItem();
                    com.google.android.material.tabs.TabLayout.Tab tabAt = activity.tabLayout.getTabAt(currentItem);
                    if (tabAt != null) {
                        View viewG = tabAt.view;
                        if (viewG != null) {
                            viewG.requestFocus();
                            break;
                        }
                    }
                }
                break;

            case 2:

                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_erreur_playlist_active_introuvable), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 3:

                if (activity.idFragment != null && activity.idFragment.isAdded()) {
                    activity.idFragment.requestUrlFocus();
                } else {
                    // Used when the id fragment is null or not attached: the first tab's view is
                    // taken from the tab layout's first child by the tab's position, with a bounds
                    // check against that child's count.
                    com.google.android.material.tabs.TabLayout.Tab tabAt = activity.tabLayout.getTabAt(0);
                    View view = null;
                    if (tabAt != null) {
                        ViewGroup viewGroup = (ViewGroup) activity.tabLayout.getChildAt(0);
                        if (viewGroup != null && tabAt.getPosition() < viewGroup.getChildCount()) {
                            view = viewGroup.getChildAt(tabAt.getPosition());
                        }
                    }
                    if (view != null) {
                        view.requestFocus();
                        break;
                    }
                }
                break;
            case 4:
                // No null check is made, so the button must exist by the time this runs.
                activity.stopLoadingButton.requestFocus();
                break;
            case 5:
                activity.stopLoadingButton.requestFocus();
                break;
            case 6:
                activity.stopLoadingButton.requestFocus();
                break;
            default:

                // Page 0: the load button is looked up through the QR fragment's host activity,
                // then shown, enabled, made fully opaque and focused.
                int currentItem = activity.viewPager.getCurrentItem();
                if (currentItem == 0 && activity.qrConnectionFragment != null) {
                    if (activity.qrConnectionFragment.getActivity() != null) {
                        Button button = activity.qrConnectionFragment.getActivity().findViewById(R.id.btnLoad);
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                            button.setEnabled(true);
                            button.setAlpha(1.0f);
                            button.requestFocus();
                        }
                    }
                    // Visibility 8 is View.GONE, so the QR code is generated only while its card
                    // is hidden and premium access is granted; this check runs even when the host
                    // activity is null.
                    if (AppUtils.hasPremiumAccessSafe(activity.qrConnectionFragment.getContext()) && activity.qrConnectionFragment.qrCodeCard.getVisibility() == 8) {
                        activity.qrConnectionFragment.generateQrCode();
                    }
                }
                // Pages 1 and 2 focus the URL field of the id and direct URL fragments when those
                // exist; any other page leaves focus unchanged.
                if (currentItem == 1 && activity.idFragment != null) {
                    activity.idFragment.requestUrlFocus();
                }
                if (currentItem == 2 && activity.directUrlFragment != null) {
                    activity.directUrlFragment.requestUrlFocus();
                    break;
                }
                break;
        }
    }
}
