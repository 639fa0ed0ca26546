/*
 * Key listener for the controls of GroupVisibilityListFragment, chosen by mode. Mode 0 hands every
 * event to handleKeyEvent with -1 and returns its answer. Mode 1 and the remaining modes act only
 * on key-down D-pad presses and move focus to a neighbouring button, the list or the tabs.
 * Anything unhandled, including key-up, returns false, which leaves the event to the view system.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * OnKeyListener for GroupVisibilityListFragment: mode 0 forwards the event to the fragment,
 * the other modes move focus between its controls on key down.
 */
public final class GroupVisibilityKeyListener implements View.OnKeyListener {
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityKeyListener(GroupVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                return this.fragment.handleKeyEvent(-1, event);
            case 1: {
                int action = event.getAction();
                // Action 0 is KeyEvent.ACTION_DOWN, so each press acts once, on down.
                if (action != 0) {
                    break;
                }

                boolean handled = true;
                // RIGHT jumps to the toggle-all button only when it exists and isShown (it and its
                // ancestors visible). The visibility state is set to 3 after focusing. Otherwise
                // the key falls out to return false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    View toggleAll = this.fragment.toggleAllButton;
                    if (toggleAll != null) {
                        boolean shown = toggleAll.isShown();
                        if (shown) {
                            GroupVisibilityListFragment fragment = this.fragment;
                            fragment.toggleAllButton.requestFocus();
                            this.fragment.setVisibilityState(3);
                            return handled;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // DOWN enters the list only when it has items. An empty list leaves the key
                    // unhandled.
                    boolean empty = this.fragment.items.isEmpty();
                    if (!empty) {
                        GroupVisibilityListFragment fragment = this.fragment;
                        fragment.focusList();
                        return handled;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // UP always moves focus to the tabs and consumes the key.
                    this.fragment.focusTabs();
                    return handled;
                }
                break;
            }
            default: {
                int action = event.getAction();
                if (action != 0) {
                    break;
                }

                boolean handled = true;
                // This mirrors mode 1. LEFT reaches the parental button and records state 2, under
                // the same null and shown checks.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View parental = this.fragment.parentalButton;
                    if (parental != null) {
                        boolean shown = parental.isShown();
                        if (shown) {
                            GroupVisibilityListFragment fragment = this.fragment;
                            fragment.parentalButton.requestFocus();
                            this.fragment.setVisibilityState(2);
                            return handled;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    this.fragment.focusTabs();
                    return handled;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    boolean empty = this.fragment.items.isEmpty();
                    if (!empty) {
                        GroupVisibilityListFragment fragment = this.fragment;
                        fragment.focusList();
                        return handled;
                    }
                }
            }
        }
        return false;
    }
}
