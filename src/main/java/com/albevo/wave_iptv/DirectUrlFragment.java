/*
 * Shows the direct-URL layout and wires one shared focus listener to both its text field and the
 * host activity's load button. On resume, a visible fragment posts a focus request for the text
 * field to that field's own message queue.
 */
package com.albevo.wave_iptv;

import app.dispatch.FocusChangeListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

import app.dispatch2.SwitchRunnable;

public class DirectUrlFragment extends Fragment {

    public EditText urlInput;

    public final FocusChangeListener focusListener = new FocusChangeListener(this, 19);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_direct_url, container, false);

        urlInput = root.findViewById(R.id.editTextDirectUrl);
        FocusChangeListener listener = focusListener;

        if (urlInput != null) {
            urlInput.setOnFocusChangeListener(listener);
        }

        Button btnLoad = null;
        // The load button is looked up in the activity's view hierarchy, not in this fragment's
        // root. It can be absent, so it is null-checked before it gets the listener.
        if (getActivity() != null) {
            btnLoad = getActivity().findViewById(R.id.btnLoad);
        }
        if (btnLoad != null) {
            btnLoad.setOnFocusChangeListener(listener);
        }

        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Check if we are supposed to be visible
        isVisible();
        getUserVisibleHint();
        // Focus is requested only when the fragment is both visible and marked as user-visible.
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }

    public final void requestUrlFocus() {
        // Before the view exists, or while not resumed, the request is dropped rather than queued.
        if (urlInput == null || !isResumed()) {
            isResumed();
            return;
        }
        // Posting to the field defers the runnable until the field's message queue runs it on the
        // UI thread.
        urlInput.post(new SwitchRunnable(this, 29));
    }

}
