/*
 * Handles checked changes for three kinds of switch, chosen by kind; owner, view and extra are
 * Object slots cast to different types per kind. Kind 0 toggles a search filter and refreshes its
 * row in the adapter. Kind 1 forwards a timeshift toggle to the preferences fragment. Any other
 * kind stores a flag for premium users and, for everyone else, shows an error and passes the
 * switch to SwitchUncheckRunnable.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.content.SearchFilter;
import app.core.PlayerSettings;
import app.core.AppUtils;
import app.sync.SyncImporter;
import app.ui2.MultiTypeAdapter;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final Object view;
    public final Object extra;

    public SwitchCheckListener(final Object owner, final Object view, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, final boolean isChecked) {
        switch (this.kind) {
            case 0: {
                MultiTypeAdapter adapter = (MultiTypeAdapter)this.owner;
                SearchFilter filter = (SearchFilter)this.view;
                SourceViewHolder holder = (SourceViewHolder)this.extra;
                filter.active = isChecked;
                // getAdapterPosition gives -1 when the holder has no current adapter position, and
                // the notify call is skipped in that case; the filter's active flag is still
                // updated first.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != -1) {
                    adapter.notifyItemChanged(adapterPosition);
                }
                return;
            }
            case 1: {
                PreferencesFragment fragment = (PreferencesFragment)this.owner;
                View row = (View)this.view;
                SwitchCompat toggle = (SwitchCompat)this.extra;
                // While the fragment's running flag is true, the change is ignored and nothing is
                // forwarded.
                if (!fragment.running) {
                    fragment.onLocalTimeshiftToggled(row, toggle, isChecked);
                }
                return;
            }
            default: {
                PreferencesFragment fragment = (PreferencesFragment)this.owner;
                SwitchCompat toggle = (SwitchCompat)this.view;
                PlayerSettings state = (PlayerSettings)this.extra;
                if (!fragment.running) {
                    // Premium users have the choice saved as flag 2 through the importer in
                    // state.tertiary, with premium status read from the context in
                    // state.secondary. Others get the feature's error message, and the toggle goes
                    // to SwitchUncheckRunnable through runGuarded.
                    if (!fragment.isPremiumActive()) {
                        fragment.showErrorMessage(fragment.getString(R.string.priteto_skip_feature_name));
                        fragment.runGuarded(new SwitchUncheckRunnable(toggle, 1));
                    } else {
                        ((SyncImporter)state.tertiary).saveFlags(2, isChecked, AppUtils.isPremiumStatusSafe((Context)state.secondary));
                    }
                }
                return;
            }
        }
    }

}
