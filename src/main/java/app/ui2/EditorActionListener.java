/*
 * Editor action handler shared by two screens and chosen by constructor: the server URL editor
 * dialog (mode 0) and the channel assignment catalog field (mode 1). Both treat a finishing IME
 * action or an Enter key press as submit. They hide the keyboard, act on the view given at
 * construction and consume the event. Anything else returns false, so default handling runs.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;

/** Editor actions: server URL dialog (0), channel assignment catalog field (1). */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Object target;
    public final View view;
    /**
     * frag is not kept in this mode; the EditText becomes target and row becomes the view to
     * focus.
     */
    public EditorActionListener(EpgChannelAssignmentCatalogFragment frag, EditText editText, View row) { mode = 1; this.target = editText; this.view = row; }
    public EditorActionListener(ServerUrlEditorDialogFragment frag, Button btnCancel) { mode = 0; this.target = frag; this.view = btnCancel; }
    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: {
                ServerUrlEditorDialogFragment frag = (ServerUrlEditorDialogFragment) target;
                // Accepts IME_ACTION_DONE (6), IME_ACTION_GO (2), or a key-down of Enter or numpad
                // Enter; event can be null for IME actions, hence the null check.
                if (actionId == 6 || actionId == 2 || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                    frag.hideKeyboard(v, false);
                    // Clicks the button passed to the constructor, so Enter acts like pressing it.
                    view.performClick();
                    return true;
                }
                return false;
            }
            default: {
                EditText editText = (EditText) target;
                // Same test as mode 0, but with IME_ACTION_SEARCH (3) in place of GO.
                if (actionId == 3 || actionId == 6 || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                    EpgChannelAssignmentCatalogFragment.hideKeyboard(editText);
                    // Moves focus off the field to the row view.
                    view.requestFocus();
                    return true;
                }
                return false;
            }
        }
    }
}
