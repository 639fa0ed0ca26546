/*
 * Handles D-pad keys for the EPG toolbar buttons, with kind choosing the role of the button the
 * listener is attached to: view mode, switch, jump or fullscreen. Each role first offers the key
 * to the fragment's global handler, then reacts only to ACTION_DOWN, moving focus between the
 * stored buttons and view or delegating to the fragment's focus helpers. Where a key goes depends
 * on whether the fragment is in GRID mode. Up is always consumed, so focus never leaves the
 * toolbar upward. Keys that no branch handles return false and are left to the platform's default
 * focus search.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Gestion des touches D-pad des boutons de l'EPG.
 * kind : 0 = mode d'affichage, 1 = commutateur, 2 = saut, autre = plein écran.
 */
public final class EpgButtonKeyListener implements View.OnKeyListener {

    /**
     * The three buttons and the view are neighbours of the focused button; which neighbour each
     * one is depends on kind.
     */
    public final EpgFragment fragment;
    public final Button firstButton;
    public final Button secondButton;
    public final View view;
    public final Button thirdButton;
    public final int kind;

    /**
     * Argument order alone selects this constructor, which fixes kind to 1 (switch): the second
     * parameter is the View.
     */
    public EpgButtonKeyListener(EpgFragment fragment, Button firstButton, View view, Button secondButton, Button thirdButton) {
        this.fragment = fragment;
        this.firstButton = firstButton;
        this.view = view;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.kind = 1;
    }

    /**
     * Same parameter types as the previous constructor but with the View in fourth place, which
     * selects kind 2 (jump).
     */
    public EpgButtonKeyListener(EpgFragment fragment, Button firstButton, Button secondButton, View view, Button thirdButton) {
        this.kind = 2;
        this.fragment = fragment;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.view = view;
        this.thirdButton = thirdButton;
    }

    /**
     * General form used for kind 0 and for the fullscreen role (any other value).
     */
    public EpgButtonKeyListener(EpgFragment fragment, Button firstButton, Button secondButton, Button thirdButton,
            View view, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final EpgFragment fragment = this.fragment;
        final Button firstButton = this.firstButton;
        final Button secondButton = this.secondButton;
        final Button thirdButton = this.thirdButton;
        final View view = this.view;

        // Every branch repeats the same preamble: the global handler wins first, and after it only
        // key-down events are acted on, so key-up events pass through with false.
        switch (kind) {
        case 0:
            if (fragment.handleGlobalKey(keyCode, event)) return true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        fragment.moveFocusLeft();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // In GRID mode, Right tries the three buttons through focusFirst;
                        // otherwise it tries firstButton and then the view. The helper's boolean
                        // becomes the consumed flag.
                        return fragment.viewMode == ViewMode.GRID
                                ? fragment.focusFirst("EPG_VIEW_MODE_RIGHT_GRID", firstButton, secondButton, thirdButton)
                                : fragment.focusFirst("EPG_VIEW_MODE_RIGHT", firstButton, view);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        fragment.moveFocusDown();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is swallowed so that focus stays on this row.
                        return true;
                }
            }
            return false;
        case 1:
            if (fragment.handleGlobalKey(keyCode, event)) return true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (firstButton != null) firstButton.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // When the grid's target view is disabled it cannot take focus, so Right
                        // skips past it to the action buttons instead.
                        if (fragment.viewMode == ViewMode.GRID && view != null && !view.isEnabled())
                            return fragment.focusFirst("EPG_SWITCH_RIGHT_toAction", secondButton, thirdButton);
                        // Right is consumed even when view is null, so focus stays on the switch.
                        if (view != null) view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        fragment.moveFocusDown();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                }
            }
            return false;
        case 2:
            if (fragment.handleGlobalKey(keyCode, event)) return true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // In GRID mode, Left goes back through the first two buttons; in any other
                        // mode it goes straight to the view.
                        if (fragment.viewMode == ViewMode.GRID) {
                            fragment.focusFirst("EPG_JUMP_LEFT_GRID", firstButton, secondButton);
                            return true;
                        }
                        if (view != null) view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right always targets thirdButton and consumes the key whatever
                        // focusFirst returns.
                        fragment.focusFirst("EPG_JUMP_RIGHT_toFullscreen", thirdButton);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP: return true;
                }
            }
            return false;
        default:
            if (fragment.handleGlobalKey(keyCode, event)) return true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Right and Down are not handled here, so they fall through to false and the
                // default focus search.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (fragment.viewMode == ViewMode.GRID) {
                            fragment.focusFirst("EPG_FULLSCREEN_LEFT_toActionGrid", firstButton, secondButton, thirdButton);
                            return true;
                        }
                        fragment.focusFirst("EPG_FULLSCREEN_LEFT_toAction", firstButton, view);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP: return true;
                }
            }
            return false;
        }
    }
}
