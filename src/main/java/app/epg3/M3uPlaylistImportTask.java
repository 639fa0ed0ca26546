/*
 * Imports an M3U or Xtream-style playlist in the background for M3ULoadingActivity and then hands
 * control back to the UI thread. doInBackground resolves the profile and playlist row.
 * parseAndStore reads the whole file through M3uParser and then stores channels, films, series and
 * episodes in that order. Each kind is written in batches of batchSize rows, and the running
 * counts drive the progress bar. The volatile cancelled flag is the one signal shared with the UI
 * thread: every loop, the parser and onPostExecute check it. onPostExecute then either reports an
 * error, ends a reload through finishAfterDelay, or starts the naming steps that also end in
 * finishAfterDelay.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import account.SessionManager;
import androidx.appcompat.app.AlertDialog;

import app.callbacks2.ForwardingCallback;
import app.core.HttpFetcher;
import app.core.ListWindow;
import app.core.M3uParser;
import app.core.PlaylistUtils;
import app.core.ServerUrls;
import app.core.StringUtils;
import app.dispatch2.PlaylistUpdater;
import app.onboarding.callbacks.CodeMessagePair;
import app.onboarding.callbacks.PlaylistConfirmClick;
import app.onboarding.callbacks.PlaylistNameClick;
import ui.DialogUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Loads a playlist for M3ULoadingActivity: resolves the profile and the playlist row, reads the
 * M3U with M3uParser and writes channels, films, series and episodes in batches, then continues
 * on the UI thread with the naming steps (PlaylistLoadTask, PlaylistSetupTask, PlaylistRenamer).
 */
public final class M3uPlaylistImportTask extends AsyncTask<LoadParams, CodeMessagePair, Boolean> {
    public final M3ULoadingActivity activity;
    /**
     * The same activity object as context. It is used only as the constructor's source for
     * context.
     */
    public final Activity loadingActivity;
    public final Context context;
    /**
     * Runs PlaylistLoadTask after a successful first import.
     */
    public final Executor executor;
    public final SessionManager session;
    public final AppDatabase database;
    public final ProgressBar progressBar;
    public final TextView messageView;
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ChaineTVDao channelDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ContentHashDao contentHashDao;
    // Counted down when the EPG confirmation dialog (ActivityUpdateTask mode 2) is dismissed.
    public final CountDownLatch epgLatch = new CountDownLatch(1);
    // Set from the UI thread (stop button, onStop); the background loop and the parser poll it.
    public volatile boolean cancelled = false;
    /**
     * Both ids stay -1 until doInBackground resolves or inserts the profile and the playlist. The
     * parser and the group updater read them afterwards.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String playlistName;
    /**
     * When this is still null at onPostExecute, the generic unknown-error text is shown.
     */
    public String errorMessage;
    // Set when the URL check fails; the activity's validation dialog shows the message.
    public boolean validationError;
    /**
     * True only when doInBackground inserted a default profile. onPostExecute passes it to
     * PlaylistLoadTask and uses it to choose that task's mode.
     */
    public boolean createdUser;
    public boolean reloadOnly;
    /**
     * These counts grow only in the flush methods, after each batch is written. The progress
     * formulas and fillChannelDetails read them.
     */
    public int channelCount;
    public int filmCount;
    public int serieCount;
    public int episodeCount;
    /**
     * Maximum number of rows per transaction, or per episode insertAll call, before a flush.
     */
    public int batchSize = 1500;

    public M3uPlaylistImportTask(M3ULoadingActivity activity, AppDatabase database, SessionManager session,
                             ProgressBar progressBar, TextView messageView, Activity loadingActivity, Executor executor) {
        this.activity = activity;
        this.database = database;
        this.session = session;
        this.progressBar = progressBar;
        this.messageView = messageView;
        this.loadingActivity = loadingActivity;
        this.context = loadingActivity;
        this.executor = executor;
        // DAOs are fetched once here so that the background thread reuses them for every batch.
        this.userDao = database.userDao();
        this.playlistDao = database.playlistDao();
        this.channelDao = database.chaineTvDao();
        this.filmDao = database.filmDao();
        this.serieDao = database.serieDao();
        this.contentHashDao = database.contentHashDao();
    }

