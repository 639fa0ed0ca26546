// Kinds of ActionQueueHolder that nothing in this tree builds and that cannot compile here (kind 1, SportsPreviewController's key handling, is built nowhere and reads SportsPreviewController.onRetry, which it has under no name; kind 19's recovered body reads LongPressScroller.delegate, which it has under no name); set apart as they are, out of the build.
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.SportsEventMatchGroup;
import app.sports.SportsPreviewController;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wavetvplayer.R;

public final class ActionQueueHolderUnbuiltKinds implements View.OnKeyListener {
    public final int type;
    public final Object target;

    public ActionQueueHolderUnbuiltKinds(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 1: {
                SportsPreviewController controller = (SportsPreviewController) target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                switch (keyCode) {
                    // Left and up are swallowed so focus cannot leave the preview in those
                    // directions.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        SportsEventMatchGroup state = controller.state;
                        // Right is consumed only when a state exists and the retry callback
                        // returns true. A null state lets the key pass.
                        return state != null && ((Boolean) controller.onRetry.invoke(state)).booleanValue();
                    }
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        controller.requestQualityFocus();
                        return true;
                    default:
                        return false;
                }
            }
            // Kind 19 is built (ChannelVisibilityListFragment); its recovered body, word for word: the key-down
            // hand-off to focusHelper.delegate needs a LongPressScroller version with a delegate.
            case 19: {
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) target;
                // When a row is focused, the fragment handles the key for that row.
                if (fragment.focusedIndex != RecyclerView.NO_POSITION) {
                    return fragment.handleKeyEvent(fragment.focusedIndex, event);
                }
                // With no focused row, keyHelper gets the first chance using NO_POSITION.
                if (fragment.keyHelper.onKeyEvent(RecyclerView.NO_POSITION, event)) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_BACK) {
                        // Any key-down other than left or back is left to the delegate.
                        return fragment.focusHelper.delegate.consumeKey();
                    }
                    // Left and back both clear the selection. Only left moves focus to the tabs
                    // and resets the help text. Back still returns false and propagates.
                    fragment.focusHelper.resetState();
                    fragment.keyHelper.reset();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        ChannelVisibilityManagementFragment mgmtFragment = fragment.managementFragment;
                        if (mgmtFragment != null) {
                            View view = mgmtFragment.tabsRecycler;
                            if (view != null) {
                                view.requestFocus();
                            }
                            mgmtFragment.setHelpText(R.string.help_channel_visibility_default);
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }
}
