/*
 * Forwards LiveData emissions to PlaylistGeneralFragment, with kind selecting how each value is
 * read. The kinds are: 0 for the selected playlist, 1 for the playlist list, 2 for a busy flag, 3
 * for a message to toast, 4 for a subscription flag, and any other for premium status. Kind 0 does
 * most of the work: it updates the status line, then follows one of three paths. With no identity
 * or playlist it resets and shows the not-configured state. For a Stalker playlist it clears
 * widgets. Otherwise it shows stats and expiry from cache or loads them. The static stats and
 * expiry caches are shared across fragment instances and are reset whenever they do not match the
 * current identity.
 */
package app.epg3;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.core.AppUtils;
import app.groupmenu.Revision;
import app.ratings.XtreamApiClient;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import app.core.PlaylistUtils;

public final class PlaylistObserver implements Observer {

    /**
     * Chooses how onChanged interprets its value; each instance serves one LiveData source.
     */
    public final int kind;
    public final PlaylistGeneralFragment fragment;

    public PlaylistObserver(PlaylistGeneralFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                PlaylistEntity playlist = (PlaylistEntity) value;
                PlaylistGeneralFragment fragment = this.fragment;
                // Incremented on every playlist emission, including null ones.
                fragment.viewRequestId++;
                String name;
                if (playlist != null) {
                    name = playlist.getName();
                } else {
                    name = null;
                }
                String trimmedName;
                // Blank names become null: "  " gives null, and " Home " gives "Home".
                if (name == null || (trimmedName = name.trim()).isEmpty()) {
                    trimmedName = null;
                }
                fragment.statusDetail = trimmedName;

                // A Stalker playlist takes the short branch below, which clears widgets instead of
                // loading stats and expiry.
                fragment.activeProfileReady = AppUtils.isStalkerPlaylist(playlist);
                fragment.refreshStatusLine();
                Revision identity = fragment.currentIdentity();
                // With no identity or no playlist, both caches are reset and the connection test
                // still runs, with a null playlist.
                if (identity == null || playlist == null) {
                    fragment.resetStatsCache();
                    PlaylistGeneralFragment.resetExpiryCache();
                    fragment.showPlaylistNotConfigured();
                    fragment.runConnectionTest(null);
                    break;
                }

                if (fragment.activeProfileReady) {
                    fragment.resetStatsCache();
                    fragment.pendingPlaylist = null;
                    // The expiry cache survives only if it belongs to this identity.
                    if (!PlaylistGeneralFragment.hasCachedExpiry(identity)) {
                        PlaylistGeneralFragment.resetExpiryCache();
                    }

                    fragment.clearWidgets();
                    fragment.runConnectionTest(playlist);
                    break;
                } else {
                    // The stats card and expiry are shown, and focus from the neighbouring cards
                    // is routed to cardStats.
                    PlaylistGeneralFragment.setVisible(fragment.statsCard, true);
                    PlaylistGeneralFragment.setVisible(fragment.expirationDate, true);
                    View view = fragment.infosCard;
                    if (view != null) {
                        view.setNextFocusDownId(R.id.cardStats);
                    }

                    view = fragment.serverInfoCard;
                    if (view != null) {
                        view.setNextFocusUpId(R.id.cardStats);
                    }

                    view = fragment.activeProfileSelector;
                    if (view != null) {
                        view.setNextFocusDownId(R.id.cardStats);
                    }

                    view = fragment.btnUpdateReport;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    // Cached stats belong to another identity
                    if (PlaylistGeneralFragment.cachedStatsUserId != identity.countRevision || PlaylistGeneralFragment.cachedStatsPlaylistId != identity.groupRevision) {
                        fragment.resetStatsCache();
                    }

                    // Stats are either reloaded or reapplied from the shared cache, never both.
                    boolean needsReload = PlaylistGeneralFragment.shouldReloadStats(identity);
                    if (needsReload) {
                        fragment.loadStats();
                    } else {
                        fragment.applyCachedStats(identity);
                    }

                    fragment.refreshCheckboxes();
                    fragment.loadServerSpeed();
                    // Expiry is shown from cache when it matches the identity; otherwise it is
                    // loaded, with pendingPlaylist holding the credentials in use, or the
                    // not-configured state is shown when no credentials can be built.
                    if (PlaylistGeneralFragment.hasCachedExpiry(identity)) {
                        fragment.showExpiryInfo();
                    } else {
                        PlaylistGeneralFragment.resetExpiryCache();
                        XtreamApiClient credentials = PlaylistGeneralFragment.toCredentials(playlist);
                        if (credentials != null) {
                            fragment.pendingPlaylist = credentials;
                            fragment.loadExpiry(credentials);
                        } else {
                            fragment.pendingPlaylist = null;
                            fragment.showPlaylistNotConfigured();
                        }
                    }

                    // Both non-null branches run the connection test with the same playlist.
                    fragment.runConnectionTest(playlist);
                }
                break;
            }
            case 1: {
                List items = (List) value;
                PlaylistGeneralFragment fragment = this.fragment;
                ArrayList playlistList = fragment.availablePlaylists;
                // Clearing first makes the list mirror the latest emission; a null emission leaves
                // it empty.
                playlistList.clear();
                if (items != null) {
                    playlistList.addAll(items);
                }

                fragment.refreshUpdateEnabled();
                break;
            }
            case 2: {
                Boolean busy = (Boolean) value;
                PlaylistGeneralFragment fragment = this.fragment;
                // A null value counts as not busy.
                fragment.isSwitching = Boolean.TRUE.equals(busy);
                fragment.refreshUpdateEnabled();
                break;
            }
            case 3: {
                String message = (String) value;
                // Blank messages are ignored, and the toast is shown only while the fragment is
                // added, since requireContext throws otherwise.
                if (message != null && !message.trim().isEmpty()) {
                    Fragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), message, 0).show();
                    }
                }
                break;
            }
            case 4:
                // The value is passed on unchanged and may be null.
                this.fragment.updateSubscriptionUi((Boolean) value);
                break;
            default: {
                PlaylistGeneralFragment fragment = this.fragment;
                // This kind ignores the emitted value and reads premiumStatus's current value
                // instead.
                fragment.showSubscriptionType(fragment.resolvePremium((Boolean) fragment.premiumManager.premiumStatus.getValue()));
            }
        }
    }
}
