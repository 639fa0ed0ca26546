/*
 * Routes radio-group selection changes to one of five behaviours, chosen by kind, each acting on
 * its own target. The behaviours store the clone screen's EPG choice, switch the add-playlist form
 * between URL and id entry, update the edit-playlist view model's mode and save flags, run a task,
 * or show a custom user-agent field. The target is cast to the type its kind expects, so a kind
 * paired with the wrong target fails with a ClassCastException on the first change.
 */
package app.jalmevan;

import android.view.View;
import android.widget.RadioGroup;

import androidx.lifecycle.LiveData;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;
import com.albevo.wavetvplayer.R;

public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 to 3 have their own cases, and every other value
     * takes the default view-toggle branch, including the 4 set by the fragment constructor.
     */
    public final int kind;
    public final Object target;

    /**
     * Fixes kind at 4, so the target view is shown or hidden by the custom user-agent option.
     */
    public CheckedChangeHandler(PreferencesFragment fragment, View target) {
        this.kind = 4;
        this.target = target;
    }

    public CheckedChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
                case 0: {
                    JalmeVanViewModel viewModel = ((JalmeVanActivity) target).viewModel;
                    // Stored as 1 for copy, 0 for reload and -1 for any other id;
                    // CloneButtonListener later passes true into CloneSettings only when
                    // getEpgChoice() returns 1.
                    int value = -1;
                    if (checkedId == R.id.cloneEpgCopy) value = 1;
                    else if (checkedId == R.id.cloneEpgReload) value = 0;
                    viewModel.savedState.set("epg", value);
                    break;
                }
                case 1: {
                    AddPlaylistActivity activity = (AddPlaylistActivity) target;
                    String type;
                    if (checkedId == R.id.rbM3uUrl) {
                        type = "M3U_URL";
                        activity.findViewById(R.id.IdFields).setVisibility(View.GONE);
                        activity.m3uUrlLayout.setVisibility(View.VISIBLE);
                    } else if (checkedId == R.id.rbId) {
                        type = "id";
                        activity.findViewById(R.id.IdFields).setVisibility(View.VISIBLE);
                        activity.m3uUrlLayout.setVisibility(View.GONE);
                        // Switching to id entry also empties the URL field, so a URL typed earlier
                        // is gone if the user switches back.
                        activity.m3uUrlInput.setText("");
                    } else {
                        // An unknown id publishes an empty type and leaves both field groups as
                        // they were.
                        type = "";
                    }

                    AddPlaylistViewModel viewModel = activity.viewModel;
                    viewModel.sourceTypeLiveData.setValue(type);
                    // Any URL error shown for the previous type is cleared on every switch,
                    // whichever button was checked.
                    viewModel.urlErrorLiveData.setValue(null);
                    break;
                }
                case 2: {
                    EditPlaylistActivity activity = (EditPlaylistActivity) target;
                    EditPlaylistViewModel viewModel = activity.viewModel;
                    androidx.lifecycle.MutableLiveData xtreamFormEnabled = (androidx.lifecycle.MutableLiveData) viewModel.canSave;
                    androidx.lifecycle.MutableLiveData saveEnabled = (androidx.lifecycle.MutableLiveData) viewModel.saveEnabled;
                    androidx.lifecycle.MutableLiveData sourceMode = (androidx.lifecycle.MutableLiveData) viewModel.loginType;

                    // URL mode turns save on and the other flag off, and id mode does the
                    // opposite; any other id changes none of the three values.
                    if (checkedId == R.id.rbM3uUrl) {
                        sourceMode.setValue("M3U");
                        saveEnabled.setValue(Boolean.TRUE);
                        xtreamFormEnabled.setValue(Boolean.FALSE);
                    } else if (checkedId == R.id.rbId) {
                        sourceMode.setValue("id");
                        saveEnabled.setValue(Boolean.FALSE);
                        xtreamFormEnabled.setValue(Boolean.TRUE);
                    }

                    // Focus order is recomputed only while the activity reports no unsaved
                    // changes.
                    if (!activity.hasChanges) {
                        activity.updateFocusOrder();
                    }
                    break;
                }

                case 3: ((TaskRunner) target).run();
                break;

                default: final View content = (View) target;
                // Reads the group's current checked id rather than checkedId; the view is visible
                // only for rbUserAgentCustom and gone for any other option, including a cleared
                // group, which reports -1.
                content.setVisibility(group.getCheckedRadioButtonId() == R.id.rbUserAgentCustom ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
