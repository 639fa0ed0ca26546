/*
 * Click handler for the EPG channel assignment list fragment, with the action chosen by the id
 * given at construction. The cases switch to the catalog screen, focus a clicked view, toggle the
 * unassigned-only filter, open the advanced EPG sources screen for a result, or push a group
 * auto-assignment fragment. Several cases save the fragment state before the host activity changes
 * screens.
 */
package app.epg3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;

public final class EpgListClickListener implements View.OnClickListener {
    public final int id;
    public final EpgChannelAssignmentListFragment fragment;

    public EpgListClickListener(EpgChannelAssignmentListFragment epgChannelAssignmentListFragment, int i) {
        this.id = i;
        this.fragment = epgChannelAssignmentListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment groupFragment;
        switch (this.id) {
            case 0:
                EpgChannelAssignmentListFragment fragment = this.fragment;
                // The state is saved before asking the host activity to show the catalog. With no
                // host, only the save happens.
                fragment.saveState();
                EpgChannelAssignmentActivity activity = fragment.getHostActivity();
                if (activity != null) {
                    activity.showCatalogFragment();
                    return;
                }
                return;
            case 1:
                // Focus is requested only when missing, then the fragment handles the focused
                // view.
                if (!view.isFocused()) {
                    view.requestFocus();
                }
                this.fragment.focusView(view);
                return;
            case 2:
                EpgChannelAssignmentListFragment fragment2 = this.fragment;
                fragment2.onlyUnassigned = !fragment2.onlyUnassigned;
                fragment2.updateUnassignedFilter();
                // After the filter changes, cancelSearchOrApply runs, and then the state is saved
                // so the new flag persists.
                fragment2.cancelSearchOrApply();
                fragment2.saveState();
                return;
            case 3:
                EpgChannelAssignmentListFragment fragment3 = this.fragment;
                // Both the user id and the playlist id must be positive. Otherwise the click does
                // nothing.
                if (fragment3.userId > 0 && fragment3.playlistId > 0) {
                    Intent intent = new Intent(fragment3.requireContext(), EpgSourcesAdvancedActivity.class);
                    intent.putExtra("extra_user_id", fragment3.userId);
                    intent.putExtra("extra_playlist_id", fragment3.playlistId);
                    intent.putExtra("extra_legacy_epg_url", fragment3.legacyEpgUrl);
                    intent.putExtra("extra_assignment_flow", true);
                    // Request code 3002 tells this launch apart in the fragment's result callback.
                    fragment3.startActivityForResult(intent, 3002);
                    return;
                }
                return;
            default:
                EpgChannelAssignmentListFragment fragment4 = this.fragment;
                // A null selected group becomes 0. The same value goes into the arguments and the
                // back stack name.
                long groupId = fragment4.selectedGroupId == null ? 0 : fragment4.selectedGroupId;
                EpgChannelAssignmentActivity activity2 = fragment4.getHostActivity();
                if (activity2 != null) {
                    String groupName = fragment4.getSelectedGroupTitle();
                    // The user and playlist ids come from the host activity, not from this
                    // fragment.
                    long userId = activity2.userId;
                    long playlistId = activity2.playlistId;
                    groupFragment = new EpgChannelAssignmentGroupAutoFragment();
                    Bundle args = new Bundle();
                    args.putLong("arg_user_id", userId);
                    args.putLong("arg_playlist_id", playlistId);
                    args.putLong("arg_group_id", groupId);
                    args.putString("arg_group_name", groupName);
                    groupFragment.setArguments(args);
                    FragmentManager fm = activity2.getSupportFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    // The animations are, in order: enter and exit for the forward move, then pop
                    // enter and pop exit for going back.
                    tx.setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
                    tx.replace(R.id.fragmentChannelAssignmentContainer, groupFragment, "epg_assignment_group_auto");
                    // The back stack name ends with the group id, for example
                    // "epg_assignment_group_auto_0" when no group is selected.
                    tx.addToBackStack("epg_assignment_group_auto_" + groupId);
                    // commitAllowingStateLoss does not throw if the activity state is already
                    // saved. The transaction can then be lost on restore.
                    tx.commitAllowingStateLoss();
                    return;
                }
                return;
        }
    }
}
