/*
 * When run, posts a UI task for the program guide fragment's root view to that view's message
 * queue; it does nothing while the fragment has no view.
 */
package app.epg3;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.ProgramGuideFragment;

import app.core.ActionCallback;

public final class ViewPostCallback implements ActionCallback {
    public final ProgramGuideFragment fragment;

    public ViewPostCallback(ProgramGuideFragment programGuideFragment) {
        this.fragment = programGuideFragment;
    }

    @Override
    public final void run() {
        Fragment fragment = this.fragment;
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        view.post(new UiTaskRunnable(fragment, view, 27));
    }
}
