// Kinds of FilmsActionTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wavetvplayer.R;

/**
 * A step of the films screen run as a Runnable; action picks the step, and only action 5 does
 * anything.
 */
public final class FilmsActionTaskUnbuiltKinds implements Runnable {

    public final int action;
    public final FilmsActivity activity;

    public FilmsActionTaskUnbuiltKinds(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            // Action 5 switches the screen to the "mywave" section. It releases running content,
            // clears the grid, favourites and history modes, hides the list views and shows the
            // container that holds MyWaveFragment.
            case 5:
                FilmsActivity a5 = activity;
                if (a5.clock.isRunning()) {
                    a5.releaseContent();
                }
                a5.myWaveMode = true;
                a5.releaseViewModels();
                a5.isGridMode = false;
                a5.categoryChanged = false;
                a5.selectSection("mywave");
                a5.updateFilterVisibility(false);
                a5.favoritesMode = false;
                // With historyMode cleared, FilmsActionRunnable kinds 4 and 13 no longer reopen
                // the watch history.
                a5.historyMode = false;
                if (a5.emptyView != null) {
                    a5.emptyView.setVisibility(View.GONE);
                }
                if (a5.placeholderView != null) {
                    a5.placeholderView.setVisibility(View.GONE);
                }
                if (a5.contentView2 != null) {
                    a5.contentView2.setVisibility(View.GONE);
                }
                a5.setListEnabled(false);
                if (a5.contentContainer != null) {
                    a5.contentContainer.setVisibility(View.VISIBLE);
                }
                if (a5.contentContainer != null) {
                    FragmentManager fm = a5.getSupportFragmentManager();
                    // The lookup by tag makes a repeated run reuse the existing fragment instead
                    // of adding a second one. A fragment that exists but is not added is put back
                    // with replace. commitNow attaches it before the lines below run.
                    Fragment existing = fm.findFragmentByTag("MyWaveFragment");
                    if (existing == null) {
                        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.my_wave_container, new MyWaveFragment(), "MyWaveFragment");
                        ft.commitNow();
                    } else if (!existing.isAdded()) {
                        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.my_wave_container, existing, "MyWaveFragment");
                        ft.commitNow();
                    }
                }
                View statusContainer = a5.findViewById(R.id.vodMyWaveUpdateStatusContainer);
                TextView statusText = (TextView) a5.findViewById(R.id.vodMyWaveUpdateStatusText);
                // Each status field is replaced only when its view is found; otherwise the earlier
                // reference is kept.
                if (statusContainer != null) {
                    a5.myWaveUpdateStatusContainer = statusContainer;
                }
                if (statusText != null) {
                    a5.countView = statusText;
                }
                if (a5.defaultFocusView != null) {
                    // Pressing right from the default focus view leads into the My Wave section
                    // list.
                    a5.defaultFocusView.setNextFocusRightId(R.id.rvMyWaveSections);
                }
                a5.refreshMyWaveStatus();
                a5.dismissOverlay();
                return;
        }
    }
}
