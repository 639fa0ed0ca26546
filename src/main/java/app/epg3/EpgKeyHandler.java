/*
 * Routes left and right D-pad presses in the EPG between a button and a view, with the mode
 * choosing the targets. Only ACTION_DOWN events are ever consumed. ACTION_UP and other actions
 * return false.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

/**
 * In mode 0, left calls moveFocusLeft and right focuses the button, else the view (focusFirst). In
 * other modes, left and right move focus to the button or the view.
 */
public final class EpgKeyHandler
		implements View.OnKeyListener {
	public final int mode;
	public final EpgFragment fragment;
	public final Button button;
	public final View view;

	public EpgKeyHandler(EpgFragment fragment, Button button, View view, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.button = button;
		this.view = view;
	}

	@Override
	public final boolean onKey(View sourceView, int keyCode, KeyEvent event) {
		switch (this.mode) {
			case 0 -> {
				Regex regex = EpgFragment.REGEX;
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// When keysLocked is true, the switch is skipped and handled becomes true
					// below. Every key-down is then swallowed with no action, not only left and
					// right.
					if (!this.fragment.keysLocked) {
						// Key codes 21 and 22 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT.
						switch (keyCode) {
							case 21 ->
									this.fragment.moveFocusLeft();
							case 22 ->
									this.fragment.focusFirst("EPG_VIEW_MODE_RIGHT",
																   this.button, this.view);
							// Any other key returns false here, which leaves it to the view's
							// remaining key handling.
							default -> {
								return handled;
							}
						}
					}
					handled = true;
				}
				return handled;
			}
			default -> {
				Regex regex = EpgFragment.REGEX;
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!this.fragment.keysLocked) {
						switch (keyCode) {
							case 21 -> {
								// A null button or view makes the press a no-op, but handled is
								// still set to true, so the key is consumed.
								if (this.button != null) {
									this.button.requestFocus();
								}
							}
							case 22 -> {
								if (this.view != null) {
									this.view.requestFocus();
								}
							}
							default -> {
								return handled;
							}
						}
					}
					handled = true;
				}
				return handled;
			}
		}
	}
}
