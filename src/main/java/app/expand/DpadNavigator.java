/*
 * Watches D-pad key events for a RecyclerView and, when DOWN is pressed on the focused last item
 * after it has stayed there at least 600 ms, hands keyRepeatState an action guarded by a
 * KeyRepeatCheck. The constructor registers focus, window-focus and adapter observers, and release
 * removes them once. Every key first passes canNavigate, and a failed check resets all state.
 * lastKeyTime, lastCount and lastPosition track how long focus has stayed on the bottom edge.
 * downTime and deviceId remember the triggering press so its repeats and release are swallowed.
 * token is bumped by reset and by each trigger, which voids older checks.
 */
package app.expand;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.AnyChangeObserver;

import app.focus.FocusChangeDispatcher;
import app.grid.WindowFocusListener;

import java.util.function.BooleanSupplier;

public final class DpadNavigator {
    public final RecyclerView recyclerView;
    /**
     * Captured once in the constructor. If the RecyclerView later gets another adapter,
     * canNavigate stays false, and a null adapter disables navigation entirely.
     */
    public final RecyclerView.Adapter adapter;
    public final BooleanSupplier canHandle;
    public final ChannelKeyNavigator keyRepeatState = new ChannelKeyNavigator();
    public final FocusChangeDispatcher globalFocusListener = new FocusChangeDispatcher(this, 8);
    public final WindowFocusListener windowFocusListener = new WindowFocusListener(this, 2);
    public final AnyChangeObserver adapterObserver = new AnyChangeObserver(this, 7);
    /**
     * A KeyRepeatCheck built with an older value fails.
     */
    public int token;
    public long lastKeyTime = -1;
    public int lastCount;
    /**
     * Holds the last item's stable id rather than a position. It is -1 when ids are not stable, so
     * lastKeyTime < 0 is what marks "no record".
     */
    public long lastPosition = -1;
    public boolean resetting;
    /**
     * Long.MIN_VALUE means no triggering press is being tracked.
     */
    public long downTime = Long.MIN_VALUE;
    public int deviceId;
    public boolean released;

    public DpadNavigator(RecyclerView recyclerView, BooleanSupplier canHandle) {
        this.recyclerView = recyclerView;
        adapter = recyclerView.getAdapter();
        this.canHandle = canHandle;
        keyRepeatState.attachRecyclerView(recyclerView);
        recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
        recyclerView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        if (adapter != null) adapter.registerAdapterDataObserver(adapterObserver);
    }

    public final boolean canNavigate() {
        // Every condition must hold. This runs on every key and inside KeyRepeatCheck before that
        // check touches the adapter.
        return !released && adapter != null && recyclerView.getAdapter() == adapter
                && canHandle.getAsBoolean() && recyclerView.isAttachedToWindow() && recyclerView.isShown()
                && recyclerView.hasWindowFocus() && recyclerView.hasFocus();
    }

