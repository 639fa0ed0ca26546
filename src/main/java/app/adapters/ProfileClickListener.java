/*
 * Handles clicks on a profile card. It reads the holder's adapter position at click time, looks up
 * that profile in the adapter's profiles list and passes it to the activity's
 * ensureProfileUnlocked along with a ProfileMenuAction. ProfileViewHolder creates these listeners
 * with code 0 for the clone icon, 1 for the avatar, 2 for edit and 3 for delete on a profile card,
 * and with code 4 for the avatar of the add card, which reaches the default branch. Nothing
 * happens when the adapter has no activity.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.ProfileMenuAction;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

/**
 * One listener for every profile-card control, where the action code picks the behaviour. Codes 0
 * to 3 map to ProfileMenuAction codes 1, 3, 2 and 0, and any other code opens
 * AddEditProfileActivity.
 */
public final class ProfileClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; it selects the switch branch on every click.
     */
    public final int action;
    public final ProfileViewHolder holder;

    public ProfileClickListener(ProfileViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ProfileViewHolder holder = this.holder;
                // The position is resolved at click time rather than at bind time, so a card that
                // has moved since binding still maps to its current profile. NO_POSITION, or an
                // index past the end of the list, drops the click.
                int position = holder.getBindingAdapterPosition();
                ProfileSelectAdapter adapter = holder.adapter;
                ProfileSelectionActivity activity = adapter.activity;
                ArrayList profiles = adapter.profiles;
                if (activity != null && position != RecyclerView.NO_POSITION && position < profiles.size()) {
                    UserEntity profile = (UserEntity) profiles.get(position);
                    // showCloneWarningIfBusy is called only when the view model is not cancelled,
                    // and a true result from it drops the click; only this branch makes these two
                    // checks.
                    if (!activity.viewModel.isCancelled() && !activity.showCloneWarningIfBusy()) {
                        activity.ensureProfileUnlocked(profile, new ProfileMenuAction(activity, profile, 1));
                    }
                }
                return;
            case 1:
                ProfileViewHolder holder2 = this.holder;
                int position2 = holder2.getAdapterPosition();
                ProfileSelectAdapter adapter2 = holder2.adapter;
                ProfileSelectionActivity activity2 = adapter2.activity;
                ArrayList profiles2 = adapter2.profiles;
                if (activity2 != null) {
                    // The position is read a second time here, and this second value is the one
                    // that is checked and used.
                    int position3 = holder2.getAdapterPosition();
                    if (position3 != RecyclerView.NO_POSITION && position3 < profiles2.size()) {
                        UserEntity profile2 = (UserEntity) profiles2.get(position3);
                        activity2.ensureProfileUnlocked(profile2, new ProfileMenuAction(activity2, profile2, 3));
                    }
                }
                return;
            case 2:
                ProfileViewHolder holder3 = this.holder;
                int position4 = holder3.getAdapterPosition();
                ProfileSelectAdapter adapter3 = holder3.adapter;
                ProfileSelectionActivity activity3 = adapter3.activity;
                ArrayList profiles3 = adapter3.profiles;
                if (activity3 != null) {
                    int position5 = holder3.getAdapterPosition();
                    if (position5 != RecyclerView.NO_POSITION && position5 < profiles3.size()) {
                        UserEntity profile3 = (UserEntity) profiles3.get(position5);
                        activity3.ensureProfileUnlocked(profile3, new ProfileMenuAction(activity3, profile3, 2));
                    }
                }
                return;
            case 3:
                ProfileViewHolder holder4 = this.holder;
                int position6 = holder4.getAdapterPosition();
                ProfileSelectAdapter adapter4 = holder4.adapter;
                ProfileSelectionActivity activity4 = adapter4.activity;
                ArrayList profiles4 = adapter4.profiles;
                if (activity4 != null) {
                    int position7 = holder4.getAdapterPosition();
                    if (position7 != RecyclerView.NO_POSITION && position7 < profiles4.size()) {
                        UserEntity profile4 = (UserEntity) profiles4.get(position7);
                        activity4.ensureProfileUnlocked(profile4, new ProfileMenuAction(activity4, profile4, 0));
                    }
                }
                return;
            default:
                ProfileViewHolder holder5 = this.holder;
                holder5.getAdapterPosition();
                ProfileSelectionActivity activity5 = holder5.adapter.activity;
                if (activity5 != null) {
                    // This branch needs no position, because it opens AddEditProfileActivity
                    // through the activity's resultLauncher without passing a profile.
                    activity5.resultLauncher.launch(new Intent(activity5, AddEditProfileActivity.class));
                    return;
                }
                return;
        }
    }
}