    @Override
    public final Boolean doInBackground(LoadParams... paramsArray) {
        // With no parameters the task fails with a null errorMessage, so onPostExecute shows the
        // unknown-error toast.
        if (paramsArray.length == 0 || paramsArray[0] == null) return false;
        LoadParams params = paramsArray[0];
        playlistName = params.name;
        try {
            // The check ignores case, so a type of "ID" also takes the credentials path. That path
            // skips URL validation.
            boolean xtream = isXtreamType(params.type);
            publishProgress(new CodeMessagePair(5, context.getString(xtream ? R.string.ui_validation_credentials : R.string.ui_validation_url_m3u)));

            // The reload screen loads the session's active playlist again; any other start
            // creates a new playlist for the given profile (or the session's).
            reloadOnly = activity.getIntent() != null
                    && activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
            PlaylistEntity playlist = null;
            if (reloadOnly) {
                userId = session.getActiveUserId();
                long activePlaylistId = session.getActivePlaylistId();
                // A session with no active playlist (-1) ends the reload with the same error as a
                // missing row.
                playlist = activePlaylistId != -1L ? playlistDao.findByKey(activePlaylistId) : null;
                if (playlist == null) {
                    errorMessage = context.getString(R.string.toast_erreur_playlist_active_introuvable);
                    return false;
                }
                playlistId = playlist.getPlaylistId();
                // The playlist's owner wins over the session's user, unless the owner is -1.
                if (playlist.getUserOwnerId() != -1L) userId = playlist.getUserOwnerId();
            } else {
                // LoadParams carries the chosen profile id (M3ULoadingActivity.startLoading).
                userId = params.playlistId > 0L ? params.playlistId : session.getActiveUserId();
                // No chosen and no active profile: a default profile is inserted. Setting
                // createdUser later sends the flow through profile setup first.
                if (userId == -1L) {
                    UserEntity user = new UserEntity();
                    user.setName(context.getString(R.string.default_user_name));
                    user.setAvatar("profil55");
                    userId = userDao.insertUser(user);
                    createdUser = true;
                }
            }

            String url = params.url;
            String validatedUrl = null;
            // Credential playlists are not validated, so validatedUrl stays null and params.url is
            // parsed as given.
            if (!xtream) {
                // Same check and https fallback as the URL tab (LookupException on failure).
                validatedUrl = M3ULoadingActivity.validateUrlInput(activity, url);
            }
            // Checked before any playlist row is inserted, so a stop here leaves only a possibly
            // created profile.
            if (cancelled) return false;

            if (playlist == null) {
                // The count is taken before the insert, so zero means this becomes the first
                // playlist. registerAutoUpdate receives that as its last argument.
                int existingPlaylistCount = playlistDao.countAll();
                playlist = new PlaylistEntity();
                playlist.setUserOwnerId(userId);
                playlist.setName(playlistName);
                // Stores "id" for credential playlists and "M3U" otherwise, before
                // normalizeTypeFromCredentials runs on the row.
                playlist.setType(xtream ? "id" : "M3U");
                // For M3U the validated URL is stored when present, so a URL that passed through
                // the https fallback is saved in its validated form.
                playlist.setServerUrl(xtream ? params.serverUrl : (validatedUrl != null ? validatedUrl : url));
                playlist.setUsername(params.username);
                playlist.setPassword(params.password);
                playlist.normalizeTypeFromCredentials();
                playlist.setActive(true);
                playlist.setDisplayOrder(playlistDao.nextDisplayOrder(userId));
                playlist.setAddedDate(new Date());
                playlistId = playlistDao.insertPlaylist(playlist);
                // An insert id of zero or less counts as failure and stops before any parsing.
                if (playlistId > 0L) {
                    playlist.setPlaylistId(playlistId);
                    // Update scheduling is reloaded only when registerAutoUpdate reports true.
                    if (StringUtils.registerAutoUpdate(playlistId, context.getApplicationContext(), existingPlaylistCount == 0)) {
                        com.albevo.wave_iptv.UpdateService.rescheduleFromPreferences(context.getApplicationContext());
                    }
                } else {
                    errorMessage = context.getString(R.string.error_unknown_occurred);
                    return false;
                }
            }

            publishProgress(new CodeMessagePair(10, context.getString(R.string.text_traitement_du_fichier_m3u)));
            // For credential playlists this parses params.url unchanged.
            parseAndStore(validatedUrl != null ? validatedUrl : url);
            if (cancelled) return false;
            publishProgress(new CodeMessagePair(100, context.getString(R.string.text_finalisation)));
            return true;
        } catch (LookupException e) {
            // Validation failures are flagged so onPostExecute shows the activity's validation
            // dialog rather than a toast.
            errorMessage = e.message;
            validationError = true;
        } catch (Exception e) {
            // The interrupt flag is restored. errorMessage stays null, so an interrupted run that
            // was not cancelled ends with the unknown-error toast.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else {
                errorMessage = context.getString(R.string.error_prefix) + e.getMessage();
            }
        }
        return false;
    }

    public static boolean isXtreamType(String type) {
        return "id".equalsIgnoreCase(type);
    }

    /**
     * Opens the playlist (https first, then the http form of the same URL on a read error),
     * parses it with M3uParser and stores each kind.
     */
    public final void parseAndStore(String m3uUrl) throws IOException {
        androidx.recyclerview.widget.M3uParseResult result;
        try {
            result = openAndParse(m3uUrl);
        } catch (IOException e) {
            // Only https URLs get a second attempt; any other read error is rethrown to
            // doInBackground. The retry opens the URL returned by ServerUrls.normalizeHttps.
            if (!m3uUrl.startsWith("https://")) throw e;
            ServerUrls.maskSecrets(m3uUrl);
            result = openAndParse(ServerUrls.normalizeHttps(m3uUrl));
        }
        // The parser polls cancelled and may return early, so nothing is stored after a stop
        // during the read.
        if (cancelled) return;

        PlaylistUpdater groups = new PlaylistUpdater(userId, playlistId, context.getApplicationContext(), database);
        // One cache is shared by the channel, film and series passes, so getOrCreateGroup can
        // reuse groups it has already resolved.
        HashMap groupCache = new HashMap();
        ListWindow channels = (ListWindow) result.channels;
        ListWindow films = (ListWindow) result.films;
        ListWindow series = (ListWindow) result.series;
        ListWindow episodes = (ListWindow) result.episodes;
        // Episodes come last and are given no group.
        storeChannels(groups, groupCache, channels.items);
        storeFilms(groups, groupCache, films.items);
        storeSeries(groups, groupCache, series.items);
        storeEpisodes(episodes.items);
    }

    public final androidx.recyclerview.widget.M3uParseResult openAndParse(String m3uUrl) throws IOException {
        URL parsedUrl = new URL(m3uUrl);
        // try-with-resources closes the network reader even when parsing throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                HttpFetcher.openLegacyStream(5000, 5000, parsedUrl.toString())))) {
            // The lambda reads the volatile flag on each poll, so a stop from the UI thread
            // reaches the parser mid-read.
            return M3uParser.parseM3u(reader, userId, playlistId, () -> cancelled, null);
        }
    }

    public final void storeChannels(PlaylistUpdater groups, HashMap groupCache, List<ChaineTVEntity> items) {
        ArrayList<ChaineTVEntity> batch = new ArrayList<ChaineTVEntity>();
        int index = 0;
        for (ChaineTVEntity item : items) {
            if (cancelled) return;
            // Channels are grouped as "LIVE" by their group name. A null group leaves the three
            // group-derived fields as parsed.
            GroupEntity group = groups.getOrCreateGroup(item.groupName, "LIVE", groupCache);
            if (group != null) {
                item.lastSeen = group.getId();
                item.setEpgName(group.getCategoryId());
                item.quality = group.getOrder();
            }
            // index counts all channels in file order from 0, not per group. For example, the
            // third channel in the file gets 2 in both fields.
            item.previousNumber = index;
            item.lastPosition = index;
            // Stores the current time in whole seconds, cast to int.
            item.position = (int) (System.currentTimeMillis() / 1000);
            item.favorite = false;
            batch.add(item);
            index++;
            if (batch.size() >= batchSize) {
                flushChannels(batch);
                // After the first flush channelCount is 1500, and 20 + 1500*40/1000 = 80 is capped
                // to 60. With batchSize 1500, every update shows the cap.
                publishProgress(new CodeMessagePair(Math.min(20 + (channelCount * 40 / 1000), 60),
                        String.format(context.getString(R.string.text_chaines_tv_traitees), channelCount)));
            }
        }
        if (!batch.isEmpty() && !cancelled) flushChannels(batch);
    }

    public final void flushChannels(ArrayList<ChaineTVEntity> batch) {
        // The copy goes to the transaction runnable while the loop keeps reusing and clearing
        // batch.
        ArrayList<ChaineTVEntity> rows = new ArrayList<ChaineTVEntity>(batch);
        batch.clear();
        // UiTaskRunnable kind 11 fills the channel details and inserts the rows.
        database.runInTransaction(new UiTaskRunnable(this, rows, 11));
        // The count is raised only after the transaction returns, so it is still 0 while the first
        // batch's fillChannelDetails runs.
        channelCount += rows.size();
    }

    public final void storeFilms(PlaylistUpdater groups, HashMap groupCache, List<FilmEntity> items) {
        ArrayList<FilmEntity> batch = new ArrayList<FilmEntity>();
        for (FilmEntity item : items) {
            if (cancelled) return;
            // Films without a genre go to a "Films" group of type "VOD".
            GroupEntity group = groups.getOrCreateGroup(item.getGenre() != null ? item.getGenre() : "Films", "VOD", groupCache);
            if (group != null) {
                item.fileSize = group.getId();
                item.description = group.getCategoryId();
                item.watchProgress = group.getOrder();
            }
            batch.add(item);
            if (batch.size() >= batchSize) {
                flushBatch(batch, 1);
                // 60 + 1500*15/500 = 105 is capped to 75, so each film update shows 75.
                publishProgress(new CodeMessagePair(Math.min(60 + (filmCount * 15 / 500), 75),
                        String.format(context.getString(R.string.text_films_traites), filmCount)));
            }
        }
        if (!batch.isEmpty() && !cancelled) flushBatch(batch, 1);
    }

    public final void storeSeries(PlaylistUpdater groups, HashMap groupCache, List<SerieEntity> items) {
        ArrayList<SerieEntity> batch = new ArrayList<SerieEntity>();
        for (SerieEntity item : items) {
            if (cancelled) return;
            // Series without a group name go to "Séries", type "SERIE".
            GroupEntity group = groups.getOrCreateGroup(item.getGroup() != null ? item.getGroup() : "Séries", "SERIE", groupCache);
            if (group != null) {
                item.updatedAt = group.getId();
                item.studio = group.getCategoryId();
                item.episodeCount = group.getOrder();
            }
            batch.add(item);
            if (batch.size() >= batchSize) {
                flushBatch(batch, 0);
                // 75 + 45 = 120 is capped to 90. The final step to 100 comes from doInBackground.
                publishProgress(new CodeMessagePair(Math.min(75 + (serieCount * 15 / 500), 90),
                        String.format(context.getString(R.string.text_series_traitees), serieCount)));
            }
        }
        if (!batch.isEmpty() && !cancelled) flushBatch(batch, 0);
    }

    /**
     * ListRefreshTask mode 0 writes series, mode 1 films; the M3U source carries no content
     * hashes, so the hash list is empty.
     */
    public final void flushBatch(ArrayList batch, int mode) {
        ArrayList rows = new ArrayList(batch);
        batch.clear();
        database.runInTransaction(new ListRefreshTask(this, rows, new ArrayList(), mode));
        // Mode 0 counts series; every other mode counts films.
        if (mode == 0) {
            serieCount += rows.size();
        } else {
            filmCount += rows.size();
        }
    }

    /**
     * Episodes publish no progress, and are inserted directly with insertAll rather than through
     * runInTransaction.
     */
    public final void storeEpisodes(List<EpisodeEntity> items) {
        ArrayList<EpisodeEntity> batch = new ArrayList<EpisodeEntity>();
        for (EpisodeEntity item : items) {
            if (cancelled) return;
            batch.add(item);
            // flushEpisodes clears batch, so every insert call holds at most batchSize rows.
            if (batch.size() >= batchSize) flushEpisodes(batch);
        }
        if (!batch.isEmpty() && !cancelled) flushEpisodes(batch);
    }

    public final void flushEpisodes(ArrayList<EpisodeEntity> batch) {
        ArrayList<EpisodeEntity> rows = new ArrayList<EpisodeEntity>(batch);
        batch.clear();
        database.episodeDao().insertAll(rows);
        episodeCount += rows.size();
    }

    /**
     * Copies the category and scale mode of channels already stored under the same ids onto the
     * incoming rows (ForwardingCallback's default branch looks them up for this task), then deletes
     * those stored rows.
     */
    public final void fillChannelDetails(ArrayList channels) {
        // Nothing is looked up or deleted for an empty list.
        if (channels.isEmpty()) return;
        // Null rows are skipped, so the list of ids can be shorter than channels.
        ArrayList<Integer> identifiers = new ArrayList<Integer>(channels.size());
        for (Object row : channels) {
            if (row != null) identifiers.add(((ChaineTVEntity) row).id);
        }
        Map<Object, Object> stored = com.bumptech.glide.e_2.F(identifiers, new ForwardingCallback(this, 16), new ThrowHelper(3));
        for (Object row : channels) {
            if (row == null) continue;
            ChaineTVEntity channel = (ChaineTVEntity) row;
            // Rows with no stored match keep the category and scale mode the parser gave them.
            ChaineTVEntity known = (ChaineTVEntity) stored.get(channel.id);
            if (known != null) {
                channel.setCategory(known.getCategory());
                channel.setScaleMode(StringUtils.parseScaleMode(known.scaleMode));
            }
        }
        // A reload replaces the playlist's stored channels: the first batch's transaction deletes
        // them all (channels gone from the file, or stored under an old URL, go too); later
        // batches delete rows under the same ids, so that insertAll (OR ABORT) stores theirs.
        if (channelCount == 0) channelDao.deleteOrphans(userId, playlistId);
        channelDao.setGroupForIds(identifiers, userId, playlistId);
    }

    @Override
    public final void onProgressUpdate(CodeMessagePair... values) {
        // Only the first published pair is shown; an empty call is ignored.
        if (values.length == 0) return;
        CodeMessagePair value = values[0];
        // Either view may be null; each is updated independently.
        if (progressBar != null) progressBar.setProgress(value.code);
        if (messageView != null) messageView.setText(value.message);
    }

    @Override
    public final void onPostExecute(Boolean success) {
        // A stop runs the same ActivityUpdateTask kind 1 as a failure, but shows no message.
        if (cancelled) {
            activity.runOnUiThread(new ActivityUpdateTask(this, 1));
            return;
        }
        if (!success) {
            activity.runOnUiThread(new ActivityUpdateTask(this, 1));
            String message = errorMessage != null ? errorMessage : context.getString(R.string.error_unknown_occurred);
            // Validation failures use the activity's dialog; other errors use a long toast.
            if (validationError) {
                activity.showValidationError(message);
            } else {
                PlaylistUtils.makeWaveToast(context, message, 1).show();
            }
            return;
        }
        // A reload skips naming and profile setup and ends with thirdFlag set, so it continues to
        // the next screen.
        if (reloadOnly) {
            finishAfterDelay(playlistId, null, false, false, true);
            return;
        }
        // A new profile first gets its name and avatar (PlaylistSetupTask mode 1); otherwise the
        // playlist goes straight to its naming dialog (PlaylistSetupTask mode 0).
        executor.execute(new PlaylistLoadTask(this, Boolean.valueOf(createdUser), reloadOnly, createdUser ? 0 : 1));
    }

    @Override
    public final void onCancelled() {
        // Sets the flag so that every later check sees the stop, including onPostExecute.
        cancelled = true;
        activity.runOnUiThread(new ActivityUpdateTask(this, 1));
    }

    /**
     * Naming dialog of the loaded playlist: OK saves the typed name (PlaylistNameClick), the other
     * button keeps a default name (PlaylistConfirmClick). Both save through PlaylistRenamer, which
     * then calls finishAfterDelay with the three flags.
     */
    public final void showRenameDialog(PlaylistEntity playlist, Boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        // Nothing is shown on a closing screen, and nothing reaches finishAfterDelay from this
        // dialog.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // A null firstFlag counts as false.
        boolean first = firstFlag != null && firstFlag.booleanValue();
        EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setText(playlist.getName());
        nameInput.setSelectAllOnFocus(true);
        AlertDialog dialog = DialogUtils.createBuilder(activity)
                .setTitle(R.string.btn_renommer)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.text_annuler, null)
                .setCancelable(false)
                .create();
        // The dialog is shown first because getButton returns its buttons only after show.
        // Replacing the button listeners stops the automatic dismiss, so the click handlers decide
        // when the dialog closes.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new PlaylistNameClick(this, dialog, nameInput, playlist, first, secondFlag, thirdFlag));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new PlaylistConfirmClick(playlist, dialog, this, first, secondFlag, thirdFlag));
        nameInput.requestFocus();
    }

    /**
     * Ends the load: -1 means no playlist was stored. The screen reports the outcome and closes
     * shortly after, with RESULT_OK when a playlist was stored; a reload (thirdFlag) goes on to the
     * next screen instead.
     */
    public final void finishAfterDelay(long storedPlaylistId, String name, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        // Any id of zero or less, such as LoadingUiAction's -1, counts as nothing stored.
        boolean stored = storedPlaylistId > 0L;
        if (messageView != null) {
            messageView.setText(context.getString(stored ? R.string.text_finalisation : R.string.error_unknown_occurred));
        }
        // The bar is set to 100 only on success; on failure it keeps its last value.
        if (progressBar != null && stored) progressBar.setProgress(100);
        // After the 300 ms delay the screen may already be closing, so the state is checked again
        // before anything runs.
        activity.handler.postDelayed(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (thirdFlag) {
                // A reload ends through PlaylistLoadResultRunnable: it counts the stored content and
                // opens the next screen (ChannelCountTask kind 1).
                new PlaylistLoadResultRunnable(this, firstFlag, secondFlag, storedPlaylistId, thirdFlag, progressBar, false, name).run();
                return;
            }
            // A non-reload ends here: RESULT_OK if a playlist id was stored, RESULT_CANCELED
            // otherwise.
            activity.setResult(stored ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }, 300L);
    }
}
