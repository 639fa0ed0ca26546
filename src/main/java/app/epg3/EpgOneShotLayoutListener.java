/*
 * Runs one piece of EPG fragment layout work after the next layout pass, removing itself before
 * acting so that it fires only once. Mode 0 makes the target view visible, but only when no
 * overlay is showing, the fragment reports it is ready and it allows that view. Mode 1 recomputes
 * the anchor view's margin through the fragment.
 */
package app.epg3;

import android.view.View;

import app.playback.OverlayHolder;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgOneShotLayoutListener implements View.OnLayoutChangeListener
{
    private final EpgFragment fragment;

    private final View view;

    private final int mode;

    public EpgOneShotLayoutListener(int mode, View view, EpgFragment fragment) { this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }

    public final void onLayoutChange(View view, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17)
    {

        switch (this.mode)
        {
            case 0:
            {

                EpgFragment fragment = this.fragment;
                View target = this.view;
                // This removes from the view that fired, which is the callback parameter, not the
                // stored one. It happens first, so later layouts cannot run this again.
                view.removeOnLayoutChangeListener(this);
                OverlayHolder holder = fragment.overlayHolder;
                // A missing holder counts as no visible overlay.
                boolean overlayVisible = holder != null && holder.visible;
                if (!overlayVisible && fragment.isUiReady() && fragment.canShow(target)) {
                    target.setVisibility(View.VISIBLE);
                }

                return;

            }

            case 1:
            {

                EpgFragment fragment = this.fragment;
                View tvAnchor = this.view;
                view.removeOnLayoutChangeListener(this);
                Regex regex = EpgFragment.LABEL_REGEX;
                fragment.updateAnchorMargin(tvAnchor);

                return;

            }

            // Does nothing for modes other than 0 and 1.
            default:
            {
            }

        }
    }
}
