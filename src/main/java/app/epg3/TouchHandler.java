/*
 * Handles touches for three kinds chosen at construction: a premium-locked preference control, a
 * keyword popup, and tap timing for a tap detector. The locked control consumes every event when
 * premium is off, the popup consumes only outside touches, and the tap detector lets every event
 * pass on.
 */
package app.epg3;

import android.view.MotionEvent;
import android.view.View;

import com.albevo.wave_iptv.PreferencesFragment;

import app.gestures.TapDetector;
import films.adapter.KeywordAdapter;

public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled;
        switch (this.kind) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                // With premium active the touch is not consumed, so the control behaves normally.
                if (preferencesFragment.isPremiumActive()) {
                    return false;
                }
                // Otherwise every event is consumed: a down moves focus to the control and an up
                // asks for premium.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    view.requestFocus();
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    preferencesFragment.requirePremium(view);
                }
                return true;
            case 1:
                KeywordAdapter keywordAdapter = (KeywordAdapter) this.target;
                // Touch outside the popup closes it
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    keywordAdapter.popupWindow.dismiss();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            default:
                TapDetector tapDetector = (TapDetector) this.target;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // recentTap is cleared when the last tap was over 300 ms ago or the clock went
                    // backwards. So with taps at 1000 and 1200 ms, onTap still sees recentTap
                    // true.
                    long sinceLastTap = System.currentTimeMillis() - tapDetector.lastTapTime;
                    if (sinceLastTap < 0 || sinceLastTap > 300) {
                        tapDetector.recentTap = false;
                    }
                    tapDetector.onTap();
                    tapDetector.recentTap = true;
                    tapDetector.lastTapTime = System.currentTimeMillis();
                }
                return false;
        }
    }
}
