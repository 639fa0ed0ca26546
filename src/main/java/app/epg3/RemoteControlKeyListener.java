package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.KeyId;

/**
 * Key handling for the remote mapping screen's section headers. Mode 0 is the TV player header,
 * mode 1 the EPG header, any other mode the VOD player header; centre or enter toggles that
 * section, as a click on the header does; up on the EPG or VOD header moves to the section above.
 * Other keys keep their default handling.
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
                    // Up moves focus in this order: the last visible VOD gesture row, the VOD
                    // header, the TV player rows, then the TV player header.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View keyList = fragment.contentVodPlayer;
                        if (keyList != null && keyList.getVisibility() == View.VISIBLE) {
                            KeyId[] keys = KeyId.values();
                            // Move up to the last visible key row
                            for (int index = keys.length - 1; index >= 0; index--) {
                                MenuRowHolder row = fragment.gestureRows.get(keys[index]);
                                if (row != null) {
                                    View rowView = row.label;
                                    if (rowView.getVisibility() == View.VISIBLE) {
                                        rowView.requestFocus();
                                        return true;
                                    }
                                }
                            }
                        }
                        // If the key list is hidden or shows no visible row, focus falls through
                        // to the next target.
                        View firstAction = fragment.headerVodPlayer;
                        if (firstAction != null) {
                            firstAction.requestFocus();
                            return true;
                        }
                        View rows = fragment.contentTvPlayer;
                        if (rows != null && rows.getVisibility() == View.VISIBLE
                                && (fragment.focusTvRow() || fragment.focusVodRow())) {
                            return true;
                        }
                        View header = fragment.headerTvPlayer;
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
                        // Above the VOD header lies the TV player section, so up goes to its last
                        // visible action row (else player-key row) first and then its header.
                        View rows = fragment.contentTvPlayer;
                        if (rows != null && rows.getVisibility() == View.VISIBLE
                                && (fragment.focusTvRow() || fragment.focusVodRow())) {
                            return true;
                        }
                        View header = fragment.headerTvPlayer;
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
