/*
 * Continues a playlist import, chosen by mode. Mode 0 names the playlist entity and opens the
 * owner's rename dialog. With no entity, it has the owner finish after a delay. Any other mode
 * builds a non-cancelable first-profile dialog with an avatar list and a name field prefilled with
 * a default label. It stores the selected avatar and its adapter on the activity, and leaves
 * saving to the confirm button's listener, which receives the import state.
 */
package app.epg3;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AvatarAdapter;
import app.core.ProfileAvatars;
import ui.DialogUtils;
import app.util.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Continues playlist loading on the UI thread: either names and finishes the playlist, or shows
 * the first profile setup dialog.
 */
public final class PlaylistSetupTask implements Runnable {
    public final int mode;
    public final M3uPlaylistImportTask owner;
    public final PlaylistEntity playlist;
    /**
     * Passed boxed to showRenameDialog. It is unboxed when there is no entity and when the profile
     * dialog is built.
     */
    public final Boolean defaultFlag;
    public final boolean refresh;

    public PlaylistSetupTask(M3uPlaylistImportTask owner, PlaylistEntity playlist, Boolean defaultFlag, boolean refresh, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.playlist = playlist;
        this.defaultFlag = defaultFlag;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                M3uPlaylistImportTask playlistLoadTask2 = this.owner;
                PlaylistEntity playlistEntity = this.playlist;
                Boolean bool = this.defaultFlag;
                boolean z = this.refresh;
                if (playlistEntity != null) {
                    String playlistName = playlistLoadTask2.playlistName;
                    // A missing name, or one starting with "Playlist", is replaced by "Playlist "
                    // plus the id, so id 7 gives "Playlist 7". Any other name is kept.
                    if (playlistName == null || playlistName.startsWith("Playlist")) {
                        playlistEntity.setName("Playlist " + playlistEntity.getPlaylistId());
                    } else {
                        playlistEntity.setName(playlistName);
                    }
                    // The owner's cancelled state is read when the task runs, not when it was
                    // created.
                    playlistLoadTask2.showRenameDialog(playlistEntity, bool, playlistLoadTask2.cancelled, z);
                    return;
                }
                boolean flag = bool.booleanValue();
                // Without an entity, the owner finishes with its own playlistId and no entity.
                playlistLoadTask2.finishAfterDelay(playlistLoadTask2.playlistId, null, flag, playlistLoadTask2.cancelled, z);
                return;
            default:
                M3uPlaylistImportTask playlistLoadTask22 = this.owner;
                PlaylistEntity playlistEntity2 = this.playlist;
                Boolean bool2 = this.defaultFlag;
                boolean z2 = this.refresh;
                M3ULoadingActivity m3ULoadingActivity = playlistLoadTask22.activity;
                long userId = playlistLoadTask22.userId;
                final boolean booleanValue = bool2.booleanValue();
                // The cancelled state is captured here and handed to the save listener as a fixed
                // value.
                final boolean cancelled = playlistLoadTask22.cancelled;
                final boolean z4 = z2;
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                m3ULoadingActivity.getClass();
                androidx.appcompat.app.AlertDialog.Builder title = DialogUtils.createBuilder(m3ULoadingActivity);
                View inflate = LayoutInflater.from(title.getContext()).inflate(R.layout.dialog_first_user_setup, null);
                title.setView(inflate);
                View findViewById = inflate.findViewById(R.id.dialogSurface);
                final TextInputEditText textInputEditText = (TextInputEditText) inflate.findViewById(R.id.etFirstProfileName);
                final TextInputLayout textInputLayout = (TextInputLayout) inflate.findViewById(R.id.tilFirstProfileName);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvFirstAvatars);
                final Button button = (Button) inflate.findViewById(R.id.btnConfirmFirstSetup);
                textInputEditText.setText(m3ULoadingActivity.getString(R.string.btn_profil_principal));
                // The default avatar's drawable id goes into the activity's selectedTab field and
                // is preselected in the adapter below.
                m3ULoadingActivity.selectedTab = R.drawable.profil55;
                // The avatar ids are copied into a new list for the adapter. The adapter is kept
                // in the activity's disposables field, and its callback is a CallbackDispatcher
                // that holds the activity and the confirm button.
                m3ULoadingActivity.disposables = new AvatarAdapter(new ArrayList(ProfileAvatars.avatarIds), new CallbackDispatcher(m3ULoadingActivity, button, 7));
                recyclerView.setLayoutManager(AppUtils.createStickyLayoutManager(0.5f, m3ULoadingActivity));
                recyclerView.setAdapter(m3ULoadingActivity.disposables);
                m3ULoadingActivity.disposables.selectItem(m3ULoadingActivity.selectedTab);
                recyclerView.setHasFixedSize(true);
                DialogUtils.insetRecyclerView(findViewById, recyclerView);
                EditTextShowListener showListener = new EditTextShowListener(textInputEditText, 0);
                final androidx.appcompat.app.AlertDialog create = title.create();
                DialogUtils.setupDialog(create, showListener);
                final M3uPlaylistImportTask playlistLoadTask23 = playlistLoadTask22;
                final PlaylistEntity playlistEntity3 = playlistEntity2;
                button.setOnClickListener(new SaveNameClickListener(m3ULoadingActivity, textInputEditText, textInputLayout, userId, create, playlistLoadTask23, playlistEntity3, booleanValue, cancelled, z4));
                // Not cancelable, so back presses and touches outside the dialog don't dismiss it.
                create.setCancelable(false);
                create.show();
                return;
        }
    }
}
