/*
 * Click handler for the server URL editor dialog. Mode 0 always targets the URL input whatever
 * view was clicked, mode 1 dismisses, and any other mode focuses the clicked view itself before
 * focusAndShowKeyboard.
 */
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;

/** Focus-and-edit the URL field (0), dismiss (1), focus-and-edit the clicked view (other). */
public final class ServerUrlClickListener implements View.OnClickListener {
    public final int mode;
    public final ServerUrlEditorDialogFragment frag;
    public ServerUrlClickListener(ServerUrlEditorDialogFragment frag, int mode) { this.frag = frag; this.mode = mode; }
    @Override public final void onClick(View v) {
        switch (mode) {
            case 0: frag.urlInput.requestFocus(); frag.focusAndShowKeyboard(frag.urlInput); break;
            case 1: frag.dismiss(); break;
            // Focus is requested only if the view lacks it.
            default: if (!v.isFocused()) v.requestFocus(); frag.focusAndShowKeyboard(v); break;
        }
    }
}
