/*
 * Handles key events for the EPG fragment and returns true when a key is consumed. While the guide
 * is visible, the fragment gets the first chance to consume the key. Otherwise, a first press of a
 * color key runs the EPG action mapped to that button, and Back is handed to the fragment.
 */
package app.epg3;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import app.input.KeyHandler;
import app.remote.ColorButton;
import app.remote.EpgAction;
import app.remote.RemoteControlMapping;
import com.albevo.wave_iptv.EpgFragment;

import java.util.EnumMap;

public final class EpgKeyEventHandler
		implements KeyHandler {
	public final EpgFragment fragment;

	public EpgKeyEventHandler(EpgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean dispatchKey(View view, KeyEvent event) {
		// A detached fragment, or one without a context, ignores every key.
		if (this.fragment.isAdded()
				&& this.fragment.getContext()
				   != null) {
			if (this.fragment.guideVisible()
					&& this.fragment.shouldConsumeKey(event, FocusScope.GUIDE_LIST)) {
				return true;
			}
			// Only the first ACTION_DOWN of a press can trigger a color action, so holding a key
			// does not repeat it.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Context context = this.fragment.requireContext();
				int keyCode = event.getKeyCode();
				EnumMap defaults = RemoteControlMapping.defaultColorActions;
				ColorButton colorButton = ColorButton.findByKeyCode(keyCode);
				EpgAction action;
				if (colorButton == null) {
					action = null;
				} else {
					action = RemoteControlMapping.loadEpgColorActions(context).get(colorButton);
				}
				// A mapped action that is disallowed, or that handleAction reports as unhandled,
				// still falls through to the Back check below.
				if (action != null
						&& this.fragment.isActionAllowed("colorKey")
						&& this.fragment.handleAction(action)) {
					return true;
				}
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return this.fragment.handleBackKey(event);
			}
			return false;
		} else {
			return false;
		}
	}
}
