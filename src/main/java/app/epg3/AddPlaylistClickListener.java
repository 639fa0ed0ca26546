/*
 * Handles the two buttons of the add-playlist screen, chosen by kind. Kind 0 validates the form
 * held in the activity's view model and queues a background save; any other kind closes the
 * activity as cancelled. Validation reads the live-data inputs and stops at the first failure,
 * reporting it through that field's error live data. It clears each earlier error as the
 * corresponding check passes. The save task reaches the view model's executor only after every
 * check has passed.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.app.Activity;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import app.cache2.BackgroundTask;

/**
 * One listener class serves both buttons: kind is fixed at construction and picks the branch in
 * onClick.
 */
public final class AddPlaylistClickListener implements View.OnClickListener {
    public final int kind;
    public final AddPlaylistActivity activity;

    public AddPlaylistClickListener(AddPlaylistActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AddPlaylistActivity activity = this.activity;
        // Kind 0 is the save path; every other value, not just 1, takes the cancel branch.
        switch (kind) {
            case 0: {
                AddPlaylistViewModel viewModel = activity.viewModel;
                androidx.lifecycle.MediatorLiveData urlError = activity.viewModel.urlErrorLiveData;
                Context context = viewModel.getApplication();
                // A selectedId of -1 means no user was chosen, so the settings' active user is
                // tried and stored back into selectedId. If that is also -1, the save stops with
                // the unidentified-user message in testLiveData.
                if (viewModel.selectedId == -1 && (viewModel.selectedId = viewModel.settings.getActiveUserId()) == -1) {
                    String string = context.getString(R.string.error_utilisateur_non_identifie);
                    viewModel.testLiveData.setValue(string);
                    return;
                }

                // All six inputs are read from live data as Strings and any of them may be null;
                // TextUtils.isEmpty treats null and "" alike.
                String name = (String) viewModel.nameInput.getValue();
                String type = (String) viewModel.sourceTypeLiveData.getValue();
                String url = (String) viewModel.urlInput.getValue();
                String user = (String) viewModel.usernameInput.getValue();
                String pass = (String) viewModel.passwordInput.getValue();
                String epg = (String) viewModel.epgInput.getValue();

                // Checks run in a fixed order (user, name, type, URL), so each click shows only
                // the first failing field's error.
                if (TextUtils.isEmpty(name)) {
                    String string = context.getString(R.string.error_nom_vide);
                    viewModel.nameErrorLiveData.setValue(string);
                    return;
                }
                // Clearing the name error here removes a message left by an earlier click once the
                // name has been filled in.
                viewModel.nameErrorLiveData.setValue(null);

                if (TextUtils.isEmpty(type)) {
                    String string = context.getString(R.string.error_selectionner_type);
                    viewModel.saveLiveData.setValue(string);
                    return;
                }
                viewModel.saveLiveData.setValue(null);

                // A URL is required only for the types "M3U_URL" and "id"; for any other type an
                // empty url passes. Example: type "M3U_URL" with url "" puts the M3U message on
                // urlError and returns.
                if ("M3U_URL".equals(type) && TextUtils.isEmpty(url)) {
                    String string = context.getString(R.string.error_url_m3u_vide);
                    urlError.setValue(string);
                    return;
                } else if ("id".equals(type) && TextUtils.isEmpty(url)) {
                    String string = context.getString(R.string.error_url_serveur_vide);
                    urlError.setValue(string);
                    return;
                }

                urlError.setValue(null);

                // enabledLiveData is set to true before the task is queued, so observers see the
                // change before the background work begins.
                viewModel.enabledLiveData.setValue(true);
                // BackgroundTask takes type, name, url, pass, epg and user in this order, then
                // code 2; since all six are Strings, a reordering would not fail to compile.
                viewModel.executor.execute(new BackgroundTask(viewModel, type, name, url, pass, epg, user, 2));
                break;
            }
            // The cancel path returns success=false together with the activity's userId in the
            // result intent.
            default: {
                int result = AddPlaylistActivity.RESULT_CANCELED;
                Intent intent = new Intent();
                intent.putExtra("success", false);
                intent.putExtra("userId", activity.userId);
                // The result is set before finish() so it is delivered with the activity's close.
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
                break;
            }
        }
    }
}
