/*
 * Carries one boolean result to a screen, view model, callback or sync session and applies it
 * there when posted. The kind picks the handling, and the stored target is cast only inside run().
 * The flag either passes straight through to a setter or callback, or chooses between two branches
 * of focus, visibility, refresh or sync-status work. The fields are final, so every run applies
 * the same flag to the same target.
 */
package androidx.media3.exoplayer.audio;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

import app.adapters.PlaylistManagementAdapter;
import app.epg3.FilmsBroadcastReceiver;
import app.epg3.PlaylistManagementRunnable;
import app.groups.ParentalLockCallback;
import account.ResultListener;

import trakt.sync.SyncSession;
import trakt.sync.TraktSyncCache;
import trakt.sync.TraktSyncManager;

/**
 * Runnable that applies the flag to a target. The kind picks the case, and the target must have
 * the type that case casts to, or run() throws ClassCastException. Any kind other than 0, 4, 5, 7,
 * 8, 9 and 11 to 13 takes the default case; kinds 1, 2, 3, 6 and 10 are set apart in TargetFlagRunnableUnbuiltKinds.
 */
public final class TargetFlagRunnable implements Runnable {
    /**
     * Target of the action; the type it must have depends on a.
     */
    public final Object c;
    // selects which action run() performs on c
    public final int a;
    /**
     * The boolean applied to the target; in the sync default case true marks the initial import
     * completed.
     */
    public final boolean b;

