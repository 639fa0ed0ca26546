/*
 * Receives the result of the server list editor. For an OK result carrying a non-empty
 * result_server_urls list, it loads those URLs into the activity and picks the entry matching
 * result_active_server_url as fallbackServerUrl. It then refreshes the URL views and pushes the
 * cleaned list and active URL into the view model. Whatever the result, it finally posts a focus
 * request to the manage button when that button exists.
 */
package app.epg3;

import android.content.Intent;
import android.widget.Button;

import app.callbacks.FocusRequester;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import java.util.ArrayList;
import java.util.Collections;

public final class ServerListResultHandler implements androidx.activity.result.ActivityResultCallback {
    public final int mode;
    public final EditPlaylistActivity activity;

    public ServerListResultHandler(EditPlaylistActivity editPlaylistActivity, int mode) {
        this.mode = mode;
        this.activity = editPlaylistActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
        EditPlaylistActivity editPlaylistActivity = this.activity;
        ArrayList<String> list = editPlaylistActivity.serverUrls;
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();
        // -1 is Activity.RESULT_OK. A cancelled result or one without data leaves the URLs
        // unchanged and only restores focus.
        if (resultCode == -1 && data != null) {
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("result_server_urls");
            if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                String stringExtra = data.getStringExtra("result_active_server_url");
                editPlaylistActivity.loadServerUrls(stringArrayListExtra);
                // Use the stored URL matching the active one, or the screen's selected URL when none matches.
                int size = list.size();
                int i = 0;
                String serverUrl;
                // Example: with list [a, b] and active URL b, the loop stops at b. With an active
                // URL not in the list, it runs past the end and takes the selected URL instead.
                do {
                    if (i >= size) {
                        serverUrl = editPlaylistActivity.getSelectedServerUrl();
                        break;
                    }
                    serverUrl = list.get(i);
                    i++;
                } while (!PlaylistUtils.isSameUrl(serverUrl, stringExtra));
                editPlaylistActivity.fallbackServerUrl = serverUrl;
                editPlaylistActivity.updateServerUrlViews();
                EditPlaylistViewModel editPlaylistViewModel = editPlaylistActivity.viewModel;
                // serverUrlInput (the active server) gets "" when no cleaned URL matches, but currentServerUrl then
                // gets the first cleaned URL. For example, no match with [a, b] stores "" and a.
                // An empty list stores "" in both.
                ArrayList<String> urlsCopy = new ArrayList<>(list);
                String fallbackUrl = editPlaylistActivity.fallbackServerUrl;
                ArrayList<String> urls = EditPlaylistViewModel.normalizeUrls(urlsCopy);
                String activeUrl = EditPlaylistViewModel.findMatchingUrl(fallbackUrl, urls);
                editPlaylistViewModel.serverUrlInput.setValue(activeUrl != null ? activeUrl : "");
                // The stored list is normalized again and wrapped as unmodifiable, so observers
                // cannot change it.
                editPlaylistViewModel.serverUrlList.setValue(Collections.unmodifiableList(EditPlaylistViewModel.normalizeUrls(urls)));
                androidx.lifecycle.MutableLiveData currentUrlData = (androidx.lifecycle.MutableLiveData) editPlaylistViewModel.currentServerUrl;
                if (activeUrl == null) {
                    if (urls.isEmpty()) {
                        activeUrl = "";
                    } else {
                        activeUrl = urls.get(0);
                    }
                }
                currentUrlData.setValue(activeUrl);
            }
        }
        Button button = editPlaylistActivity.manageServerUrlsButton;
        if (button != null) {
            // Posting defers the focus request until after this callback has returned.
            button.post(new FocusRequester(button, 2));
        }
    }
}
