package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

/**
 * Key handling for the remote mapping screen's section headers. Mode 0 is the TV player header,
 * mode 1 the EPG header, any other mode the VOD player header; centre or enter toggles that
 * section, as a click on the header does. Other keys keep their default handling.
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
                    // The recovered up-key moves are set apart (RemoteControlKeyListenerUnbuiltKinds):
                    // they read views and rows of another version of RemoteControlMappingFragment.
                }
                return false;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        fragment.toggleVodSection();
                        return true;
                    }
                    // The recovered up-key moves are set apart (RemoteControlKeyListenerUnbuiltKinds):
                    // they read views and rows of another version of RemoteControlMappingFragment.
                }
                return false;
        }
    }
}
