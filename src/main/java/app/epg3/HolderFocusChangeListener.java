package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.SettingsActivity;

import app.adapters.AvatarViewHolder;
import app.adapters.ProfileViewHolder;
import app.diagnostics2.ReportItemViewHolder;
import app.privavia.SettingsPanelViewHolder;

/** General-purpose focus listener for multiple ViewHolder types — selects text views and scales cards on focus. */
public final class HolderFocusChangeListener implements View.OnFocusChangeListener {

    /**
     * Chooses both the branch and the type target is cast to; a mode that does not match target
     * fails with ClassCastException on the first focus change.
     */
    public final int mode;
    public final Object target;

    public HolderFocusChangeListener(Object vh, int mode) {
        this.mode = mode;
        this.target = vh;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {

            // GroupListViewHolder: selected text label
            case 0 -> {
                GroupListViewHolder self = (GroupListViewHolder) target;
                self.nameView.setSelected(hasFocus);
            }
            // MyWaveFragment: deferred handling of the focused view
            case 1 -> {
                MyWaveFragment activity = (MyWaveFragment) target;
                if (hasFocus) {
                    View focused = v;
                    // Posted, so the focused view is handled after the current focus change has
                    // finished, and only when focus is gained.
                    focused.post(new DeferredFocusRunnable(activity, focused,
                            1));
                }
            }

            // RelatedEpisodeViewHolder: focused text label + scaler
            case 2 -> {
                RelatedEpisodeViewHolder self = (RelatedEpisodeViewHolder) target;
                self.titleLabel.setSelected(hasFocus);
                self.focusScaler.updateFocus(hasFocus, true);
            }
            // ChannelRowHolder: hovered + selected text label
            case 3 -> {
                ChannelRowHolder self = (ChannelRowHolder) target;
                self.hovered = hasFocus;
                // The label is selected only when the row is not selected and is either focused or
                // dimmed.
                self.channelName.setSelected(!self.selected
                        && (hasFocus || self.dimmed));
                // Called after hovered is updated so the background reflects the new focus state.
                self.updateBackground();
            }
            // RelatedItemViewHolder: poster scaler
            case 4 -> {
                RelatedItemViewHolder self = (RelatedItemViewHolder) target;
                self.posterAnimator.updateFocus(hasFocus, true);
            }
            // SettingsActivity: focus fallback on focus gain
            case 5 -> {
                SettingsActivity activity = (SettingsActivity) target;
                if (hasFocus) {
                    activity.restoreFocusFallback();
                }
            }
            // SectionViewHolder: selected text label
            case 6 -> {
                SectionViewHolder self = (SectionViewHolder) target;
                self.nameView.setSelected(hasFocus);
            }
            // MaterialButton: reapply font and refresh state
            case 7 -> {
                // kinds nothing builds (HolderFocusChangeListenerUnbuiltKinds)
            }
            // AvatarViewHolder: selected text label
            case 8 -> {
                AvatarViewHolder self = (AvatarViewHolder) target;
                self.view.setSelected(hasFocus);
            }
            // ProfileViewHolder: activated halo
            case 9 -> {
                ProfileViewHolder self = (ProfileViewHolder) target;
                self.avatarHalo.setActivated(hasFocus);
            }
            // ReportItemViewHolder: poster scaler
            case 10 -> {
                ReportItemViewHolder self = (ReportItemViewHolder) target;
                self.posterFocus.updateFocus(hasFocus, true);
            }
            // ValueController: refresh selected value
            case 11 -> {
                // kinds nothing builds (HolderFocusChangeListenerUnbuiltKinds)
            }
            // CacheState: focus tracking + cancel pending on blur
            case 12 -> {
                // kinds nothing builds (HolderFocusChangeListenerUnbuiltKinds)
            }
            // SettingsPanelViewHolder: focus pulse
            default -> {
                SettingsPanelViewHolder self = (SettingsPanelViewHolder) target;
                self.animator.updateFocus(hasFocus, true);
            }
        }
    }
}
