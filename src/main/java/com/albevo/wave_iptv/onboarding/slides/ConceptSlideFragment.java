/*
 * Builds a static onboarding slide: it inflates the layout and fills four text views from string
 * resources. It then fades the title, description and disclaimer in while sliding them up to their
 * rest positions. The features text gets no initial state, so it is visible at once.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.recaptcha.internal.MiscUtils;
import com.albevo.wavetvplayer.R;

/** Onboarding concept overview slide. */
public class ConceptSlideFragment extends Fragment {
  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_concept_slide, container, false);

    TextView titleText = view.findViewById(R.id.concept_title);
    TextView descriptionText = view.findViewById(R.id.concept_description);
    TextView disclaimerText = view.findViewById(R.id.concept_disclaimer);
    TextView availabilityText = view.findViewById((R.id.concept_features));

    // Set texts from resources
    titleText.setText(R.string.onboarding_concept_title);
    descriptionText.setText(R.string.onboarding_concept_description);
    disclaimerText.setText(R.string.onboarding_concept_disclaimer);
    availabilityText.setText(R.string.onboarding_concept_features);

    // Set initial states
    titleText.setAlpha(0f);
    // The title and description start 30 px below their rest position and the disclaimer 20 px
    // below; each animation brings translationY back to 0 and alpha to 1.
    titleText.setTranslationY(30f);
    descriptionText.setAlpha(0f);
    descriptionText.setTranslationY(30f);
    disclaimerText.setAlpha(0f);
    disclaimerText.setTranslationY(20f);

    // Animate title
    MiscUtils.startDelayed(titleText.animate().alpha(1f).translationY(0f), 400L, 500L);

    // Animate description
    descriptionText.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(700).start();

    // Animate disclaimer
    MiscUtils.startDelayed(disclaimerText.animate().alpha(1f).translationY(0f), 400L, 900L);

    return view;
  }
}
