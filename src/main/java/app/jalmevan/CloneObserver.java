/*
 * Updates the clone activity from three LiveData sources chosen by kind: CloneManager state
 * events, the source user's playlists and an Integer message. State events of kind 2 or 3 lock the
 * screen into the working view, kind 5 shows success, and kind 4 or 6 shows failure. The playlist
 * list fills in unset saved-state defaults and builds the avatar strip and one checkbox per
 * playlist. It then either restores the wizard step or reports an interrupted clone.
 */
package app.jalmevan;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sports.CheckedChangeListener;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wavetvplayer.R;

import app.callbacks2.ForwardingCallback;

import java.util.List;

import app.core.ProfileAvatars;
import app.adapters.AvatarAdapter;

public final class CloneObserver implements Observer {
    /**
     * 0 observes the playlist list, 1 an Integer message id, and any other value CloneEvent state.
     */
    public final int kind;
    public final JalmeVanActivity activity;

    public CloneObserver(JalmeVanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
                    default: {
                        CloneEvent event = (CloneEvent) obj;
                        int kind = event.kind;
                        if (kind == 2 || kind == 3) {
                            int messageRes = event.messageRes;
                            // Read from CloneManager.tracker on each event, so a cancel request
                            // already made turns this event into the cancelling display.
                            boolean cancelling = CloneManager.tracker.isCancelled();
                            // Reset because CloneButtonListener closes the activity when finished
                            // is set.
                            activity.finished = false;
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(activity.nameInput.getWindowToken(), 0);
                            }
                            // Keeps the screen awake while the clone runs, and the working view
                            // replaces the step pages.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            activity.stepPages.setVisibility(View.GONE);
                            activity.findViewById(R.id.cloneWorking).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.cloneSpinner).setVisibility(View.VISIBLE);
                            ((TextView) activity.findViewById(R.id.cloneTitle)).setText(R.string.clone_running);
                            ((TextView) activity.findViewById(R.id.cloneStep)).setText(R.string.clone_wait);
                            activity.statusText.setText(cancelling ? R.string.clone_cancelling : messageRes);
                            activity.errorText.setText("");
                            // The next button becomes the cancel button and is disabled once
                            // cancelling, so a second cancel cannot be asked for; back stays
                            // disabled throughout.
                            activity.nextButton.setText(R.string.btn_annuler);
                            activity.nextButton.setEnabled(!cancelling);
                            activity.backButton.setEnabled(false);
                            Dialog dialog = activity.dialog;
                            // Leave focus alone while a dialog is on screen
                            if (dialog == null || !dialog.isShowing()) {
                                // While cancelling, focus goes to the working area, because the
                                // disabled next button cannot hold it.
                                if (cancelling) {
                                    activity.findViewById(R.id.cloneWorking).requestFocus();
                                } else {
                                    activity.nextButton.requestFocus();
                                }
                            }
                        } else if (kind == 5) {
                            activity.showDone(event.messageRes, true);
                        } else if (kind == 6 || kind == 4) {
                            activity.showDone(event.messageRes, false);
                        }
                    }
                    break;
                    case 0: {
                        List<PlaylistEntity> list = (List<PlaylistEntity>) obj;
                        activity.playlists = list;
                        JalmeVanViewModel viewModel = activity.viewModel;
                        UserEntity source = viewModel.sourceUser;
                        if (source != null) {
                            // Defaults are written only for keys the saved state lacks, so the
                            // user's choices survive later emissions of the list; the default name
                            // uses the source's name, or an empty string when it is null.
                            if (!viewModel.savedState.contains("name")) {
                                viewModel.savedState.set("name", viewModel.getApplication().getString(R.string.clone_default_name, source.name != null ? source.name : ""));
                            }
                            if (!viewModel.savedState.contains("avatar")) {
                                viewModel.savedState.set("avatar", source.avatar);
                            }
                            // With no stored selection, every playlist starts ticked.
                            if (!viewModel.savedState.contains("playlists")) {
                                for (PlaylistEntity item : list) {
                                    viewModel.setPlaylistSelected(item.playlistId, true);
                                }
                            }
                        }
                        activity.nameInput.setText(viewModel.getName());
                        RecyclerView avatars = activity.findViewById(R.id.cloneAvatars);
                        AvatarAdapter adapter = new AvatarAdapter(ProfileAvatars.avatarIds, new ForwardingCallback(activity, 4));
                        avatars.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        avatars.setAdapter(adapter);
                        String avatar = (String) viewModel.savedState.get("avatar");
                        // getIdentifier returns 0 for an unknown name, so a missing or unknown
                        // avatar falls back to profil55, and the saved value is rewritten to the
                        // entry name actually shown.
                        int avatarId = avatar != null ? activity.getResources().getIdentifier(avatar, "drawable", activity.getPackageName()) : 0;
                        if (avatarId == 0) avatarId = R.drawable.profil55;
                        viewModel.savedState.set("avatar", activity.getResources().getResourceEntryName(avatarId));
                        adapter.selectItem(avatarId);
                        // indexOf gives -1 when the id is not in avatarIds, and max turns that
                        // into position 0.
                        avatars.scrollToPosition(Math.max(0, ProfileAvatars.avatarIds.indexOf(avatarId)));
                        LinearLayout choices = activity.findViewById(R.id.clonePlaylistChoices);
                        // Cleared first so that each emission rebuilds the list instead of adding
                        // duplicate boxes.
                        choices.removeAllViews();
                        for (PlaylistEntity item : list) {
                            CheckBox box = (CheckBox) activity.getLayoutInflater().inflate(R.layout.item_profile_clone_choice, choices, false);
                            // Each inflated box gets a fresh id, because all of them come from the
                            // same layout.
                            box.setId(View.generateViewId());
                            box.setText(item.name != null ? item.name : activity.getString(R.string.clone_playlists));
                            box.setChecked(viewModel.getSelectedPlaylists().contains(item.playlistId));
                            box.setOnCheckedChangeListener(new CheckedChangeListener(activity, item, 1));
                            choices.addView(box);
                        }
                        // A clone marked started while the manager is idle and still holds its
                        // initial kind 1 state is reported as interrupted. If the clone was never
                        // started, the saved step is shown; in every other case the state observer
                        // draws the screen.
                        if (viewModel.getFlag("started", false) && !CloneManager.running.get() && ((CloneEvent) CloneManager.state.getValue()).kind == 1) {
                            activity.showDone(R.string.clone_interrupted, false);
                        } else if (!viewModel.getFlag("started", false)) {
                            activity.showStep(false);
                        }
                    }
                    break;
                    case 1: {
                        Integer msg = (Integer) obj;
                        // Null and 0 are ignored; any other value is a string resource shown as a
                        // failed result.
                        if (msg != null && msg != 0) activity.showDone(msg, false);
                    }
                    break;
        }
    }
}
