/*
 * Applies a computed sync status for one user and playlist to the cloud sync fragment's views,
 * then asks the view model to load bucket settings. It does nothing unless the session's active
 * user and the fragment's target playlist still match the values captured at construction, so a
 * result for an earlier selection is dropped. Within that check, the status icon, texts and
 * provider warning also need the fragment attached, while the bucket label, pull button, toggle
 * button and settings load each have their own guards. The user id shown comes from the signed-in
 * account, with a stored remote premium owner id as the fallback.
 */
package app.clicks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import account.PremiumManager;
import account.SessionManager;
import integration.SyncProvider;
import app.sync3.PlaylistSyncUtils;
import androidx.core.content.ContextCompat;

public final class CloudSyncStatusRunnable implements Runnable {
   public final CloudSyncFragment fragment;
   public final long userId;
   public final long playlistId;
   /**
    * Drives the icon, colours, status texts and whether the provider warning shows.
    */
   public final boolean syncActive;
   /**
    * Passed to getPlaylistLabel for the active playlist button text. It is separate from
    * playlistId, which is used for the staleness check and the settings load.
    */
   public final long activePlaylistValue;
   public final SyncProvider provider;
   /**
    * When false, the bucket text shows the not-linked string instead of the bucket name.
    */
   public final boolean bucketLinked;
   public final String bucketName;
   /**
    * A linked playlist shows the pull button and the unlink label, and resolves a session id for
    * the settings load.
    */
   public final boolean playlistLinked;
   /**
    * Lets the toggle button show as relink when the playlist is not linked.
    */
   public final boolean canRelink;
   /**
    * Passed as the second argument to loadBucketSettings.
    */
   public final boolean forceSync;

   public CloudSyncStatusRunnable(CloudSyncFragment fragment, long userId, long playlistId, boolean syncActive, long activePlaylistValue, SyncProvider provider, boolean bucketLinked, String bucketName, boolean playlistLinked, boolean canRelink, boolean forceSync) {
      this.fragment = fragment;
      this.userId = userId;
      this.playlistId = playlistId;
      this.syncActive = syncActive;
      this.activePlaylistValue = activePlaylistValue;
      this.provider = provider;
      this.bucketLinked = bucketLinked;
      this.bucketName = bucketName;
      this.playlistLinked = playlistLinked;
      this.canRelink = canRelink;
      this.forceSync = forceSync;
   }

