// Up-key moves of RemoteControlKeyListener's EPG header (mode 1) and VOD player header (other modes); the recovered bodies read views and rows that another version of RemoteControlMappingFragment has (keyListContainer, keyRows of KeyMappingRow, firstActionView, rowsContainer, focusPrimaryRow, focusSecondaryRow, headerView) and the tree's fragment has under no name; set apart as they are, out of the build.
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.KeyId;

public final class RemoteControlKeyListenerUnbuiltKinds {
    public final int mode;
    public final RemoteControlMappingFragment fragment;

    public RemoteControlKeyListenerUnbuiltKinds(RemoteControlMappingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /** Mode 1, key down of a key other than centre or enter. */
    public final boolean onEpgHeaderKey(int keyCode) {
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
                return false;
    }

    /** Other modes, key down of a key other than centre or enter. */
    public final boolean onVodHeaderKey(int keyCode) {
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
                return false;
    }
}