    public TargetFlagRunnable(int kind, Object target, boolean flag) {
        this.a = kind;
        this.c = target;
        this.b = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.b;
        int kind = this.a;
        Object target = this.c;
        switch (kind) {
            case 0:
                ((AudioRendererEventListener.EventDispatcher) target).skipSilenceEnabledChanged(flag);
                return;
            case 4:
                // With the flag set and a benefits card present, the page scrolls to the card's
                // top edge and focuses it; otherwise it falls back to the top of the page.
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) target;
                View highlightView;
                if (flag && (highlightView = subscriptionActivity.benefitsCard) != null) {
                    subscriptionActivity.scrollView.smoothScrollTo(0, highlightView.getTop());
                    subscriptionActivity.benefitsCard.requestFocus();
                    return;
                }
                subscriptionActivity.scrollView.smoothScrollTo(0, 0);
                // Focus goes to the benefits toggle (action 6). The recovered fallback to a primary and a
                // secondary button reads buttons this screen doesn't have: TargetFlagRunnableUnbuiltKinds.
                subscriptionActivity.focusActionById(6L);
                return;
            case 5:
                FrameLayout frameLayout = (FrameLayout) target;
                // reading the field forces AppIntroActivity's static initialization
                Pattern pattern = AppIntroActivity.PATTERN;
                // The categories, VOD and series rows are shown whatever the flag is. Each label's
                // parent is changed only when the label exists and has a View parent, so a layout
                // lacking one of them is skipped silently.
                View categoriesLabel = frameLayout.findViewById(R.id.tvCategoriesLabel);
                if (!(categoriesLabel == null || categoriesLabel.getParent() == null || !(categoriesLabel.getParent() instanceof View))) {
                    ((View) categoriesLabel.getParent()).setVisibility(View.VISIBLE);
                }
                View vodLabel = frameLayout.findViewById(R.id.tvVodLabel);
                if (!(vodLabel == null || vodLabel.getParent() == null || !(vodLabel.getParent() instanceof View))) {
                    ((View) vodLabel.getParent()).setVisibility(View.VISIBLE);
                }
                View seriesLabel = frameLayout.findViewById(R.id.tvSeriesLabel);
                if (!(seriesLabel == null || seriesLabel.getParent() == null || !(seriesLabel.getParent() instanceof View))) {
                    ((View) seriesLabel.getParent()).setVisibility(View.VISIBLE);
                }
                View liveLabel = frameLayout.findViewById(R.id.tvLiveLabel);
                if (!(liveLabel == null || liveLabel.getParent() == null || !(liveLabel.getParent() instanceof View))) {
                    View liveParent = (View) liveLabel.getParent();
                    // 8 is View.GONE and 0 is View.VISIBLE, so only the live row follows the flag:
                    // true shows it, false removes it from the layout.
                    int visibility = 8;
                    if (flag) {
                        visibility = 0;
                    }
                    liveParent.setVisibility(visibility);
                    return;
                }
                return;
            case 7:
                // The receiver is used only to reach its activity.
                FilmsActivity filmsActivity = ((FilmsBroadcastReceiver) target).activity;
                DrawerLayout drawerLayout = filmsActivity.drawerLayout;
                // An open drawer restarts loading whatever the flag is.
                if (drawerLayout != null && drawerLayout.isOpen()) {
                    filmsActivity.startLoading();
                }
                // Content is refreshed only for a true flag on a screen that is not in My Wave
                // mode and is not finishing.
                if (!filmsActivity.myWaveMode && !filmsActivity.isFinishing() && flag) {
                    filmsActivity.refreshContent();
                    return;
                }
                return;
            case 8:
                PlaylistManagementActivity playlistManagementActivity = (PlaylistManagementActivity) target;
                PlaylistManagementAdapter playlistManagementAdapter = playlistManagementActivity.adapter;
                // With no adapter there is no list to focus, so the flag is ignored.
                if (playlistManagementAdapter == null) {
                    return;
                }
                // With more than one item, focus goes to a focusable action button in the row at
                // position 0, searched among set active, edit, move up, move down and delete in
                // that order.
                if (playlistManagementAdapter.getItemCount() > 1) {
                    RecyclerView.ViewHolder firstHolder = playlistManagementActivity.playlistRecycler.findViewHolderForAdapterPosition(0);
                    if (firstHolder != null) {
                        View actionButton = PlaylistManagementActivity.findFocusableChild(firstHolder.itemView, new int[]{R.id.btnSetActive, R.id.btnEditPlaylist, R.id.btnMoveUpPlaylist, R.id.btnMoveDownPlaylist, R.id.btnDeletePlaylist});
                        if (actionButton != null && actionButton.requestFocus()) {
                            return;
                        }
                    }
                } else {
                    // With one item or none, position 0 is checked for the add-playlist footer
                    // button, which is focused only if it is focusable.
                    RecyclerView.ViewHolder footerHolder = playlistManagementActivity.playlistRecycler.findViewHolderForAdapterPosition(0);
                    View footerButton;
                    if (footerHolder != null) {
                        footerButton = footerHolder.itemView.findViewById(R.id.btnAddPlaylistFooter);
                    } else {
                        footerButton = null;
                    }
                    if (footerButton != null && footerButton.isFocusable()) {
                        footerButton.requestFocus();
                        return;
                    }
                }
                // Reached when no row or footer button took focus, for example when no holder is
                // bound at position 0 yet.
                RecyclerView recyclerView = playlistManagementActivity.playlistRecycler;
                // A false flag defers the attempt by posting PlaylistManagementRunnable kind 1 to
                // the list's message queue, so it runs after pending work there; a true flag
                // focuses the list itself.
                if (!flag) {
                    recyclerView.post(new PlaylistManagementRunnable(playlistManagementActivity, 1));
                    return;
                } else {
                    recyclerView.requestFocus();
                    return;
                }
            case 9:
                ((PreferencesFragment) target).backgroundSwitch.setChecked(flag);
                return;
            case 11:
                ((MyWaveViewModel) target).connectedLiveData.setValue(flag);
                return;
            case 12:
                ((ParentalLockCallback) target).onResult(flag);
                return;
            case 13:
                ((ResultListener) target).onResult(flag);
                return;
            // Every remaining kind, including 1, 2, 3, 6, 10 and any out-of-range value, treats
            // the target as a Trakt SyncSession.
            default:
                SyncSession syncSession = (SyncSession) target;
                long sessionId = syncSession.sessionId;
                TraktSyncManager traktSyncManager = syncSession.historySync.context;
                // A true flag marks the initial import completed and clears its skipped mark, each
                // under a key that TraktSyncCache.userKey scopes to the session id; two separate
                // apply() calls write them asynchronously.
                if (flag) {
                    ((SharedPreferences) traktSyncManager.syncSettings.prefs).edit().putBoolean(TraktSyncCache.userKey(sessionId, "initial_import_completed"), true).apply();
                    ((SharedPreferences) traktSyncManager.syncSettings.prefs).edit().putBoolean(TraktSyncCache.userKey(sessionId, "import_skipped"), false).apply();
                }
                // The status is cleared on true and set to the fixed text on false.
                traktSyncManager.setSyncStatus(sessionId, !flag ? "Trakt HTTP 420" : null);
                return;
        }
    }
}
