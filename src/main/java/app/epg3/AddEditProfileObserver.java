/*
 * Routes each LiveData value from AddEditProfileActivity to the matching UI change, with kind
 * chosen at construction deciding how onChanged reads and uses the value. One instance is built
 * per observed stream, and each instance writes directly into the activity's public views, adapter
 * and fields. Every branch casts the value to the single type that its stream carries, so
 * registering an instance on the wrong stream fails with a ClassCastException. The last two
 * branches end the screen: one finishes with RESULT_OK, and the other stores the saved id and then
 * launches playlist setup through the activity's result launcher.
 */
package app.epg3;

import android.content.Intent;
import android.widget.Toast;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import androidx.lifecycle.Observer;

import app.adapters.AvatarAdapter;
import app.core.PlaylistUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Observateurs LiveData de {@link AddEditProfileActivity}.
 * switch sur kind : 0 title, 1 initialName, 2 avatars, 3 selectedIndex, 4 nameError, 5 saveError,
 * 6 saveSuccess, autre savedUserId.
 */
public final class AddEditProfileObserver implements Observer {

    /**
     * Fixed for the observer's lifetime: 0 to 6 select the named branches, and any other value
     * falls to the saved-user-id branch.
     */
    public final int kind;
    public final AddEditProfileActivity activity;

    public AddEditProfileObserver(AddEditProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // True means editing an existing profile, which selects the edit title; false
                // selects the create title.
                Boolean isEdit = (Boolean) value;
                activity.titleView.setText(isEdit ? activity.getString(R.string.ui_modifier_le_profil)
                        : activity.getString(R.string.ui_creer_un_profil));
                break;
            }
            case 1: {
                String initialName = (String) value;
                // Only rewrites the field when the text differs, so re-emitting the same name does
                // not reset what the user typed or move the cursor; null is ignored.
                if (initialName != null && !activity.nameInput.getText().toString().equals(initialName)) {
                    activity.nameInput.setText(initialName);
                    activity.nameInput.setSelection(activity.nameInput.length()); // Placer le curseur à la fin
                }
                break;
            }
            case 2: {
                // The adapter's own list is cleared and refilled in place rather than replaced; a
                // null list leaves the current avatars untouched.
                List avatars = (List) value;
                if (avatars != null) {
                    AvatarAdapter adapter = activity.avatarAdapter;
                    ArrayList items = adapter.items;
                    items.clear();
                    items.addAll(avatars);
                    // Réinitialiser la sélection
                    adapter.selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                Integer position = (Integer) value;
                // A null position leaves the current avatar selection unchanged.
                if (position != null) activity.avatarAdapter.selectItem(position);
                break;
            }
            case 4: {
                String error = (String) value;
                activity.nameLayout.setError(error);
                break;
            }
            case 5: {
                String error = (String) value;
                // Null and empty messages are both skipped, so a stream that resets to "" shows no
                // blank toast.
                if (error != null && !error.isEmpty()) {
                    PlaylistUtils.makeWaveToast(activity, error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 6: {
                // The value is ignored; any emission on this stream counts as success and closes
                // the screen.
                activity.clearInputFocus();
                activity.setResult(AddEditProfileActivity.RESULT_OK);
                activity.finish();
                break;
            }
            default: {
                // ID du profil sauvegardé
                Long savedUserId = (Long) value;
                // Null, zero and negative ids are treated as no saved profile, and nothing is
                // launched.
                if (savedUserId == null || savedUserId <= 0) break;
                // The id is kept on the activity before the launch so that it is still there when
                // the launched screen returns.
                activity.pendingUserId = savedUserId;
                // Lancer la configuration de la playlist pour ce profil
                Intent playlistIntent = new Intent(activity, AppIntroActivity.class);
                playlistIntent.putExtra("user_id", savedUserId);
                // These extras tell the setup screen that this is the profile's first playlist and
                // that it should open past the welcome slide.
                playlistIntent.putExtra("is_additional_playlist", false);
                playlistIntent.putExtra("skip_welcome_slide", true);
                activity.resultLauncher.launch(playlistIntent);
                break;
            }
        }
    }
}
