/*
 * Tracks key press state and drops key events arriving within 150 ms of the last accepted one;
 * reset zeroes every field.
 */
package app.epg3;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Debounces repeated key events and holds key press state.
 */
public final class KeyDebouncer {
    public long lastEventTime;
    public boolean handled;
    public boolean longPressed;
    public long downTime;
    public int pressCount;

    public final void reset() {
        this.pressCount = 0;
        this.downTime = 0L;
        this.longPressed = false;
        this.handled = false;
        this.lastEventTime = 0L;
    }

    /**
     * Non-positive event times use uptimeMillis instead; rejected events don't move lastEventTime,
     * so accepted at 1000, rejected at 1100, accepted at 1150.
     */
    public final boolean acceptEvent(KeyEvent event) {
        long eventTime = event.getEventTime();
        Long parsedTime = eventTime;
        if (eventTime <= 0L) {
            parsedTime = null;
        }

        long currentTime = (parsedTime != null) ? parsedTime : SystemClock.uptimeMillis();
        if (this.lastEventTime > 0L && currentTime - this.lastEventTime < 150L) {
            return false;
        }

        this.lastEventTime = currentTime;
        return true;
    }
}
