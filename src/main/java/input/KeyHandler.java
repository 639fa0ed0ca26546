/*
 * Tracks remote-control key presses for the video player and dispatches mapped VOD actions through
 * DispatchHolder.onRemoteKeyEvent. onKeyDown records the key and looks up its action in
 * RemoteControlMapping. When an action exists, it schedules a DispatchTask after the system
 * long-press timeout on a main-looper Handler. A separate pending slot holds one deferred action
 * that flushPending dispatches or cancelPending drops; reset clears only the per-press fields.
 */
package input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.remote.KeyId;
import app.remote.RemoteControlMapping;
import app.remote.VodAction;

import app.epg3.DeferredTargetRunnable;

import app.misc.DispatchHolder;

import app.core.DispatchTask;

public final class KeyHandler {

	public final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both timeouts are read from ViewConfiguration once, when the handler is created.
	 */
	public final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
	public final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	public DispatchTask longPressTask;
	public DeferredTargetRunnable pendingRunnable;

	public int keyCode = KeyEvent.KEYCODE_UNKNOWN;
	public KeyEvent eventCopy;

	public boolean longPress;
	public boolean longPressFired;
	public boolean doubleTapPending;

	// resolved mapping
	public KeyId currentKey;
	public VodAction lastAction = VodAction.NONE;

	private static final int STATE_IDLE = 0;

	public int pendingState = STATE_IDLE;

	public KeyId pendingKey;
	public VodAction pendingAction = VodAction.NONE;
	public KeyEvent pendingKeyEvent;

	public final DispatchHolder dispatcher;
	public final Context context;

	public KeyHandler(VideoPlayerActivity vodPlayerActivity, DispatchHolder dispatcher) {
		this.context = vodPlayerActivity.getApplicationContext();
		this.dispatcher = dispatcher;
	}

	public final void cancelPending() {

		// Only pendingRunnable is removed from the handler; a scheduled longPressTask stays
		// queued.
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		pendingRunnable = null;
		pendingState = STATE_IDLE;
		pendingKey = null;
		pendingAction = VodAction.NONE;
		pendingKeyEvent = null;
	}

	/* ===================== DISPATCH ===================== */

	public final void dispatchAction(KeyId keyId, VodAction action, KeyEvent event) {

		// A NONE action or any null argument drops the dispatch, so callers can pass keys that did
		// not resolve.
		if (keyId == null || action == null || action == VodAction.NONE || event == null) {
			return;
		}
		dispatcher.onRemoteKeyEvent(keyId, action, event);
	}

	// clears the pending state first, then dispatches what was pending
	public final void flushPending() {

		if (pendingState == STATE_IDLE) {
			return;
		}

		// The values are copied first because cancelPending nulls these fields before the
		// dispatch.
		KeyId key = pendingKey;
		VodAction action = pendingAction;
		KeyEvent keyEvent = pendingKeyEvent;

		cancelPending();
		dispatchAction(key, action, keyEvent);
	}

	public final VodAction resolveAction(KeyId key) {

		if (key == null) {
			return VodAction.NONE;
		}

		// The mapping is loaded from context on every call; a key with no entry maps to NONE.
		VodAction action = RemoteControlMapping.loadVodActions(context).get(key);

		return action != null ? action : VodAction.NONE;
	}

	public final void reset() {

		// Leaves pendingState, the pending fields and any scheduled longPressTask as they are.
		keyCode = KeyEvent.KEYCODE_UNKNOWN;

		eventCopy = null;

		longPress = false;
		longPressFired = false;

		doubleTapPending = false;

		currentKey = null;

		lastAction = VodAction.NONE;
	}

	public final void onKeyDown(KeyEvent event, boolean multiTap) {

		keyCode = event.getKeyCode();

		eventCopy = new KeyEvent(event);

		longPress = multiTap;
		longPressFired = false;

		doubleTapPending = false;

		currentKey = KeyId.fromKeyCode(keyCode, false, true);

		lastAction = resolveAction(currentKey);

		// A key code with no KeyId, or with no mapped action, returns here with nothing scheduled.
		if (currentKey == null || lastAction == VodAction.NONE) {
			return;
		}

		// runs once the long-press timeout has passed
		longPressTask = new DispatchTask(this, event, 2);
		handler.postDelayed(longPressTask, longPressTimeout);
	}

}
