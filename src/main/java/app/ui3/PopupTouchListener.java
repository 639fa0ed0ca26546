/*
 * Touch listener for a CacheStore popup. A press (action 0) landing inside the showing popup's
 * width and height schedules the host's popup runnable 250 ms later, and a release (action 1)
 * cancels it. It returns false so the touched view still handles the event itself.
 */
package app.ui3;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupTouchListener implements View.OnTouchListener {
    public final CacheStore popup;

    public PopupTouchListener(CacheStore popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        CacheStore listPopupWindow = this.popup;
        PopupRunnable showRunnable = listPopupWindow.popupRunnable;
        Handler handler = listPopupWindow.handler;
        PopupWindow popup = listPopupWindow.popupWindow;
        int x = motionEvent.getAction();
        int i = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (x == 0 && popup != null && popup.isShowing() && i >= 0 && i < popup.getWidth() && y >= 0 && y < popup.getHeight()) {
            handler.postDelayed(showRunnable, 250L);
        } else if (x == 1) {
            handler.removeCallbacks(showRunnable);
        }
        return false;
    }
}
