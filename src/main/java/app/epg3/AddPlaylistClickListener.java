package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import app.cache2.BackgroundTask;

/**
 * Kind 0 validates the form and queues the save. Any other kind cancels and closes the activity.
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
        switch (kind) {
            case 0: {
                AddPlaylistViewModel viewModel = activity.viewModel;
                androidx.lifecycle.f0_2 urlError = activity.viewModel.urlErrorLiveData;
                Context context = viewModel.context;
                // An unset user (-1) falls back to the current settings user, and that id is
                // stored on the view model. If it is still -1, an error is shown and nothing is
                // saved.
                if (viewModel.selectedId == -1 && (viewModel.selectedId = viewModel.settings.getCurrentUserId()) == -1) {
                    String string = context.getString(R.string.error_utilisateur_non_identifie);
                    viewModel.testLiveData.k(string);
                    return;
                }

                // Field values may be null. TextUtils.isEmpty treats null as empty.
                String name = (String) viewModel.nameInput.d();
                String type = (String) viewModel.sourceTypeLiveData.d();
                String url = (String) viewModel.urlInput.d();
                String user = (String) viewModel.usernameInput.d();
                String pass = (String) viewModel.passwordInput.d();
                String epg = (String) viewModel.epgInput.d();

                // Checks run in the order name, type, URL. The first failure stops the save, and
                // each check that passes clears its own error.
                if (TextUtils.isEmpty(name)) {
                    String string = context.getString(R.string.error_nom_vide);
                    viewModel.nameErrorLiveData.k(string);
                    return;
                }
                viewModel.nameErrorLiveData.k(null);

                if (TextUtils.isEmpty(type)) {
                    String string = context.getString(R.string.error_selectionner_type);
                    viewModel.saveLiveData.k(string);
                    return;
                }
                viewModel.saveLiveData.k(null);

                // A URL is required only for the types "M3U_URL" and "id". Other types pass with
                // an empty URL.
                if ("M3U_URL".equals(type) && TextUtils.isEmpty(url)) {
                    String string = context.getString(R.string.error_url_m3u_vide);
                    urlError.k(string);
                    return;
                } else if ("id".equals(type) && TextUtils.isEmpty(url)) {
                    String string = context.getString(R.string.error_url_serveur_vide);
                    urlError.k(string);
                    return;
                }

                urlError.k(null);

                // Marked enabled before the save is queued. The task takes its values in the order
                // type, name, url, password, epg, user.
                viewModel.enabledLiveData.k(true);
                viewModel.executor.execute(new BackgroundTask(viewModel, type, name, url, pass, epg, user, 2));
                break;
            }
            default: {
                int result = AddPlaylistActivity.RESULT_CANCELED;
                Intent intent = new Intent();
                intent.putExtra("success", false);
                intent.putExtra("userId", activity.userId);
                // Result code 0 equals RESULT_CANCELED. The extras carry success=false and the
                // user id.
                activity.setResult(0, intent);
                activity.finish();
                break;
            }
        }
    }
}
