/*
 * Watches window insets in the EPG channel assignment editor to see the soft keyboard close. It
 * then gives focus back, once, to the view the fragment remembered. It reads and updates the
 * fragment's imeVisible, focusPending and focusedView fields on each insets pass.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
public final class EpgInsetsListener implements OnApplyWindowInsetsListener {
    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgInsetsListener(EpgChannelAssignmentEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // type mask 8: keyboard insets
        boolean visible = windowInsetsCompat.isVisible(8);
        EpgChannelAssignmentEditorFragment fragment = this.fragment;
        // Keyboard just closed: restore the pending focus
        if (fragment.imeVisible && !visible && fragment.focusPending) {
            View nextFocusView = fragment.focusedView;
            fragment.focusPending = false;
            if (nextFocusView != null) {
                // Posting runs the focus change after the current insets pass, not inside it.
                nextFocusView.post(new AssignmentEditorFocusRunnable(fragment, nextFocusView, 2));
            }
        }
        // Stored every time so the next call can detect the change.
        fragment.imeVisible = visible;
        // The insets are returned unchanged, so child views still receive them.
        return windowInsetsCompat;
    }
}
