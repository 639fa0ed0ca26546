/*
 * Carries out one deferred action on EditPlaylistActivity, chosen by mode. Mode 0 wires D-pad
 * focus between the server URL field and its manage button, and between the username and password
 * fields, to suit the layout direction. Mode 1 focuses the playlist name with the cursor at the
 * end of its text, and every other mode saves the playlist through the view model.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EditPlaylistActivity;

public final class EditPlaylistTask implements Runnable {

    /**
     * Read only in run(); it selects focus wiring (0), name focus (1) or a save with a flag that
     * depends on the value.
     */
    public final int mode;
    public final EditPlaylistActivity activity;

    public EditPlaylistTask(EditPlaylistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

                switch (mode) {
                    case 0:
                        // The direction is read from serverUrlRow when the task runs, and in RTL
                        // the visual order flips, so left and right targets swap. Each control
                        // points its outward side at itself, so sideways presses never leave the
                        // pair. For example, in LTR pressing right on serverUrlInput reaches
                        // manageServerUrlsButton, and pressing right again stays there.
                        int layoutDirection = activity.serverUrlRow.getLayoutDirection();
                        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                            activity.serverUrlInput.setNextFocusLeftId(activity.manageServerUrlsButton.getId());
                            activity.serverUrlInput.setNextFocusRightId(activity.serverUrlInput.getId());

                            activity.manageServerUrlsButton.setNextFocusRightId(activity.serverUrlInput.getId());
                            activity.manageServerUrlsButton.setNextFocusLeftId(activity.manageServerUrlsButton.getId());

                            activity.usernameInput.setNextFocusLeftId(activity.passwordInput.getId());
                            activity.usernameInput.setNextFocusRightId(activity.usernameInput.getId());

                            activity.passwordInput.setNextFocusRightId(activity.usernameInput.getId());
                            activity.passwordInput.setNextFocusLeftId(activity.passwordInput.getId());
                        } else {
                            // Force focus chain for server row: serverUrlInput ↔ manageServerUrlsButton
                            activity.serverUrlInput.setNextFocusRightId(activity.manageServerUrlsButton.getId());
                            activity.serverUrlInput.setNextFocusLeftId(activity.serverUrlInput.getId());

                            activity.manageServerUrlsButton.setNextFocusLeftId(activity.serverUrlInput.getId());
                            activity.manageServerUrlsButton.setNextFocusRightId(activity.manageServerUrlsButton.getId());

                            // Force focus chain for credentials: usernameInput ↔ passwordInput
                            activity.usernameInput.setNextFocusRightId(activity.passwordInput.getId());
                            activity.usernameInput.setNextFocusLeftId(activity.usernameInput.getId());

                            activity.passwordInput.setNextFocusLeftId(activity.usernameInput.getId());
                            activity.passwordInput.setNextFocusRightId(activity.passwordInput.getId());
                        }
                        break;
                    case 1:
                        // Focus is requested before the selection is set. For a name of "News",
                        // length 4 puts the cursor at index 4, and null text skips cursor
                        // placement.
                        activity.playlistNameInput.requestFocus();
                        // Place the cursor at the end of the text
                        if (activity.playlistNameInput.getText() != null) {
                            activity.playlistNameInput.setSelection(activity.playlistNameInput.getText().length());
                        }
                        break;
                    // Mode 2 passes TRUE to viewModel.savePlaylist. Any mode outside 0 to 2 passes FALSE.
                    case 2:
                        activity.viewModel.savePlaylist(Boolean.TRUE);
                        break;
                    default:
                        activity.viewModel.savePlaylist(Boolean.FALSE);
                        break;
                }
    }
}
