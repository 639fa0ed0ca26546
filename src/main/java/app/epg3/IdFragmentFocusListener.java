/*
 * Handles focus changes for IdFragment's input fields. With a nonzero kind, it forwards each event
 * to the fragment's own field focus listener. When the URL field then loses focus, it puts the
 * http prefix string in front of the field's trimmed text, unless that text already starts with
 * the http or https prefix.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.IdFragment;
import com.albevo.wavetvplayer.R;

public final class IdFragmentFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final IdFragment fragment;

    public IdFragmentFocusListener(IdFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                IdFragment fragment = this.fragment;
                String string = fragment.getString(R.string.text_unknown_id);
                try {
                    v.getResources().getResourceEntryName(v.getId());
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                IdFragment fragment2 = this.fragment;
                // The fragment's own listener runs first, so its handling of the event is not
                // replaced by the URL check below.
                fragment2.fieldFocusListener.onFocusChange(v, hasFocus);
                if (v.getId() == R.id.editTextUrl && !hasFocus) {
                    String text = kotlin.collections.unsigned.CommonHelpers.trimmedText(fragment2.urlInput);
                    // Example: leaving the URL field with text that starts with neither prefix
                    // sets the field to the http prefix plus the trimmed text; empty text and text
                    // that already has either prefix are left unchanged.
                    if (!text.isEmpty() && !text.startsWith(fragment2.getString(R.string.text_http_prefix)) && !text.startsWith(fragment2.getString(R.string.text_https_prefix))) {
                        fragment2.urlInput.setText(fragment2.getString(R.string.text_http_prefix) + text);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
