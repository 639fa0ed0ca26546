/*
 * Intercepts DPAD up and down events on a program guide grid to detect a held key. Once the key
 * has been down for 500 ms, the listener records the direction and drives repeats through message
 * 1000 on repeatHandler, consuming those events. Any other key, a release or a cancelled event
 * resets the long-press state and lets the grid handle the event. A global focus change listener
 * is kept on the grid's current ViewTreeObserver; the attach listener re-registers it, and so does
 * the constructor when the grid is already attached.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.focus.FocusChangeDispatcher;

import com.albevo.wave_iptv.ProgramGuideGridView;

public final class ProgramGuideKeyListener implements androidx.leanback.widget.BaseGridView.OnKeyInterceptListener
{
    public final ProgramGuideGridView grid;
    public final FocusRestoreHandler repeatHandler;
    /**
     * The observer the focus listener was added to, or null when none. It is kept because removal
     * must go to the same observer instance.
     */
    public ViewTreeObserver observer;
    public final FocusChangeDispatcher focusListener;
    /**
     * Set together with longPressActive, but only resetLongPress clears it.
     */
    public boolean longPressFired;
    public boolean longPressActive;
    /**
     * View.FOCUS_UP or View.FOCUS_DOWN, recorded once a hold passes the threshold.
     */
    public int direction;


    public ProgramGuideKeyListener(ProgramGuideGridView grid)
    {
       super();
        this.grid = grid;
        repeatHandler = new FocusRestoreHandler(this);
        focusListener = new FocusChangeDispatcher(this, 3);
        grid.addOnAttachStateChangeListener(new GlobalFocusAttachListener(this));

        // When the grid is already attached at construction, the global focus listener is
        // registered here as well as by the attach listener.
        if (grid.isAttachedToWindow())
        {
            ViewTreeObserver viewTreeObserver = observer;
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener);

            observer = null;
            viewTreeObserver = grid.getViewTreeObserver();
            if (viewTreeObserver.isAlive())
            {
                observer = viewTreeObserver;
                viewTreeObserver.addOnGlobalFocusChangeListener(focusListener);
            }
        }
    }

    /**
     * The listener is removed from the previous observer before being added to the current one, so
     * repeated attaches do not register it twice. A dead observer leaves observer null.
     */
    public static final void _access$registerGlobalFocusListener(ProgramGuideKeyListener listener)
    {
        FocusChangeDispatcher focusListener = listener.focusListener;
        ViewTreeObserver previous = listener.observer;
        if (previous != null && previous.isAlive()) previous.removeOnGlobalFocusChangeListener(focusListener);

        listener.observer = null;
        ViewTreeObserver viewTreeObserver = listener.grid.getViewTreeObserver();
        if (viewTreeObserver.isAlive())
        {
            listener.observer = viewTreeObserver;
            viewTreeObserver.addOnGlobalFocusChangeListener(focusListener);
        }
    }

    public static final void _access$unregisterGlobalFocusListener(ProgramGuideKeyListener listener)
    {
        ViewTreeObserver previous = listener.observer;
        if (previous != null && previous.isAlive()) previous.removeOnGlobalFocusChangeListener(listener.focusListener);

        listener.observer = null;
    }

    public void resetLongPress()
    {
        longPressActive = false;
        longPressFired = false;
        // Dropping the queued message stops any further repeat after the key is released or
        // changed.
        repeatHandler.removeMessages(1000);
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN)
        {
            resetLongPress();
            return false;
        } else if (event.getAction() == KeyEvent.ACTION_UP)
        {
            resetLongPress();
            return false;
        } else if (event.isCanceled())
        {
            resetLongPress();
            return false;
        } else
        {
            // For example, a key pressed at 1000 ms with this event at 1600 ms gives 600, which
            // reaches 500 and starts a long press. At 1300 ms it gives 300, so the state is reset
            // and the grid handles the event normally.
            long duration = event.getEventTime() - event.getDownTime();

            if (longPressActive)
            {
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

                // While the long press is active, a down event sends message 1000 only if none is
                // queued, so at most one is ever pending; the event is consumed either way.
                if (repeatHandler.hasMessages(1000)) return true;

                repeatHandler.sendEmptyMessage(1000);
                return true;
            } else
            {
                if (duration < 500L)
                {
                    resetLongPress();
                    return false;
                } else
                {
                    direction = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
                    // A non-down action past the threshold records the direction but is not
                    // consumed and starts nothing.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

                    if (!longPressActive)
                    {
                        longPressActive = true;
                        longPressFired = true;
                        repeatHandler.removeMessages(1000);
                        repeatHandler.sendEmptyMessage(1000);
                        return true;
                    } else
                    {
                        return true;
                    }
                }
            }
        }
    }
}
