/*
 * Tracks a hold on the item at index itemCount - 1 and drives scrolling of one RecyclerView
 * through a ChannelKeyNavigator that the constructor attaches. onKeyPress starts timing through
 * recordPress. After 600 ms of uptime it reports a long press and stores the event's down time and
 * device id. isRepeatingDown uses those two values to decide whether later DPAD_DOWN events belong
 * to the same hold. scrollToItemId finds a position by stable id and passes it to
 * scrollToPosition, which schedules the scroll on the navigator. resetState clears this object's
 * state and the navigator's, and detach also unhooks the RecyclerView.
 */
package app.expand;

import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.ConditionSupplier;
import app.epg3.ItemMatchSupplier;

import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

public final class LongPressScroller {
    public final RecyclerView recyclerView;
    public final ChannelKeyNavigator keyPressHelper = new ChannelKeyNavigator();
    /**
     * Uptime in ms when the current hold was first recorded, or -1 when no hold is being timed.
     */
    public long firstPressTime = -1;
    public int lastKeyPosition = 0;
    /**
     * Down time of the key event that completed a long press, or Long.MIN_VALUE when none is held.
     */
    public long firstPressDownTime = Long.MIN_VALUE;
    public int lastKeyDeviceId = 0;

    public LongPressScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.keyPressHelper.attachRecyclerView(recyclerView);
    }

    /**
     * Walks from i in direction z (forward when true) while the predicate holds, and returns the
     * last index that passed. It returns -1 when i is outside [0, i2) or fails the predicate
     * itself. Example: with i=2, i2=5, z true and a predicate true for 2 and 3 but false for 4,
     * the result is 3.
     */
    public static int findNextMatch(int i, int i2, boolean z, IntPredicate intPredicate) {
        if (i < 0 || i >= i2 || !intPredicate.test(i)) {
            return -1;
        }
        for (int j = i + (z ? 1 : -1); j >= 0 && j < i2 && intPredicate.test(j); j += z ? 1 : -1) {
            i = j;
        }
        return i;
    }

    public final boolean onKeyPress(int keyCode, KeyEvent event, int itemCount) {
        if (itemCount <= 1 || keyCode != itemCount - 1) {
            return false;
        }
        // Timing restarts when nothing is recorded or the item count has changed since the last
        // record, so a changed list begins a new 600 ms wait.
        if (this.firstPressTime < 0 || this.lastKeyPosition != itemCount) {
            recordPress(keyCode, itemCount);
        }
        // Example: recorded at 1000 and called at 1650, the difference is 650 >= 600, so this
        // counts as a long press.
        boolean isLongPress = SystemClock.uptimeMillis() - this.firstPressTime >= 600;
        if (isLongPress) {
            this.firstPressDownTime = event.getDownTime();
            this.lastKeyDeviceId = event.getDeviceId();
        }
        return isLongPress;
    }

    public final void detach() {
        resetState();
        this.keyPressHelper.detachRecyclerView(this.recyclerView);
    }

    public final void scrollToPosition(int position, boolean force, boolean smooth, BooleanSupplier onScrolled) {
        RecyclerView rv = this.recyclerView;
        if (force) {
            RecyclerView.ItemAnimator anim = rv.getItemAnimator();
            if (anim != null) {
                anim.endAnimations();
            }
        }
        this.keyPressHelper.scheduleScroll(position, new ConditionSupplier(this, rv.getAdapter(), onScrolled, 2), smooth);
    }

    public final boolean isRepeatingDown(KeyEvent event) {
        // An event belongs to the hold if it is DPAD_DOWN, a hold was captured, it comes from the
        // same device, and it either shares the stored down time or is an auto-repeat.
        boolean isRepeat = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && this.firstPressDownTime != Long.MIN_VALUE && event.getDeviceId() == this.lastKeyDeviceId && (event.getDownTime() == this.firstPressDownTime || event.getRepeatCount() > 0);
        // Up or cancel of DPAD_DOWN ends the hold, but the result still tells whether this last
        // event was part of it.
        if (event.isCanceled() || event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                this.firstPressDownTime = Long.MIN_VALUE;
            }
            return isRepeat;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (!isRepeat) {
            this.firstPressDownTime = Long.MIN_VALUE;
        }
        return isRepeat;
    }

    public final void recordPress(int keyCode, int itemCount) {
        // Uses the same qualifying test as onKeyPress, so a press that does not qualify leaves the
        // timer cleared at -1.
        this.firstPressTime = (itemCount <= 1 || keyCode != itemCount - 1) ? -1L : SystemClock.uptimeMillis();
        this.lastKeyPosition = itemCount;
    }

    public final void resetState() {
        this.firstPressTime = -1L;
        this.lastKeyPosition = 0;
        this.firstPressDownTime = Long.MIN_VALUE;
        // The navigator's press fields are cleared directly before its own resetState runs.
        ChannelKeyNavigator kph = this.keyPressHelper;
        kph.pressedKeyCode = 0;
        kph.pressedDownTime = Long.MIN_VALUE;
        kph.longPressConsumed = false;
        kph.resetState();
    }

    public final void scrollToItemId(long itemId, BooleanSupplier onScrolled) {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // A lookup needs stable ids, and -1 counts as no id. The scan below takes the first
        // position whose id matches.
        if (adapter == null || !adapter.hasStableIds() || itemId == -1) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= adapter.getItemCount()) {
                return;
            }
            if (adapter.getItemId(i) == itemId) {
                int targetPosition = i;
                scrollToPosition(targetPosition, false, false, new ItemMatchSupplier(onScrolled, targetPosition, adapter, itemId));
                return;
            }
            i++;
        }
    }
}