    public final void release() {
        // Returns on a second call so the observer and listeners are not removed twice.
        if (released) return;
        released = true;
        reset();
        keyRepeatState.detachRecyclerView(recyclerView);
        if (adapter != null) adapter.unregisterAdapterDataObserver(adapterObserver);
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        // ViewTreeObserver throws if used after it is no longer alive, so removal is skipped in
        // that case.
        if (vto.isAlive()) {
            vto.removeOnGlobalFocusChangeListener(globalFocusListener);
            vto.removeOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    public final boolean onKeyEvent(int position, KeyEvent event) {
        if (!canNavigate()) {
            reset();
            return false;
        }
        int keyCode = event.getKeyCode();
        boolean vertical = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP;
        // Events of the DOWN press that started the jump to the top are consumed.
        boolean suppressed;
        // Auto-repeats of the tracked press (same device, same down time, repeatCount > 0) are
        // consumed. Its ACTION_UP clears the tracking and is consumed too. A fresh press on the
        // same device (new down time, repeatCount 0) or a press from another device clears the
        // tracking and passes on. An UP from another gesture on the same device passes on but
        // keeps the tracking.
        if (downTime != Long.MIN_VALUE && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            boolean sameDevice = event.getDeviceId() == deviceId;
            boolean sameGesture = sameDevice && event.getDownTime() == downTime;
            suppressed = sameDevice;
            if (event.isCanceled() || event.getAction() == KeyEvent.ACTION_UP) {
                if (sameGesture) {
                    downTime = Long.MIN_VALUE;
                    deviceId = 0;
                }
                suppressed = sameGesture;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (!sameDevice || !sameGesture && event.getRepeatCount() == 0)) {
                suppressed = false;
                downTime = Long.MIN_VALUE;
                deviceId = 0;
            }
        } else {
            suppressed = false;
        }
        if (suppressed) return true;
        // Cancelled events are consumed for vertical keys and passed on for all others.
        if (event.isCanceled()) return vertical;

        // While keyRepeatState is active, vertical DOWN and UP events are consumed. Among other
        // keys, BACK and DPAD_LEFT reset and pass through, while the rest are consumed. When it is
        // inactive, only vertical ACTION_DOWN events continue past this block.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (vertical) {
                if (keyRepeatState.isActive()) return true;
            } else {
                if (keyRepeatState.isActive()) {
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return true;
                    reset();
                    return false;
                }
                return false;
            }
        } else if (!vertical || !keyRepeatState.isActive()) {
            return false;
        } else {
            return true;
        }
        // DPAD_UP keeps the default handling; only DPAD_DOWN reaches the edge logic.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) return false;

        RecyclerView.Adapter currentAdapter = adapter;
        int count = currentAdapter.getItemCount();
        // Lists of zero or one item have no edge action, so the key is just swallowed.
        if (count <= 1) return true;
        // Consumed while layout is running or adapter updates are pending, because positions may
        // not match the screen yet.
        if (recyclerView.isComputingLayout() || recyclerView.hasPendingAdapterUpdates()) return true;
        // Any item but the last passes the key on for ordinary focus movement.
        if (position != count - 1) return false;
        View focused = recyclerView.findFocus();
        View root = focused != null ? recyclerView.findContainingItemView(focused) : null;
        // Passes the key on unless the focused view's item sits at that same adapter position. The
        // position counts as -1 when nothing in the list holds focus.
        if ((root != null ? ((RecyclerView.LayoutParams) root.getLayoutParams()).getAbsoluteAdapterPosition() : -1) != position) return false;
        recordEdgeKey(position);
        long now = SystemClock.uptimeMillis();
        // Example: the first DOWN on the last item at t=1000 records 1000 and is consumed
        // (difference 0). At 1300 the difference is 300, so it is still consumed. At 1700 the
        // difference is 700, so it triggers.
        if (now - lastKeyTime < 600L) return true;
        long firstId = currentAdapter.hasStableIds() ? currentAdapter.getItemId(0) : -1;
        // The new generation, count and first id go into the KeyRepeatCheck. The scheduled action
        // is then void after a reset, another trigger or a change in the list.
        int generation = ++token;
        lastKeyTime = -1;
        lastCount = 0;
        lastPosition = -1;
        // Remembers the triggering press so the suppression block above swallows its repeats and
        // release.
        downTime = event.getDownTime();
        deviceId = event.getDeviceId();
        keyRepeatState.scheduleScroll(
                0,
                new KeyRepeatCheck(this, generation, count, firstId),
                false);
        return true;
    }

    public final void reset() {
        // A nested call made during a reset returns at once, and finally clears the flag even if
        // resetState throws.
        if (resetting) return;
        resetting = true;
        try {
            // Bumping the token voids any pending KeyRepeatCheck.
            token++;
            lastKeyTime = -1;
            lastCount = 0;
            lastPosition = -1;
            downTime = Long.MIN_VALUE;
            deviceId = 0;
            keyRepeatState.pressedKeyCode = 0;
            keyRepeatState.pressedDownTime = Long.MIN_VALUE;
            keyRepeatState.longPressConsumed = false;
            keyRepeatState.resetState();
        } finally {
            resetting = false;
        }
    }

    public final void recordEdgeKey(int position) {
        RecyclerView.Adapter currentAdapter = adapter;
        int count = currentAdapter.getItemCount();
        // Leaving the last item, or a list of one item or none, clears the dwell record.
        if (count <= 1 || position != count - 1) {
            lastKeyTime = -1;
            lastCount = 0;
            lastPosition = -1;
            return;
        }
        long itemId = currentAdapter.hasStableIds() ? currentAdapter.getItemId(position) : -1;
        // The timer starts only on first arrival or when the count or last item's id changes, so
        // repeated presses on the same edge item keep the original start time.
        if (lastKeyTime < 0 || lastCount != count || lastPosition != itemId) {
            lastKeyTime = SystemClock.uptimeMillis();
            lastCount = count;
            lastPosition = itemId;
        }
    }
}
