package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import account.ParentalLockManager;
import app.playback.MultiTileController;
import app.content.SearchFilter;
import app.playback.PlayerOverlayViews;
import app.remote.KeyId;
import app.remote.RemoteControlMapping;
import app.remote.VodAction;
import app.ratings.SerieMetadata;
import backup.BackupFile;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

/**
 * A posted or queued step of several screens. kind picks the step, and first, second and third
 * are what its caller captured for it.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int generation;
    public final boolean withEpgPanel;
    public final boolean animate;

    public DeferredTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.generation = 0;
        this.withEpgPanel = false;
        this.animate = false;
    }

    /**
     * A single-tile layout posted until the container has a size. generation is the controller's
     * generation when it was posted.
     */
    public DeferredTask(MultiTileController controller, int generation, PlayerOverlayViews views,
            boolean withEpgPanel, boolean animate, int kind) {
        this.kind = kind;
        this.first = controller;
        this.second = views;
        this.third = null;
        this.generation = generation;
        this.withEpgPanel = withEpgPanel;
        this.animate = animate;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                MultiTileController controller = (MultiTileController) first;
                // A reset in between bumps the generation, which makes this post stale.
                if (controller.generation == generation) {
                    controller.layoutSingleTile((PlayerOverlayViews) second, withEpgPanel, animate);
                }
                return;
            }
            case 4: {
                // The loaded sources (EpgSourcesLoader mode 0) replace the lists; the program
                // counts per source are then loaded (mode 1), with a spinner on the rows meanwhile.
                EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) first;
                activity.sourceEntries.clear();
                activity.sourceEntries.addAll((ArrayList) second);
                // The loaded state is kept apart (as copies) so that the save can compare with it.
                activity.savedSources.clear();
                for (Object o : (ArrayList) second) {
                    activity.savedSources.add(EpgSourcesAdvancedActivity.copyFilter((SearchFilter) o));
                }
                activity.existingSources.clear();
                activity.existingSources.addAll((ArrayList) third);
                activity.adapter.notifyDataSetChanged();
                activity.setLoading(false);
                activity.updateEmptyState();
                activity.countingPrograms = true;
                activity.executor.execute(new EpgSourcesLoader(activity, 1));
                return;
            }
            case 5: {
                // An episode card's image and the series poster both failed (PosterRequestListener):
                // the card loads the season image, as EpisodeAdapter.bindImage loads it when it is
                // the only one left, while the screen is alive. A season without an image of its own
                // has the series poster as its image (SeasonListAdapter.showEpisodes), which has
                // failed already: Glide would restart that failed load, and fail again, without end.
                ImageView imageView = (ImageView) second;
                EpisodeAdapter adapter = ((PosterRequestListener) first).owner;
                if (EpisodeAdapter.isActivityAlive(imageView)
                        && !TextUtils.equals((String) third, EpisodeAdapter.extractUrl(adapter.posterUrl))) {
                    adapter.loadImage(imageView, (String) third, 3, null, null, null);
                }
                return;
            }
            case 8: {
                // The films screen's side menu (FilmsFocusListener, list layout): it opens while
                // its anchor holds the focus and is closed, and closes once the focus has left it.
                FilmsActivity activity = (FilmsActivity) first;
                TextView[] labels = (TextView[]) third;
                if (((View) second).hasFocus()) {
                    if (!activity.isMenuOpen) {
                        activity.animateMenu(true, labels, null);
                    }
                } else if (activity.isMenuOpen) {
                    activity.animateMenu(false, labels, null);
                }
                return;
            }
            case 12: {
                // The search screen's playlist picker is laid out: the current scope's row takes
                // focus (row 0 stands for all playlists), as TaskRunnable kind 22 does for the
                // profile screen's picker.
                GlobalSearchActivity activity = (GlobalSearchActivity) first;
                RecyclerView recyclerView = (RecyclerView) third;
                long id = activity.allPlaylistsScope ? -1L : activity.selectedPlaylistId;
                int focusedIndex = 0;
                ArrayList rows = (ArrayList) second;
                for (int i = 0; i < rows.size(); i++) {
                    if (((TaggedValue) rows.get(i)).sourceId == id) {
                        focusedIndex = i;
                        break;
                    }
                }
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(focusedIndex);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else if (recyclerView.getChildCount() > 0) {
                    recyclerView.getChildAt(0).requestFocus();
                }
                return;
            }
            case 20: {
                // The subtitle appearance dialog closed (ClickDispatcher kind 19): the position
                // status is re-read as PreferencesUpdater shows it, and the row gets the focus back.
                PreferencesFragment fragment = (PreferencesFragment) first;
                if (fragment.isAdded()) {
                    int position = app.subtitle.SubtitleAppearanceHelper.validateOptionIndex(
                            app.subtitle.SubtitleAppearanceHelper.appearancePreferences(fragment.requireContext()).getInt("pref_subtitle_position", 0));
                    PreferencesFragment.setSubtitlePositionText((TextView) second, position);
                    ((android.view.View) third).requestFocus();
                }
                return;
            }
            case 22: {
                // A security row's PIN step (PreferencesFragment.postUpdate, on its background
                // executor): the callback learns on the main thread whether one of the profiles
                // handed over already has a PIN.
                PreferencesFragment fragment = (PreferencesFragment) first;
                ParentalLockManager locks = ParentalLockManager.getInstance(fragment.requireContext());
                boolean pinSet = false;
                for (Object profile : (ArrayList) second) {
                    if (locks.isPinProtected(((UserEntity) profile).getUserId())) {
                        pinSet = true;
                        break;
                    }
                }
                boolean found = pinSet;
                fragment.mainHandler.post(() -> {
                    if (fragment.isAdded()) {
                        ((BooleanCallback) third).onChanged(found);
                    }
                });
                return;
            }
            case 24: {
                // The sections picked for a settings backup (PreferencesCallback's selection).
                PreferencesFragment fragment = (PreferencesFragment) first;
                fragment.startBackup((SharedPreferences) second, fragment.getBackupStatusView(), false, (java.util.Set<String>) third);
                return;
            }
            case 25: {
                // A settings backup was written (GroupActionRunnable). CallbackRunnable has already
                // cleared backupRunning/backupTask and dismissed the progress dialog; as the failure
                // kinds (BackupChoiceTask 6-8) do, the status shows the last backup time, and the
                // written file's name is shown.
                PreferencesFragment fragment = (PreferencesFragment) first;
                TextView statusView = fragment.getBackupStatusView();
                if (statusView != null) {
                    fragment.showLastBackupTime(statusView, (SharedPreferences) second);
                }
                Toast.makeText(fragment.requireContext(), ((BackupFile) third).file.getName(), Toast.LENGTH_LONG).show();
                return;
            }
            case 26: {
                // The live player EPG start screen after a profile choice (ProfileSelectionAction): the
                // resume target's intent (AppUtils.buildEpgIntent, launched as SplashActivity.launchWithIntents
                // does) or else the guide opens, and the profile screen closes as openStartupScreen does.
                com.albevo.wave_iptv.ProfileSelectionActivity activity = (com.albevo.wave_iptv.ProfileSelectionActivity) first;
                if (activity.isFinishing()) {
                    return;
                }
                activity.startActivity(second != null
                        ? ((android.content.Intent[]) ((app.binding.LocalBindingManager) second).delegate)[0]
                        : (android.content.Intent) third);
                activity.finish();
                return;
            }
            case 28: {
                // A VOD gesture picked in the remote-mapping chooser. As the player keys' choice does
                // (CallbackDispatcher.assignPlayerMapping), premium comes first and the whole section is
                // rewritten from the in-memory choices, here under "vod_player_": gestures are plain
                // overrides (RemoteControlMapping.loadVodActions), so no other gesture is swapped.
                RemoteControlMappingFragment fragment = (RemoteControlMappingFragment) first;
                MenuRowHolder row = (MenuRowHolder) second;
                if (fragment.ensurePremium() && fragment.gestureChoices.get(row.model) != third) {
                    fragment.gestureChoices.put(row.model, (VodAction) third);
                    fragment.refreshGestureRow(row);
                    Context context = fragment.requireContext();
                    synchronized (RemoteControlMapping.class) {
                        if (RemoteControlMapping.isEnabled(context)) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
                            for (Map.Entry<KeyId, VodAction> entry : fragment.gestureChoices.entrySet()) {
                                editor.putString("vod_player_" + entry.getKey().key, entry.getValue().key);
                            }
                            editor.apply();
                        }
                    }
                }
                return;
            }
            case 29: {
                // The series' TMDB details (UiResultConsumer mode 3) for the TMDB id second, applied
                // while that id is still the screen's: what is empty is filled, the logo loads
                // (DetailsImageCallback cross-fades logo and title), the header is bound and shown,
                // and the backdrop loads last so that the reveal's provider backdrop doesn't cover it.
                SerieDetailsActivity activity = (SerieDetailsActivity) first;
                String requestedId = (String) second;
                SerieMetadata metadata = (SerieMetadata) third;
                if (metadata == null || activity.isFinishing() || activity.isDestroyed()
                        || !TextUtils.equals(requestedId, activity.tmdbId)) {
                    return;
                }
                activity.lastLoadedTmdbId = requestedId;
                activity.pendingTmdbIdRequest = null;
                if (TextUtils.isEmpty(activity.logoUrl)) activity.logoUrl = metadata.logoUrl;
                if (TextUtils.isEmpty(activity.backdropUrl)) activity.backdropUrl = metadata.backdropUrl;
                if (TextUtils.isEmpty(activity.summaryText)) activity.summaryText = metadata.overview;
                if (TextUtils.isEmpty(activity.ratingText) && metadata.voteAverage != null) {
                    activity.ratingText = String.valueOf(metadata.voteAverage);
                }
                if (TextUtils.isEmpty(activity.releaseDateText)) activity.releaseDateText = metadata.releaseYear;
                if (TextUtils.isEmpty(activity.genresText)) activity.genresText = metadata.genres;
                if (TextUtils.isEmpty(activity.directorsText)) activity.directorsText = metadata.director;
                if (TextUtils.isEmpty(activity.castText)) activity.castText = metadata.cast;
                activity.bindMetadata();
                activity.finishLoadIfReady();
                if (!TextUtils.isEmpty(activity.logoUrl) && activity.titleLogoView != null) {
                    Glide.with(activity).load(activity.logoUrl)
                            .listener(new DetailsImageCallback(activity, 2)).into(activity.titleLogoView);
                }
                if (!TextUtils.isEmpty(activity.backdropUrl)) {
                    activity.loadBackdrop(activity.backdropUrl);
                }
                return;
            }
            default:
                return;
        }
    }
}
