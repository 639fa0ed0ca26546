/*
 * Routes text edits from three fields of the add-playlist screen into the view model, using the
 * action code given at construction. Code 0 feeds the name, 1 the server URL, and any other code
 * the username. Only onTextChanged acts: it stores the current text in the matching view model
 * field. For name and URL it also clears the error shown on that field's layout, so a validation
 * message goes away as soon as the user types.
 */
package app.epg3;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

public final class AddPlaylistTextWatcher implements TextWatcher {
    /**
     * Chooses the target field; onTextChanged maps 0 to name, 1 to URL and every other value to
     * username.
     */
    public final int action;
    public final AddPlaylistActivity activity;

    public AddPlaylistTextWatcher(AddPlaylistActivity addPlaylistActivity, int action) {
        this.action = action;
        activity = addPlaylistActivity;
    }

    private final void afterNameChanged(Editable editable) {}

    private final void afterUrlChanged(Editable editable) {}

    private final void afterUsernameChanged(Editable editable) {}

    private final void beforeNameChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeUrlChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeUsernameChanged(int start, int count, int after, CharSequence charSequence) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        int action = this.action;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        int action = this.action;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Every code other than 0 or 1 lands in the username branch, which, unlike the other two,
        // clears no layout error.
        switch (this.action) {
            case 0:
                AddPlaylistViewModel addPlaylistViewModel = this.activity.viewModel;
                // The full current text is copied to a String on every keystroke, so the view
                // model always holds the whole field value rather than a delta.
                String input = text.toString();
                addPlaylistViewModel.nameInput.setValue(input);
                this.activity.playlistNameLayout.setError(null);
                return;
            case 1:
                addPlaylistViewModel = this.activity.viewModel;
                input = text.toString();
                addPlaylistViewModel.urlInput.setValue(input);
                this.activity.serverUrlLayout.setError(null);
                return;
            default:
                this.activity.viewModel.usernameInput.setValue(text.toString());
                return;
        }
    }
}
