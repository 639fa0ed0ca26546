/*
 * Handles the three buttons of the server URL editor: action 0 adds a URL, action 1 cancels and
 * action 2 or higher saves. Each path first returns early while the activity's isInteractionLocked
 * is set. Saving checks the adapter's entries in list order and stops at the first bad one. After
 * that it either passes the cleaned list to the view model to store in the background, or returns
 * the list to the caller in the activity result and closes the screen.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.app.Activity;

import androidx.media3.common.video.TaskRunnable;

import app.callbacks.FocusRequester;
import callbacks.AdapterHolder;
import app.playlist.PlaylistSnapshot;
import app.core.AppUtils;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wave_iptv.viewmodels.ServerUrlManagementViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public final class ServerUrlEditorClickListener implements View.OnClickListener {
    public final int action;
    public final ServerUrlManagementActivity activity;

    public ServerUrlEditorClickListener(ServerUrlManagementActivity serverUrlManagementActivity, int i4) {
        this.action = i4;
        this.activity = serverUrlManagementActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        ServerUrlManagementActivity serverUrlManagementActivity = this.activity;
        switch (i) {
            case 0:
                if (serverUrlManagementActivity.isInteractionLocked) {
                    return;
                }
                // The add path refuses a fifth entry, so the list can hold at most 4 URLs.
                if (serverUrlManagementActivity.adapter.entries.size() >= 4) {
                    serverUrlManagementActivity.showTooManyError();
                    return;
                } else {
                    // The input callback and the FocusRequester on the add button are wrapped
                    // together in an AdapterHolder, which showPremiumGate receives along with the
                    // dialog title.
                    ServerUrlTask inputCallback = new ServerUrlTask(serverUrlManagementActivity, 1);
                    Button addButton = serverUrlManagementActivity.addButton;
                    FocusRequester focusRequester = new FocusRequester(addButton, 2);
                    AppUtils.showPremiumGate(serverUrlManagementActivity, serverUrlManagementActivity.getString(R.string.server_urls_editor_add_title), new AdapterHolder(serverUrlManagementActivity, inputCallback, focusRequester));
                    return;
                }
            case 1:
                int i5 = ServerUrlManagementActivity.MODE_DEFAULT;
                if (serverUrlManagementActivity.isInteractionLocked) {
                    return;
                }
                // Cancelling sends no data back, so the caller keeps its old URL list.
                serverUrlManagementActivity.setResult(Activity.RESULT_CANCELED);
                serverUrlManagementActivity.finish();
                return;
            default:
                if (serverUrlManagementActivity.isInteractionLocked) {
                    return;
                }
                // An empty list cannot be saved. The user gets a toast and focus goes to the add
                // button so a URL can be entered.
                if (serverUrlManagementActivity.adapter.entries.size() == 0) {
                    PlaylistUtils.makeWaveToast(serverUrlManagementActivity, serverUrlManagementActivity.getString(R.string.server_urls_error_at_least_one), 0).show();
                    serverUrlManagementActivity.addButton.requestFocus();
                    return;
                }
                // This check uses the same limit as the add path and catches lists that grew past
                // 4 in some other way.
                if (serverUrlManagementActivity.adapter.entries.size() > 4) {
                    serverUrlManagementActivity.showTooManyError();
                    return;
                }
                ArrayList urls = serverUrlManagementActivity.adapter.getUrls();
                // The normalized URLs are collected in their original order. The LinkedHashSet
                // holds only the canonical forms used to find duplicates.
                ArrayList arrayList = new ArrayList(urls.size());
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                for (int i6 = 0; i6 < urls.size(); i6++) {
                    // Index i6 is used both for the URL and for the adapter id, which assumes
                    // getUrls returns the entries in adapter order.
                    String strNormalizeServerUrl = PlaylistUtils.normalizeServerUrl((String) urls.get(i6));
                    long idAt = serverUrlManagementActivity.adapter.getIdAt(i6);
                    // A null result from normalizeServerUrl means the entry is rejected. Only the
                    // first rejected entry is reopened, and nothing is saved.
                    if (strNormalizeServerUrl == null) {
                        // invalid URL: reopen the editor for this entry
                        String str = (String) urls.get(i6);
                        AppUtils.showPremiumGate(serverUrlManagementActivity, serverUrlManagementActivity.getString(R.string.server_urls_editor_edit_title), new AdapterHolder(serverUrlManagementActivity, new TaskRunnable(serverUrlManagementActivity, idAt, str, 3), new ServerUrlDelayedAction(serverUrlManagementActivity, idAt, 1)));
                        return;
                    }
                    // Duplicates are compared by canonical form rather than by the raw text. The
                    // second of two matching entries gets the focus, and the save stops there.
                    if (!linkedHashSet.add(PlaylistUtils.canonicalUrl(strNormalizeServerUrl))) {
                        PlaylistUtils.makeWaveToast(serverUrlManagementActivity, serverUrlManagementActivity.getString(R.string.server_urls_error_duplicate), 0).show();
                        serverUrlManagementActivity.adapter.focusItem(1, 0, idAt);
                        return;
                    }
                    arrayList.add(strNormalizeServerUrl);
                }
                if (serverUrlManagementActivity.persistImmediately) {
                    ServerUrlManagementViewModel serverUrlManagementViewModel = serverUrlManagementActivity.viewModel;
                    long j = serverUrlManagementActivity.playlistId;
                    // Another click during a save in progress is ignored, because saveInProgress
                    // is set to TRUE before the background task is queued.
                    if (Boolean.TRUE.equals(serverUrlManagementViewModel.saveInProgress.getValue())) {
                        return;
                    }
                    // Without a stored playlist (id 0 or negative) there is nothing to update, so
                    // an empty snapshot is published right away instead.
                    if (j <= 0) {
                        serverUrlManagementViewModel.resultLiveData.setValue(new PlaylistSnapshot(null, Collections.EMPTY_LIST, false));
                        return;
                    } else {
                        // The executor task gets its own copy of the list, so the list built here
                        // is not shared with the background thread.
                        ArrayList urlsCopy = new ArrayList(arrayList);
                        serverUrlManagementViewModel.saveInProgress.setValue(Boolean.TRUE);
                        serverUrlManagementViewModel.executor.execute(new TaskRunnable(serverUrlManagementViewModel, j, urlsCopy, 29));
                        return;
                    }
                }
                // When not saving directly, the cleaned list and the unchanged active server URL
                // go back in the result Intent under fixed extra keys.
                String str2 = serverUrlManagementActivity.activeServerUrl;
                Intent intent = new Intent();
                intent.putStringArrayListExtra("result_server_urls", arrayList);
                intent.putExtra("result_active_server_url", str2);
                serverUrlManagementActivity.setResult(Activity.RESULT_OK, intent);
                serverUrlManagementActivity.finish();
                return;
        }
    }
}
