/*
 * Sets up a three-field entry form for a URL, a user name and a password. It attaches shared focus
 * listeners to these fields and to a load button in the host activity, and a key listener to the
 * password field. When the fragment resumes while shown, it moves focus to the URL field through a
 * posted runnable.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wavetvplayer.R;

import app.epg3.FragmentFocusRunnable;
import app.epg3.IdFragmentFocusListener;
import app.epg3.KeyHandler;

public class IdFragment extends Fragment {

    public EditText urlInput;
    public EditText usernameInput;
    public EditText passwordInput;
    /**
     * One listener instance serves the user name field, the password field and the load button,
     * while the URL field gets its own instance built with a different mode value.
     */
    public final IdFragmentFocusListener fieldFocusListener = new IdFragmentFocusListener(this, 0);
    public final IdFragmentFocusListener urlFocusListener = new IdFragmentFocusListener(this, 1);

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_codes, container, false);

        urlInput = view.findViewById(R.id.editTextUrl);
        usernameInput = view.findViewById(R.id.editTextUsername);
        passwordInput = view.findViewById(R.id.editTextPassword);

        TextInputLayout tilPassword = view.findViewById(R.id.tilPassword);

        if (getActivity() != null) {
            // The button is looked up in the activity's layout rather than the fragment view; if
            // the activity has no such view, it simply gets no listener.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(fieldFocusListener);
            }
        }
        if (urlInput != null) {
            urlInput.setOnFocusChangeListener(urlFocusListener);
        }
        if (usernameInput != null) {
            usernameInput.setOnFocusChangeListener(fieldFocusListener);
        }
        if (passwordInput != null) {
            passwordInput.setOnFocusChangeListener(fieldFocusListener);
            // The key listener is created per call, unlike the two focus listeners, which are
            // fields shared across views.
            KeyHandler keyHandler = new KeyHandler(this, 2);
            passwordInput.setOnKeyListener(keyHandler);
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getUserVisibleHint defaults to true, so this check skips the focus request only when a
        // host has marked the page invisible or the fragment is hidden.
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }

    public final void requestUrlFocus() {
        if (urlInput != null && isResumed()) {
            // Posting runs the request later on the UI thread, after the work already queued, such
            // as laying out the new view; isResumed keeps it from firing for a fragment that isn't
            // resumed.
            urlInput.post(new FragmentFocusRunnable(this, 0));
        }
    }
}
