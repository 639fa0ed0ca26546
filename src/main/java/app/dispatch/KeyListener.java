/*
 * Handles D-pad key presses on two kinds of screen: kinds 0 to 2 work on a MoreInfoCallbacks
 * target, and any other kind, including the 3 set by the fragment constructor, on a
 * TvMyWaveFragment. Only ACTION_DOWN events are acted on; returning true stops the key, and false
 * lets the framework's normal focus search run.
 */
package app.dispatch;

import android.view.KeyEvent;
import android.view.View;

import app.callbacks.EpgHost;
import app.epg3.MoreInfoCallbacks;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

public final class KeyListener implements View.OnKeyListener {
    /**
     * In kinds 0 to 2 it makes DPAD_RIGHT be swallowed; in the fragment branch it picks where
     * DPAD_UP sends focus.
     */
    public final boolean consumeRight;
    public final int kind;
    public final Object target;

    public KeyListener(int i, Object obj, boolean isRight) {
        kind = i;
        target = obj;
        consumeRight = isRight;
    }

    public KeyListener(TvMyWaveFragment fragment, boolean isRight) {
        kind = 3;
        consumeRight = isRight;
        target = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (kind) {
            case 0:
            case 1:
            case 2:
                // DPAD_UP returns focus to the activity; DPAD_RIGHT is swallowed when consumeRight is set
                MoreInfoCallbacks cb = (MoreInfoCallbacks) target;
                // Key-up events and keys other than those checked return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && cb != null) {
                        int flags = ContentMoreInfoActivity.FLAGS;
                        cb.activity.focusHeader();
                        handled = true;
                    } else if (consumeRight && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        handled = true;
                    }
                }
                return handled;
            default:
                TvMyWaveFragment fragment = (TvMyWaveFragment) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Here consumeRight chooses between moving to the previous section and
                            // going to the toolbar (the current tab). If the fragment returns false,
                            // default navigation continues.
                            if (consumeRight) {
                                handled = fragment.focusPreviousSection();
                            } else {
                                handled = fragment.focusCurrentTab();
                            }
                            break;
                        // DPAD_DOWN is always consumed, so focus never moves down out of this
                        // view.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            handled = true;
                            break;
                        // DPAD_LEFT is consumed even when there is no parent host, and a present
                        // host must be an EpgFragment or the cast throws.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            EpgHost host = fragment.getParentHost();
                            if (host != null) {
                                ((EpgFragment) host).focusSidebar();
                            }
                            handled = true;
                            break;
                    }
                }
                break;
        }

        return handled;
    }
}
