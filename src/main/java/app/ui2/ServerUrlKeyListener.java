/*
 * Key listener that passes every key event, with the button given at construction, to the server
 * URL editor's handleDpadKey. Both modes make the same call.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;

public final class ServerUrlKeyListener implements View.OnKeyListener {
    public final int mode;
    public final ServerUrlEditorDialogFragment fragment;
    public final Button button;

    public ServerUrlKeyListener(ServerUrlEditorDialogFragment serverUrlEditorDialogFragment, Button button, int i) {
        this.mode = i;
        this.fragment = serverUrlEditorDialogFragment;
        this.button = button;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                // The result becomes onKey's return value, and true marks the key as consumed.
                return this.fragment.handleDpadKey(view, this.button, i, keyEvent);
            default:
                return this.fragment.handleDpadKey(view, this.button, i, keyEvent);
        }
    }
}
