package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * Listener de touches pour les listes de GroupListFragment.
 * Les cas 0, 1 et par défaut gèrent DPAD_DOWN / DPAD_UP ; le cas 2 gère
 * le mode réorganisation, le défilement et le retour.
 */
public final class GroupKeyListener implements View.OnKeyListener {
    public final int kind;
    public final GroupListFragment fragment;

    public GroupKeyListener(GroupListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent ev) {
        switch (kind) {
            case 0: {
                // Action 0 is ACTION_DOWN, 20 is DPAD_DOWN and 19 is DPAD_UP. Cases 0, 1 and the
                // default behave the same.
                if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return fragment.focusFirstItem();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        fragment.refreshParentManagement();
                        return true;
                    }
                }
                return false;
            }
            case 1: {
                if (ev.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return fragment.focusFirstItem();
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    fragment.refreshParentManagement();
                    return true;
                }
                return false;
            }
            case 2: {
                GroupListFragment gl = fragment;
                // In reorder mode every key and action goes to the adapter, before any scrolling
                // or focus handling.
                if (gl.reorderMode) {
                    return GroupListAdapter.handleKey(gl.adapter, gl.focusedPosition, keyCode, ev);
                }
                if (gl.keyHoldHelper.onKeyEvent(-1, ev)) return true;
                if (ev.getAction() != KeyEvent.ACTION_DOWN) return false;
                // 21 is DPAD_LEFT and 4 is BACK. Any other key goes to the list's page-key helper
                // (the list's ChannelKeyNavigator, focusHelper as the adapters name it), which
                // consumes CHANNEL_UP/DOWN; LEFT and BACK reset it.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_BACK) {
                    return gl.recyclerScrollHelper.keyPressHelper.handleChannelKey(-1, ev);
                }
                gl.recyclerScrollHelper.keyPressHelper.resetState();
                gl.keyHoldHelper.reset();
                // BACK resets but returns false, so default handling still receives it.
                // Only LEFT is consumed and refreshes the parent.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false;
                gl.refreshParentManagement();
                return true;
            }
            default: {
                GroupListFragment gl = fragment;
                if (ev.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return gl.focusFirstItem();
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    gl.refreshParentManagement();
                    return true;
                }
                return false;
            }
        }
    }
}
