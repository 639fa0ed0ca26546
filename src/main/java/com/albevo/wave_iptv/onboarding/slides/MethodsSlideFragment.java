/*
 * Builds the onboarding slide that presents three connection methods as cards (QR, ID and URL),
 * each with an icon, title and description. Only the QR card is highlighted: it gets raised
 * elevation, a highlight background resolved from the theme, and a visible recommended badge. The
 * title and all three cards then start hidden and offset, and animate into place. The title and QR
 * card rise, the ID card enters from the left and the URL card from the right.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.recaptcha.internal.MiscUtils;
import com.albevo.wavetvplayer.R;

import app.theme2.ThemeHelper;

/** Connection methods slide. */
public class MethodsSlideFragment extends Fragment {
  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_methods_slide, container, false);

    // Header
    TextView titleText = view.findViewById(R.id.methods_title);

    // QR Card
    CardView qrCard = view.findViewById(R.id.method_qr_card);
    ImageView qrIcon = view.findViewById(R.id.qr_icon);
    TextView qrTitle = view.findViewById(R.id.qr_title);
    TextView qrDescription = view.findViewById(R.id.qr_description);
    TextView qrRecommended = view.findViewById(R.id.qr_recommended);

    // ID Card
    CardView idCard = view.findViewById(R.id.method_id_card);
    ImageView idIcon = view.findViewById(R.id.id_icon);
    TextView idTitle = view.findViewById(R.id.id_title);
    TextView idDescription = view.findViewById(R.id.id_description);

    // URL Card
    CardView urlCard = view.findViewById(R.id.method_url_card);
    ImageView urlIcon = view.findViewById(R.id.url_icon);
    TextView urlTitle = view.findViewById(R.id.url_title);
    TextView urlDescription = view.findViewById(R.id.url_description);

    // Set texts
    titleText.setText(R.string.onboarding_methods_title);

    qrIcon.setImageResource(R.drawable.ic_qr_code);
    qrTitle.setText(R.string.onboarding_qr_title);
    qrDescription.setText(R.string.onboarding_qr_description);
    qrRecommended.setText(R.string.onboarding_qr_recommended);

    idIcon.setImageResource(R.drawable.ic_person_outline);
    idTitle.setText(R.string.onboarding_id_title);
    idDescription.setText(R.string.onboarding_id_description);

    urlIcon.setImageResource(R.drawable.ic_link_outline);
    urlTitle.setText(R.string.onboarding_url_title);
    urlDescription.setText(R.string.onboarding_url_description);

    // Highlight QR card (most recommended)
    qrCard.setCardElevation(12f);

    // requireContext throws when the fragment is not attached; onCreateView runs while it is
    // attached, so the call is valid here.
    qrCard.setCardBackgroundColor(
        ThemeHelper.resolveColorResource(R.color.card_background_highlight, requireContext()));
    // Made visible explicitly, so the badge shows even if the layout hides it by default.
    qrRecommended.setVisibility(View.VISIBLE);
    qrRecommended.setBackgroundResource(R.drawable.badge_recommended_background);

    // Set initial states
    titleText.setAlpha(0f);
    titleText.setTranslationY(30f);
    qrCard.setAlpha(0f);
    qrCard.setTranslationY(50f);
    // While rising 50 px, the QR card also grows from 90% to full scale, which sets it apart from
    // the other two cards; they only slide sideways.
    qrCard.setScaleX(0.9f);
    qrCard.setScaleY(0.9f);
    idCard.setAlpha(0f);
    idCard.setTranslationX(-50f);
    urlCard.setAlpha(0f);
    urlCard.setTranslationX(50f);

    // Animate
    MiscUtils.startDelayed(titleText.animate().alpha(1f).translationY(0f), 400L, 200L);
    MiscUtils.startDelayed(
        qrCard
            .animate()
            .alpha(1f)
            .translationY(0f)
            .scaleX(1f)
            .scaleY(1f),
        500L,
        500L);
    // Starts after 800 ms and runs for 400 ms; the ID and URL cards slide in from opposite sides,
    // starting 50 px off.
    idCard.animate().alpha(1f).translationX(0f).setDuration(400).setStartDelay(800).start();
    MiscUtils.startDelayed(urlCard.animate().alpha(1f).translationX(0f), 400L, 1000L);

    return view;
  }
}
