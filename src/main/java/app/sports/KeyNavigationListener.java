/*
 * Key listener whose behaviour is chosen by t. Mode 0 consumes every key-down except Back, and
 * mode 1 consumes every event. Other modes pass up and down D-pad presses from a RecyclerView
 * child to FilmsActivity.getContentNavigation.
 */
package app.sports;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import java.util.List;

import kotlin.text.Regex;

public final class KeyNavigationListener implements View.OnKeyListener {
    public final int t;

    public KeyNavigationListener(int i) { this.t=i; }

    @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean shouldNavigate;
        switch (t) {
            case 0:
                List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                // A null event, a key-up or Back returns false, so those events reach other
                // handlers.
                if (event==null || event.getAction()!=KeyEvent.ACTION_DOWN || keyCode==KeyEvent.KEYCODE_BACK) { shouldNavigate=false; } else { shouldNavigate=true; }
                return shouldNavigate;
            case 1: Regex regex = EpgFragment.REGEX; return true;
            default: if (event.getAction()==KeyEvent.ACTION_DOWN) { Object parent=view.getParent();
                RecyclerView recyclerView = parent instanceof RecyclerView?(RecyclerView)view.getParent():null;
                FilmsActivity activity = view.getContext() instanceof FilmsActivity?(FilmsActivity)view.getContext():null;
                // Left and right keys, views outside a RecyclerView and other hosts return false,
                // so the default focus search handles them.
                if (recyclerView!=null && activity!=null && (keyCode==KeyEvent.KEYCODE_DPAD_UP || keyCode==KeyEvent.KEYCODE_DPAD_DOWN)) {
                    shouldNavigate=activity.getContentNavigation(recyclerView, keyCode); } else { shouldNavigate=false; } return shouldNavigate;
            } return false;
        }
    }
}
