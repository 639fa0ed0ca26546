/*
 * Observes the playlist management activity's LiveData streams, with the kind, fixed at
 * construction, deciding how each value is cast and applied to the activity. The branches show
 * toasts, track the deleting and saving flags, finish a back press that was put off while saving,
 * restart onboarding, and refresh the playlist adapter. Most branches call updateUiState() after
 * changing a flag, so the screen always matches the latest state.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.Observer;
import app.adapters.PlaylistManagementAdapter;
import app.core.PlaylistUtils;

public final class PlaylistManagementObserver implements Observer {
    public final int kind;
    public final PlaylistManagementActivity activity;

    public PlaylistManagementObserver(PlaylistManagementActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        PlaylistManagementActivity activity = this.activity;
        switch (kind) {
            case 0:
                String message = (String) obj;
                // Null or empty messages are ignored, so clearing the message value shows no empty
                // toast.
                if (message == null || message.isEmpty()) {
                    return;
                }
                PlaylistUtils.makeWaveToast(activity, message, 1).show();
                return;
            case 1:
                Boolean busy = (Boolean) obj;
                // Boolean.TRUE.equals treats a null value as false, so the deleting flag is
                // cleared when no value is present.
                activity.isDeleting = Boolean.TRUE.equals(busy);
                activity.updateUiState();
                return;
            case 2:
                Boolean saving = (Boolean) obj;
                boolean wasSaving = activity.isSaving;
                boolean nowSaving = Boolean.TRUE.equals(saving);
                activity.isSaving = nowSaving;
                activity.updateUiState();
                // The held back press is carried out only when saving ends, going from true to
                // false; for example, false to false or true to true leaves pendingBackPress set.
                if (wasSaving && !nowSaving && activity.pendingBackPress) {
                    activity.pendingBackPress = false;
                    View recycler = activity.playlistRecycler;
                    if (recycler != null) {
                        // The back action is posted to the recycler's message queue so it runs
                        // after the current UI update; with no recycler it runs at once.
                        recycler.post(new PlaylistManagementRunnable(activity, 2));
                    } else {
                        activity.onBackRequested();
                    }
                }
                return;
            case 3:
                PlaylistManagementActivity.handleSaveResult(activity, (Boolean) obj);
                return;
            case 4:
                Void ignored = (Void) obj;
                // The busy flag is set before the finishing check, so a closing activity still
                // shows as busy.
                activity.isBusy = true;
                activity.updateUiState();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.playlistRepository != null) {
                    activity.playlistRepository.clearUnlockedProfiles();
                }
                Intent intent = new Intent(activity, AppIntroActivity.class);
                intent.putExtra("skip_welcome_slide", true);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with the intro screen,
                // skipping its welcome slide, and finish() then closes this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            default:
                List list = (List) obj;

                PlaylistManagementAdapter adapter = activity.adapter;
                if (list != null) {
                    adapter.updateItems(list);
                } else {
                    // A null list clears the adapter by passing an empty list, rather than leaving
                    // stale rows.
                    adapter.updateItems(new ArrayList<>());
                }
                if (activity.playlistRecycler != null) {
                    // The runnable for kind 3 is posted only when the recycler exists, after the
                    // adapter already holds the new items.
                    activity.playlistRecycler.post(new PlaylistManagementRunnable(activity, 3));
                }
                return;
        }
    }
}
