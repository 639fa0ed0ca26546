/*
 * Lets one ViewPager2 page-change callback type serve several screens by switching on mode in each
 * event method. Mode 2 is a fan-out hub: it passes events, in list order, to the callbacks held in
 * the target list, which callers fill. The other modes react only to the events they need and
 * ignore the rest. The M3U mode schedules its slower steps on the activity's handler rather than
 * running them inside the selection event.
 */
package app.callbacks2;

import android.app.Activity;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.view.View;

import androidx.viewpager2.adapter.FragmentStateAdapterAccess;
import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wavetvplayer.R;

import app.epg3.LoadingTaskRunner;
import app.onboarding.callbacks.LatencyCache;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.regex.Pattern;

/**
 * One callback class with behaviour picked by mode. Mode 0 drives the trial pager page, mode 1
 * is FragmentStateAdapter's max-lifecycle enforcer callback, mode 2 fans every event out to a list of callbacks, and any
 * other mode drives the M3U loading screen's tabs.
 */
public final class ListenerDispatcher extends ViewPager2.OnPageChangeCallback {
    /**
     * Fixed per instance. Events a mode does not handle are ignored; for example, onPageScrolled
     * does nothing outside mode 2.
     */
    public final int mode;
    public final Object target;

    public ListenerDispatcher() {
        this.mode = 2;
        // 3 is only the initial capacity. The list starts empty, so events dispatched before any
        // callback is added reach no one.
        this.target = new ArrayList(3);
    }

    /**
     * The target's type must match the mode: PremiumTrialPresentationActivity for 0,
     * FragmentStateAdapter's FragmentMaxLifecycleEnforcer for 1, ArrayList for 2, M3ULoadingActivity otherwise. Each method casts it
     * unchecked, so a mismatch throws ClassCastException on first use.
     */
    public ListenerDispatcher(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        switch (this.mode) {
            case 1:
                // Only mode 1 reacts to scroll-state changes here, apart from the mode 2 fan-out;
                // mode 0 and the M3U mode ignore them.
                FragmentStateAdapterAccess.updateFragmentMaxLifecycle(this.target, false);
                return;
            case 2:
                try {
                    ArrayList list = (ArrayList) this.target;
                    // size is read once before the loop, so callbacks added during dispatch are
                    // not reached in this pass.
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object callback = list.get(index);
                        index++;
                        ((ViewPager2.OnPageChangeCallback) callback).onPageScrollStateChanged(i);
                    }
                } catch (ConcurrentModificationException e) {
                    // Rethrows through throwIllegalState with the original exception attached as
                    // the cause.
                    androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageSelected(int i) {
        switch (this.mode) {
            case 0:
                PremiumTrialPresentationActivity presentationActivity = (PremiumTrialPresentationActivity) this.target;
                // currentPage is stored before the refresh calls, so the indicators and button
                // text read the newly selected page.
                presentationActivity.currentPage = i;
                presentationActivity.updateIndicators();
                presentationActivity.updateNextButtonText();
                presentationActivity.updateIndicators();
                presentationActivity.updateNextButtonText();
                return;
            case 1:
                FragmentStateAdapterAccess.updateFragmentMaxLifecycle(this.target, false);
                return;
            case 2:
                try {
                    ArrayList list = (ArrayList) this.target;
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object callback = list.get(index);
                        index++;
                        ((ViewPager2.OnPageChangeCallback) callback).onPageSelected(i);
                    }
                } catch (ConcurrentModificationException e) {
                    androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            default:
                M3ULoadingActivity m3ULoadingActivity = (M3ULoadingActivity) this.target;
                Handler handler = m3ULoadingActivity.handler;
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                // The load button text is updated for every selected page. Page 0 is then handled
                // as the QR tab, and any other page as a non-QR tab.
                m3ULoadingActivity.updateLoadButtonText(i);
                Button button = (Button) m3ULoadingActivity.findViewById(R.id.btnLoad);
                QRConnectionFragment qRConnectionFragment;
                // On page 0 with a QR fragment present, this logs the "qr" choice, hides Load, and
                // 200 ms later runs LoadingTaskRunner task 0 on the activity's handler.
                if (i == 0 && m3ULoadingActivity.qrConnectionFragment != null) {
                    LatencyCache latencyCache = m3ULoadingActivity.qrConnectionFragment.reporter;
                    if (latencyCache != null) {
                        latencyCache.logMethodSelected("qr");
                    }
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                    handler.postDelayed(new LoadingTaskRunner(this, 0), 200L);
                } else if (i != 0 && (qRConnectionFragment = m3ULoadingActivity.qrConnectionFragment) != null) {
                    qRConnectionFragment.stopListening();
                    Activity activity = m3ULoadingActivity.qrConnectionFragment.getActivity();
                    if (activity != null) {
                        // The views are looked up in the QR fragment's host activity. When
                        // getActivity() returns null the flip is skipped, but the Load button is
                        // still restored.
                        ImageView overlayView = (ImageView) activity.findViewById(R.id.ivQRCodeOverlay);
                        ImageView logoView = (ImageView) activity.findViewById(R.id.ivAppLogo);
                        // Only flip back when the QR overlay is currently shown
                        if (overlayView != null && logoView != null && overlayView.getVisibility() == 0) {
                            QRConnectionFragment.flipCards(overlayView, logoView);
                        }
                    }
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        button.setAlpha(1.0f);
                    }
                }
                // Page 2 with a direct-URL fragment also schedules LoadingTaskRunner task 1 after
                // 100 ms, in addition to the non-QR handling above.
                if (i == 2 && m3ULoadingActivity.directUrlFragment != null) {
                    handler.postDelayed(new LoadingTaskRunner(this, 1), 100L);
                    return;
                }
                return;
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        // Uses the same fan-out pattern as the other two events and passes the position and
        // offsets through unchanged.
        switch (this.mode) {
            case 2:
                try {
                    ArrayList list = (ArrayList) this.target;
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object callback = list.get(index);
                        index++;
                        ((ViewPager2.OnPageChangeCallback) callback).onPageScrolled(i, f, i2);
                    }
                } catch (ConcurrentModificationException e) {
                    androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            default:
                return;
        }
    }
}
