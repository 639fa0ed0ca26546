/*
 * Builds the M3U URL slide. onAttach creates the connection store from the context, and
 * onCreateView then inflates the layout, binds the URL field and both buttons to public fields,
 * sets their texts and click handlers, and starts staggered entry animations using
 * IdConnectionFragment's helpers.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.onboarding.callbacks.LatencyCache;
import app.ui.TargetClickDispatcher;
import com.albevo.wavetvplayer.R;

/**
 * M3U URL slide: one URL field with Back and Load. Load is checked by TargetClickDispatcher kind 9
 * (empty, not http(s), not .m3u) and then reported as the "url" connection type.
 */
public class UrlConnectionFragment extends Fragment {
  /**
   * Created in onAttach, so it is null until the fragment is attached and is set before
   * onCreateView runs.
   */
  public LatencyCache connectionStore;
  public EditText urlInput;
  public Button backButton;
  public Button validateButton;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    connectionStore = new LatencyCache(context);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_url_connection, container, false);
    ImageView icon = view.findViewById(R.id.url_icon);
    TextView title = view.findViewById(R.id.url_title);
    TextView description = view.findViewById(R.id.url_description);
    // These public fields are assigned only in onCreateView, so they stay null until the view
    // exists.
    urlInput = view.findViewById(R.id.url_input);
    backButton = view.findViewById(R.id.btn_back);
    validateButton = view.findViewById(R.id.url_load_button);

    title.setText(R.string.onboarding_url_title);
    description.setText(R.string.onboarding_url_description);
    backButton.setText(R.string.back_button);
    validateButton.setText(R.string.validate_button);

    // Back goes to the previous slide through the activity's back handling.
    backButton.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
    validateButton.setOnClickListener(new TargetClickDispatcher(this, 9));
    // Focus starts on the URL field, so input goes there first.
    urlInput.requestFocus();

    // The icon starts fully transparent and fades in over 500 ms after a 200 ms delay.
    icon.setAlpha(0f);
    icon.animate().alpha(1f).setDuration(500L).setStartDelay(200L).start();
    // The delays of 600, 800 and 1000 ms bring in the field, Back and Load one after another, each
    // after the icon.
    IdConnectionFragment.animateFieldIn(urlInput, 600L);
    IdConnectionFragment.animateButtonIn(backButton, 800L);
    IdConnectionFragment.animateButtonIn(validateButton, 1000L);
    return view;
  }
}
