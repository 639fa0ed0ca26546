package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dispatch2.SwitchRunnable;
import com.albevo.wavetvplayer.R;

/**
 * First slide of the onboarding: the app's name and logo, with the place where the intro puts the
 * remote activation footer (welcome_remote_activation_footer_host). Once shown, the pager's Next
 * button takes focus (SwitchRunnable 2).
 */
public class WelcomeSlideFragment extends Fragment {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_slide, container, false);
    view.setAlpha(0f);
    view.animate().alpha(1f).setDuration(400L).setStartDelay(200L).start();
    return view;
  }

  @Override
  public final void onResume() {
    super.onResume();
    View view = getView();
    if (view != null) {
      view.post(new SwitchRunnable(this, 2));
    }
  }
}