   @Override
   public final void run() {
      CloudSyncFragment fragment = this.fragment;
      SessionManager store = fragment.sessionManager;
      if (store != null) {
         long activeUserId = store.getActiveUserId();
         long userId = this.userId;
         if (activeUserId == userId) {
            long activePlaylistId = fragment.getTargetPlaylistId();
            long playlistId = this.playlistId;
            if (activePlaylistId == playlistId) {
               if (fragment.isAdded()) {
                  boolean active = this.syncActive;
                  int colorRes;
                  // Example: syncActive true gives a cloud icon tinted green and the enabled text;
                  // false gives the cloud-off icon in the warning colour and the disabled text.
                  if (active) {
                     colorRes = R.color.custom_group_success_green;
                  } else {
                     colorRes = R.color.warning_color;
                  }

                  ImageView icon = fragment.activeStateIcon;
                  if (icon != null) {
                     icon.setImageResource(active ? R.drawable.ic_cloud : R.drawable.ic_cloud_off);
                     fragment.activeStateIcon.setColorFilter(ContextCompat.getColor(fragment.requireContext(), colorRes));
                  }

                  TextView stateText = fragment.activeStateText;
                  if (stateText != null) {
                     stateText.setText(active ? R.string.cloud_sync_active_state_enabled
                           : R.string.cloud_sync_active_state_disabled);
                     fragment.activeStateText.setTextColor(ContextCompat.getColor(fragment.requireContext(), colorRes));
                  }

                  TextView playlistButton = fragment.activePlaylistButton;
                  if (playlistButton != null) {
                     playlistButton.setText(fragment.getPlaylistLabel(this.activePlaylistValue));
                  }

                  TextView messageText = fragment.activeMessageText;
                  if (messageText != null) {
                     messageText.setText(active ? R.string.cloud_sync_active_playlist_synced
                           : R.string.cloud_sync_active_playlist_not_linked);
                  }

                  View warningContainer = fragment.traktWarningContainer;
                  if (warningContainer != null) {
                     SyncProvider provider = this.provider;
                     // The provider warning shows only while sync is active and the provider is
                     // not NONE.
                     warningContainer.setVisibility(active && provider != SyncProvider.NONE ? View.VISIBLE : View.GONE);
                     TextView warningText = (TextView) fragment.traktWarningContainer.findViewById(R.id.tvCloudSyncTraktWarning);
                     if (warningText != null) {
                        // SIMKL gets its own warning text. Every other provider, NONE included,
                        // shows the PrivaVia or Trakt VOD warning.
                        if (provider == SyncProvider.SIMKL) {
                           warningText.setText(android.support.v4.media.session.ResourceStrings.getString(R.string.simkl_cloud_warning, fragment.requireContext()));
                        } else {
                           warningText.setText(provider == SyncProvider.PRIVAVIA ? R.string.cloud_sync_privavia_vod_warning
                                 : R.string.cloud_sync_trakt_vod_warning);
                        }
                     }
                  }

                  fragment.updateActivePlaylistButton();
               }

               String sessionId = null;
               String uid;
               // In this labeled block, a non-empty signed-in uid breaks out early. Otherwise the
               // stored fallback is tried, and every failure path leaves uid null.
               resolveUid: {
                  try {
                     FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                     if (currentUser != null && !TextUtils.isEmpty(currentUser.getUid())) {
                        uid = currentUser.getUid();
                        break resolveUid;
                     }
                  } catch (Exception e) {
                  }

                  // Fall back to the stored owner of the remote premium account
                  try {
                     Context context = fragment.getContext();
                     if (context != null) {
                        PremiumManager premiumManager = PremiumManager.getInstance(context.getApplicationContext());
                        if (premiumManager != null) {
                           uid = premiumManager.preferences.getString("remotePremiumOwnerUid", null);
                        } else {
                           uid = null;
                        }

                        // An empty stored value is treated as absent.
                        if (TextUtils.isEmpty(uid)) {
                           uid = null;
                        }
                     } else {
                        uid = null;
                     }
                  } catch (Exception e) {
                     uid = null;
                  }
               }

               String shortUid;
               if (!TextUtils.isEmpty(uid)) {
                  // shortenCode is applied to both the uid and the bucket name before they are
                  // displayed.
                  shortUid = CloudSyncFragment.shortenCode(uid);
               } else {
                  shortUid = null;
               }

               TextView bucketText = fragment.syncBucketText;
               String bucketName = this.bucketName;
               if (bucketText != null) {
                  if (this.bucketLinked) {
                     String shortBucket = CloudSyncFragment.shortenCode(bucketName);
                     if (!TextUtils.isEmpty(shortUid)) {
                        // With a known user, the label combines the short bucket and the short
                        // uid; without one, it shows only the short bucket.
                        fragment.syncBucketText.setText(bucketText.getContext().getString(R.string.cloud_sync_bucket_with_user, shortBucket, shortUid));
                     } else {
                        fragment.syncBucketText.setText(shortBucket);
                     }
                  } else {
                     bucketText.setText(R.string.cloud_sync_status_not_linked);
                  }
               }

               boolean linked = this.playlistLinked;
               // Pulling needs a linked playlist and a known user. When available, the button is
               // shown, but it is disabled while another operation is pending. Example: linked,
               // user 5 and operationPending true give a visible but disabled button.
               boolean pullAvailable = linked && userId != -1L;
               boolean pullEnabled = pullAvailable && !fragment.operationPending;

               View pullButton = fragment.manualPullButton;
               if (pullButton != null) {
                  // Focus is read before the button is made unfocusable. If the button had focus,
                  // focus moves to the first focusable control, so it is not left on a disabled
                  // button.
                  boolean hadFocus = pullButton.hasFocus();
                  fragment.manualPullButton.setVisibility(pullAvailable ? View.VISIBLE : View.GONE);
                  fragment.manualPullButton.setEnabled(pullEnabled);
                  fragment.manualPullButton.setFocusable(pullEnabled);
                  fragment.manualPullButton.setFocusableInTouchMode(pullEnabled);
                  if (!pullEnabled && hadFocus) {
                     fragment.requestFocusDeferred(fragment.findFirstFocusableControl());
                  }
               }

               if (fragment.generateCodeButton != null) {
                  fragment.updateFocusOrder();
               }

               if (fragment.toggleSyncButton != null) {
                  // Loading is true while the busy flag that CloudLinkClickListener sets in
                  // premium live data is true, or while either pending flag is set.
                  boolean loading = Boolean.TRUE.equals(fragment.viewModel.premiumLiveData.getValue())
                        || fragment.cloudActionPending || fragment.operationPending;

                  View toggleButton = fragment.toggleSyncButton;
                  boolean canRelink = this.canRelink;
                  // Example: a playlist that is not linked but can be relinked shows a relink
                  // button; a linked playlist shows unlink; with neither, the button is hidden.
                  toggleButton.setVisibility(linked || canRelink ? View.VISIBLE : View.GONE);
                  fragment.toggleSyncButton.setEnabled(!loading && (linked || canRelink));
                  fragment.toggleSyncButton.setTag(Boolean.valueOf(linked));
                  // While loading, the text reads loading and the button is disabled whatever the
                  // link state.
                  fragment.toggleSyncButton.setText(loading ? R.string.cloud_sync_loading
                        : linked ? R.string.cloud_playlist_unlink : R.string.cloud_playlist_relink);
                  fragment.updateFocusOrder();
               }

               if (fragment.viewModel != null && fragment.isAdded()) {
                  if (linked) {
                     // A session id is resolved only for linked playlists; otherwise null is
                     // passed.
                     sessionId = PlaylistSyncUtils.resolveSessionId(userId, fragment.requireContext(), bucketName, null);
                  }

                  CloudSyncViewModel viewModel = fragment.viewModel;
                  // The two branches differ only in passing forceSync as the second argument.
                  if (this.forceSync) {
                     viewModel.loadBucketSettings(playlistId, true, sessionId);
                  } else {
                     viewModel.loadBucketSettings(playlistId, false, sessionId);
                  }
               }
            }
         }
      }
   }
}
