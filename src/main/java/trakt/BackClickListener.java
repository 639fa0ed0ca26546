/*
 * Handles a back button in a paged Trakt tutorial. A click moves the ViewFlipper one child back
 * and then asks TraktSettingsFragment.Companion.updateTutorialPage to refresh the text, the two
 * buttons and the layout for the new page, using the stored page count. The flipper itself holds
 * the current page, so this listener keeps no state of its own between clicks.
 */
package trakt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment;

public final class BackClickListener implements View.OnClickListener {
    public final Button firstButton;
    public final Button secondButton;
    public final LinearLayout layout;
    public final ViewFlipper viewFlipper;
    public final TextView textView;
    public final TraktSettingsFragment fragment;
    public final int pageCount;

    public BackClickListener(ViewFlipper viewFlipper, TextView textView, TraktSettingsFragment fragment, int pageCount, Button firstButton, Button secondButton, LinearLayout layout) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.layout = layout;
        this.viewFlipper = viewFlipper;
        this.textView = textView;
        this.fragment = fragment;
        this.pageCount = pageCount;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ViewFlipper viewFlipper = this.viewFlipper;
        // On the first child (index 0) the click does nothing, so the index never goes below zero
        // and the page UI is not refreshed.
        if (viewFlipper.getDisplayedChild() > 0) {
            viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - 1);
            // Runs only after the child index changes, so the refresh sees the new page; clicking
            // while on child 2 shows child 1 and then updates the controls for child 1.
            TraktSettingsFragment.Companion.updateTutorialPage(viewFlipper, this.textView, this.fragment, this.pageCount, this.firstButton, this.secondButton, this.layout);
        }
    }
}
