/*
 * Shows the credential-entry onboarding slide, with server URL, username and password fields and
 * back and validate buttons. onAttach creates the LatencyCache before any view exists.
 * onCreateView inflates the layout, binds the public view fields and starts staggered entrance
 * animations in initializeViews. Only after that does it wire the button click listeners, which
 * need those fields to be set. onViewCreated then applies the slide-in offsets again to whichever
 * views it finds, and key, focus and click handling go to listener objects that receive this
 * fragment.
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

import com.google.android.recaptcha.internal.MiscUtils;
import com.albevo.wavetvplayer.R;

import app.dispatch.FocusChangeListener;

import app.sports.OptionClickListener;

import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;

/** Credential-based connection slide with staggered animations. */
public class IdConnectionFragment extends Fragment {
  /**
   * Created in onAttach, which the fragment lifecycle runs before onCreateView, so it exists
   * before any view or listener is built.
   */
  public LatencyCache connectionPresenter;
  /**
   * These view fields stay null until initializeViews assigns them during onCreateView; they are
   * public, so listener objects given this fragment have access to them.
   */
  public EditText serverUrlEdit;
  public EditText usernameEdit;
  public EditText passwordEdit;
  public Button backButton;
  public Button validateButton;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    connectionPresenter = new LatencyCache(context);
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_id_connection, container, false);

    // Método para inicializar vistas simplificado
    initializeViews(view);
    // Must follow initializeViews, because setupInteractions dereferences backButton and
    // validateButton, which would still be null before that call.
    setupInteractions();

    return view;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The header views are looked up again by id because only the form fields and buttons are kept
    // in fields.
    View presentationImage = view.findViewById(R.id.xtream_presentation_image);
    View presentationTitle = view.findViewById(R.id.xtream_presentation_title);
    View presentationDescription = view.findViewById(R.id.xtream_presentation_description);

    // Establecer estados iniciales simplificados

    // Set initial states for element groups
    if (presentationImage != null) presentationImage.setTranslationX(-50f);
    // The null checks skip any view the layout lacks. The offsets match the animation start
    // values: the header comes from the left, the fields from 50 px right and the buttons from 30
    // px below.
    if (presentationTitle != null) presentationTitle.setTranslationX(-30f);
    if (presentationDescription != null) presentationDescription.setTranslationX(-30f);
    if (serverUrlEdit != null) serverUrlEdit.setTranslationX(50f);
    if (usernameEdit != null) usernameEdit.setTranslationX(50f);
    if (passwordEdit != null) passwordEdit.setTranslationX(50f);
    if (backButton != null) backButton.setTranslationY(30f);
    if (validateButton != null) validateButton.setTranslationY(30f);
  }

  // Method to initialize view components
  private void initializeViews(View view) {
    // Referencias a elementos de UI por su ID real
    ImageView presentationImage = view.findViewById(R.id.xtream_presentation_image);
    TextView presentationTitle = view.findViewById(R.id.xtream_presentation_title);
    TextView presentationDescription = view.findViewById(R.id.xtream_presentation_description);
    serverUrlEdit = view.findViewById(R.id.server_url_edittext);
    usernameEdit = view.findViewById(R.id.username_edittext);
    passwordEdit = view.findViewById(R.id.password_edittext);
    backButton = view.findViewById(R.id.btn_back);
    validateButton = view.findViewById(R.id.btn_validate);

    // Set default values
    presentationImage.setImageResource(R.drawable.ic_person_outline);
    // Text, hints and the icon are set in code from resources, which overrides whatever the layout
    // declares.
    presentationTitle.setText(R.string.xtream_presentation_title);
    presentationDescription.setText(R.string.xtream_presentation_description);
    serverUrlEdit.setHint(R.string.server_url_hint);
    usernameEdit.setHint(R.string.username_hint);
    passwordEdit.setHint(R.string.password_hint);
    backButton.setText(R.string.back_button);
    validateButton.setText(R.string.validate_button);

    // Set up listeners
    passwordEdit.setOnKeyListener(new ActionQueueHolder(this, 8));
    serverUrlEdit.setOnFocusChangeListener(new FocusChangeListener(this, 12));
    // Gives the server URL field the initial focus, so keyboard or remote input starts there.
    serverUrlEdit.requestFocus();

    // The local header views are passed in explicitly because they are not stored in fields.
    applyStaggeredAnimations(
        presentationImage,
        presentationTitle,
        presentationDescription,
        serverUrlEdit,
        usernameEdit,
        passwordEdit,
        backButton,
        validateButton);
  }

  /** Applies visually pleasing staggered animations to all elements */
  private void applyStaggeredAnimations(
      ImageView presentationImage,
      TextView presentationTitle,
      TextView presentationDescription,
      EditText serverUrlEdit,
      EditText usernameEdit,
      EditText passwordEdit,
      Button backButton,
      Button validateButton) {

    // Animar imagen
    presentationImage.setAlpha(0f);
    // The image starts fully transparent and 50 px to the left and animates to alpha 1 at its rest
    // position; the title and description follow the same pattern with a 30 px offset.
    presentationImage.setTranslationX(-50f);
    MiscUtils.startDelayed(presentationImage.animate().alpha(1f).translationX(0f), 500L, 200L);

    // Animar título
    presentationTitle.setAlpha(0f);
    presentationTitle.setTranslationX(-30f);
    MiscUtils.startDelayed(presentationTitle.animate().alpha(1f).translationX(0f), 400L, 400L);

    // Animar descripción
    presentationDescription.setAlpha(0f);
    presentationDescription.setTranslationX(-30f);
    MiscUtils.startDelayed(presentationDescription.animate().alpha(1f).translationX(0f), 400L, 600L);

    // Animate form fields with staggered delays
    animateFieldIn(serverUrlEdit, 800);
    // The fields get delays of 800, 1000 and 1200 and the buttons 1400 and 1600, each 200 larger
    // than the one before, so the items start in that order.
    animateFieldIn(usernameEdit, 1000);
    animateFieldIn(passwordEdit, 1200);

    // Animar botones con delays progresivos
    animateButtonIn(backButton, 1400);
    animateButtonIn(validateButton, 1600);
  }

  // Method to set up interactions
  private void setupInteractions() {
    backButton.setOnClickListener(new OptionClickListener(this, 2));
    validateButton.setOnClickListener(new TargetClickDispatcher(this, 8));
  }

  // Método para animar campos del formulario
  public static void animateFieldIn(EditText view, long delay) {
    // Works on any EditText. It resets alpha to 0 and shifts the field 50 px right before
    // animating it back, so calling it on a field that is already visible makes the field vanish
    // and slide in again.
    view.setAlpha(0f);
    view.setTranslationX(50f);
    MiscUtils.startDelayed(view.animate().alpha(1f).translationX(0f), 400L, delay);
  }

  // Método para animar botones
  public static void animateButtonIn(Button button, long delay) {
    // Same pattern as animateFieldIn, but vertical: the button starts 30 px lower.
    button.setAlpha(0f);
    button.setTranslationY(30f);
    MiscUtils.startDelayed(button.animate().alpha(1f).translationY(0f), 400L, delay);
  }
}
