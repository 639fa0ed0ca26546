/*
 * Validates and saves the URL typed in the server URL editor when its button is clicked. The text
 * is normalised, checked for format and checked against the URLs passed in the fragment arguments.
 * On success the result is left in the fragment's pending fields and the dialog is dismissed; any
 * failure shows an error on the input layout and returns focus to the field.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.core.PlaylistUtils;

public final class ServerUrlSaveClickListener implements View.OnClickListener {
    public final ServerUrlEditorDialogFragment fragment;
    public final long serverId;

    public ServerUrlSaveClickListener(ServerUrlEditorDialogFragment serverUrlEditorDialogFragment, long serverId) {
        this.fragment = serverUrlEditorDialogFragment;
        this.serverId = serverId;
    }

    @Override
    public final void onClick(View view) {
        ServerUrlEditorDialogFragment serverUrlEditorDialogFragment = this.fragment;
        TextInputEditText urlInput = serverUrlEditorDialogFragment.urlInput;
        TextInputLayout textInputLayout = serverUrlEditorDialogFragment.urlLayout;
        // Without bound views there is nothing to read or flag, so the click is ignored.
        if (urlInput == null || textInputLayout == null) {
            return;
        }
        // Null text is passed on as null, and a null result is treated as a bad format.
        String normalizeServerUrl = PlaylistUtils.normalizeServerUrl(urlInput.getText() != null ? urlInput.getText().toString() : null);
        if (normalizeServerUrl == null) {
            textInputLayout.setError(serverUrlEditorDialogFragment.getString(R.string.error_invalid_server_url_format));
            urlInput.requestFocus();
            return;
        }
        Bundle arguments = serverUrlEditorDialogFragment.getArguments();
        List existingUrls = arguments != null ? arguments.getStringArrayList("arg_existing_urls") : null;
        // A missing list means no duplicate can be found.
        if (existingUrls == null) {
            existingUrls = Collections.EMPTY_LIST;
        }
        Iterator it = existingUrls.iterator();
        while (it.hasNext()) {
            // Each existing entry is compared through isSameUrl against the normalised form, not
            // by plain equality.
            if (PlaylistUtils.isSameUrl((String) it.next(), normalizeServerUrl)) {
                textInputLayout.setError(serverUrlEditorDialogFragment.getString(R.string.server_urls_error_duplicate));
                urlInput.requestFocus();
                return;
            }
        }
        textInputLayout.setError(null);
        serverUrlEditorDialogFragment.hideKeyboard(urlInput, false);
        // The pending fields carry the saved id and URL out of the dialog, and they are set before
        // dismiss is called.
        serverUrlEditorDialogFragment.pendingResultSaved = true;
        serverUrlEditorDialogFragment.pendingEntryId = this.serverId;
        serverUrlEditorDialogFragment.pendingServerUrl = normalizeServerUrl;
        serverUrlEditorDialogFragment.dismiss();
    }
}
