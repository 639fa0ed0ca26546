package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.KeyId;

/**
 * Key handling for the remote mapping screen's section headers. Mode 0 is the TV player header,
 * mode 1 the EPG header, any other mode the VOD player header; centre or enter toggles that
 * section, as a click on the header does.
 */
public final class RemoteControlKeyListener implements View.OnKeyListener {
    public final int mode;
    public final RemoteControlMappingFragment fragment;

    public RemoteControlKeyListener(RemoteControlMappingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (mode) {
            case 0: {
                boolean handled;
                // Only the key down of centre or enter is consumed. Every other event returns
                // false and keeps default handling.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN
                        || keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    handled = false;
                } else {
                    fragment.toggleTvSection();
                    handled = true;
                }
                return handled;
            }
            case 1:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        fragment.toggleEpgSection();
                        return true;
                    }
                    // Up moves focus in this order: the last visible key row, the first action
                    // view, the rows, then the header.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View keyList = fragment.keyListContainer;
                        if (keyList != null && keyList.getVisibility() == View.VISIBLE) {
                            KeyId[] keys = KeyId.values();
                            // Move up to the last visible key row
                            for (int index = keys.length - 1; index >= 0; index--) {
                                KeyMappingRow row = (KeyMappingRow) fragment.keyRows.get(keys[index]);
                                if (row != null) {
                                    View rowView = row.view;
                                    if (rowView.getVisibility() == View.VISIBLE) {
                                        rowView.requestFocus();
                                        return true;
                                    }
                                }
                            }
                        }
                        // If the key list is hidden or shows no visible row, focus falls through
                        // to the next target.
                        View firstAction = fragment.firstActionView;
                        if (firstAction != null) {
                            firstAction.requestFocus();
                            return true;
                        }
                        View rows = fragment.rowsContainer;
                        if (rows != null && rows.getVisibility() == View.VISIBLE
                                && (fragment.focusPrimaryRow() || fragment.focusSecondaryRow())) {
                            return true;
                        }
                        View header = fragment.headerView;
                        if (header != null) {
                            header.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        fragment.toggleVodSection();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // TV rows have no key list or action view, so up goes to the rows first
                        // and then the header.
                        View rows = fragment.rowsContainer;
                        if (rows != null && rows.getVisibility() == View.VISIBLE
                                && (fragment.focusPrimaryRow() || fragment.focusSecondaryRow())) {
                            return true;
                        }
                        View header = fragment.headerView;
                        if (header != null) {
                            header.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
        }
    }
}
