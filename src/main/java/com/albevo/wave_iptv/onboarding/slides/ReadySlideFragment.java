/*
 * Builds the final onboarding slide, whose one button hands control to the hosting
 * AppIntroActivity; on each resume the button takes focus and an animation runnable is scheduled
 * on it.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.onboarding.listeners.ReadySlideAnimator;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

/**
 * Last slide: the start button pulses once (ReadySlideAnimator 0 then 1) and opens the main
 * interface of the intro.
 */
public class ReadySlideFragment extends Fragment {
  public Button startButton;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ready_slide, container, false);
    startButton = view.findViewById(R.id.btn_validate);
    startButton.setOnClickListener(v -> {
      FragmentActivity activity = getActivity();
      // A null or foreign activity fails this check, so the click then does nothing.
      if (activity instanceof AppIntroActivity) {
        ((AppIntroActivity) activity).openMainInterface();
      }
    });
    return view;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // startButton stays null until onCreateView runs; this skips focus and animation then.
    if (startButton != null) {
      startButton.requestFocus();
      // Runs on the UI thread 600 ms later; every resume schedules another run.
      startButton.postDelayed(new ReadySlideAnimator(this, startButton, 0), 600L);
    }
  }
}
