/*
 * Routes menu, search, key and dialog events from the player overlay to the EpgFragment it wraps,
 * and holds no state beyond that fragment and an int mode. The mode changes behavior only in
 * onCancel2 and onActionComplete. Mode 2 leaves the guide, either directly or through an exit
 * dialog. Any other mode resets focus or, on a television, brings up the channel info bar. Most
 * methods read the fragment's overlay holder, and several also read the data model's selected
 * channel. When one of these is missing they bail out or fall back to a focus reset.
 */
package app.epg3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.sports.InfoBarBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import app.epg.OverlayUtils;

import java.util.Date;

import kotlin.text.StringsKt;

import app.core.PlayerSettings;
import app.core.MenuCallback;

import app.playback.InfoBarHelper;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.TrackPreferenceHelper;

import app.theme2.ThemeUtils;

public final class EpgCallbacks implements MenuCallback {
   public final EpgFragment fragment;
   /**
    * Picks the branch in onCancel2 and onActionComplete: 2 takes the guide-exit path, and every
    * other value takes the default branch.
    */
   public final int mode;

   public EpgCallbacks(EpgFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   /**
    * Rebinds the overlay's current views; a missing overlay holder passes null to bindOverlay.
    */
   public void onOverlayChanged() {
      EpgFragment fragment = this.fragment;
      OverlayHolder overlay = fragment.overlay;
      fragment.bindOverlay(overlay != null ? (PlayerOverlayViews) overlay.overlayHolder : null);
   }

   public void applyFilter(boolean reset) {
      EpgFragment fragment = this.fragment;
      PlaybackParams params = fragment.getDataModel().selectedChannel.getValue();
      // With reset, the pending filter and its query are cleared and refreshFilter is skipped;
      // without it, the filter is refreshed and pending values are kept.
      if (reset) {
         fragment.pendingFilter = null;
         fragment.pendingFilterQuery = null;
      }
      if (!reset) {
         fragment.refreshFilter();
      }
      // Whichever branch ran above, the overlay channel is refreshed only while the guide is
      // hidden, the overlay is visible and a channel is selected.
      if (!fragment.isGuideShown()) {
         OverlayHolder overlay = fragment.overlay;
         if (overlay != null && overlay.visible && params != null) {
            fragment.updateOverlayChannel(params, null);
         }
      }
   }

   @Override
   public void onCancel2() {
      int mode = this.mode;
      EpgFragment fragment = this.fragment;
      // Mode 2 leaves the guide; any other mode only resets focus.
      switch (mode) {
         case 2:
            fragment.exitGuide();
            return;
         default:
            fragment.resetFocus(true);
            return;
      }
   }

   /**
    * Rebuilds the track selector parameters from stored settings and pushes them in one
    * setParameters call, then refreshes the video size and rebinds the overlay. Nothing happens
    * once the player is released or when there is no track selector.
    */
   public void applyTrackSettings() {
      EpgFragment fragment = this.fragment;
      TrackPreferenceHelper trackPreferences = fragment.trackPreferences;
      if (!fragment.isPlayerReleased()) {
         Context context = fragment.getContext();
         Context applicationContext;
         // The application context is preferred, with the fragment's own context as fallback; with
         // neither, the method returns before touching the selector.
         if (context == null || (applicationContext = context.getApplicationContext()) == null) {
            applicationContext = fragment.getContext();
            if (applicationContext == null) {
               return;
            }
         }
         DefaultTrackSelector trackSelector = fragment.trackSelector;
         if (trackSelector != null) {
            try {
               PlayerSettings settings = PlayerSettings.getInstance(applicationContext);
               // The builder starts from the selector's current parameters, allows tracks beyond
               // renderer capabilities, and takes tunneling from the saved audio tunneling
               // setting.
               DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                     .setExceedRendererCapabilitiesIfNecessary(true).setTunnelingEnabled(settings.isAudioTunnelingEnabled());
               // Order matters: selection is prepared and track limits are applied before the
               // audio preference is loaded and the preferences are written into the same builder,
               // so the selector receives the combined result once.
               fragment.prepareTrackSelection();
               fragment.getTrackSettings().applyTrackLimits(builder);
               trackPreferences.loadAudioPreference(applicationContext);
               trackPreferences.applyTrackPreferences(applicationContext, builder);
               trackSelector.setParameters(builder);
               fragment.onTrackSettingsApplied();
               Player player = fragment.player;
               if (player != null) {
                  VideoSize videoSize = player.getVideoSize();
                  if (videoSize != null) {
                     fragment.updateVideoSize(videoSize);
                  }
               }
               OverlayHolder overlay = fragment.overlay;
               if (overlay != null) {
                  PlayerOverlayViews views = (PlayerOverlayViews) overlay.overlayHolder;
                  if (views != null) {
                     fragment.bindOverlay(views);
                  }
               }
            } catch (Exception e) {
               // Any failure while building or applying is logged and swallowed; if it happens
               // before setParameters, the previous parameters stay in place.
               Log.e("EpgCallbacks", "Failed to apply track settings", e);
            }
         }
      }
   }

   /**
    * Searches from the visible overlay for the selected channel. Only when performSearch reports
    * success is the result applied and focus reset.
    */
   public void onSearchSubmit(String query) {
      EpgFragment fragment = this.fragment;
      OverlayHolder overlay = fragment.overlay;
      if (overlay != null && overlay.visible) {
         PlayerOverlayViews views = (PlayerOverlayViews) overlay.overlayHolder;
         if (views != null) {
            PlaybackParams params = fragment.getDataModel().selectedChannel.getValue();
            if (params != null) {
               String searchText = fragment.resolveSearchText(params);
               // Text derived from the channel wins. The fragment's stored query is the fallback,
               // and if that is null or blank the method ends without searching.
               if (searchText == null) {
                  searchText = fragment.searchQuery;
                  if (searchText == null || StringsKt.isBlank(searchText)) {
                     searchText = null;
                  }
                  if (searchText == null) {
                     return;
                  }
               }
               try {
                  fragment.prepareSearch(views);
                  if (fragment.performSearch(params, searchText, views)) {
                     fragment.applySearchResult(params, false, true);
                     fragment.resetFocus(true);
                  }
               } catch (Exception e) {
                  // Failures from preparing or running the search are logged, not propagated to
                  // the caller.
                  Log.e("EpgCallbacks", "Overlay search failed", e);
               }
            }
         }
      }
   }

   public void onCancel() {
      this.fragment.cancelSearch();
   }

   /**
    * Returns true only for an enter or D-pad key whose focused view lies inside the overlay; in
    * the non-compact layout the channel navigator panel must also be showing. Every other case
    * returns false, including a missing overlay or no focused view anywhere.
    */
   public boolean handleKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // Only D-pad and enter keys are handled here
      if (keyCode != KeyEvent.KEYCODE_ENTER) {
         switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
               break;
            default:
               return false;
         }
      }
      EpgFragment fragment = this.fragment;
      OverlayHolder overlay = fragment.overlay;
      if (overlay != null) {
         PlayerOverlayViews views = (PlayerOverlayViews) overlay.overlayHolder;
         if (views != null) {
            // Focus is looked for in the overlay root first and, when that holds none, in the
            // whole activity.
            View view = views.root.findFocus();
            if (view == null) {
               Activity activity = fragment.getActivity();
               if (activity != null) {
                  view = activity.getCurrentFocus();
               } else {
                  view = null;
               }
               if (view == null) {
                  return false;
               }
            }
            if (OverlayUtils.isCompact(views)) {
               OverlayHolder current = fragment.overlay;
               if (current == null || !current.isViewWithin(view)) {
                  return false;
               }
            } else {
               View channelPanel = views.channelNavigatorPanel;
               if (channelPanel == null || !channelPanel.isShown()) {
                  return false;
               }
               OverlayHolder current = fragment.overlay;
               if (current == null || !current.isViewWithin(view)) {
                  return false;
               }
            }
            return true;
         }
      }
      return false;
   }

   public boolean dismissGuide() {
      // Returns whatever resetFocus reports for a full reset.
      return this.fragment.resetFocus(true);
   }

   @Override
   public void onActionComplete() {
      int mode = this.mode;
      RecyclerView.Adapter adapter = null;
      switch (mode) {
         case 2:
            {
               EpgFragment fragment = this.fragment;
               Dialog exitDialog = fragment.exitDialog;
               // While the exit dialog is already showing nothing happens, so repeated actions do
               // not stack dialogs.
               if (exitDialog == null || !exitDialog.isShowing()) {
                  OverlayHolder overlay = fragment.overlay;
                  // With the overlay visible over a hidden guide and a context available, the
                  // dialog from ThemeUtils.showThemePicker is shown and kept in exitDialog for the
                  // check above. In every other case the guide is left at once.
                  if (overlay != null && overlay.visible && !fragment.isGuideShown()) {
                     Context context = fragment.getContext();
                     if (context == null) {
                        fragment.exitGuide();
                     } else {
                        fragment.exitDialog = ThemeUtils.showThemePicker(context, null, new EpgDialogCallback(fragment, 17), new EpgDialogCallback(fragment, 3));
                     }
                  } else {
                     fragment.exitGuide();
                  }
               }
               return;
            }
         default:
            {
               EpgFragment fragment = this.fragment;
               // Off a television this branch just resets focus. On one, it tries to show the info
               // bar for the selected channel and resets focus only when that did not happen.
               if (!EpgFragment.isTelevision()) {
                  fragment.resetFocus(true);
               } else {
                  boolean television = EpgFragment.isTelevision();
                  boolean shown = false;
                  if (television) {
                     OverlayHolder overlay = fragment.overlay;
                     if (overlay != null) {
                        PlayerOverlayViews views = (PlayerOverlayViews) overlay.overlayHolder;
                        if (views != null) {
                           PlaybackParams params = fragment.getDataModel().selectedChannel.getValue();
                           if (params != null) {
                              fragment.bindOverlay(views);
                              PlayerView playerView = views.playerView;
                              if (playerView != null) {
                                 playerView.hideController();
                              }
                              InfoBarHelper infoBarHelper = fragment.infoBarHelper;
                              String time = fragment.formatTime(new Date());
                              InfoBarBinding binding = InfoBarBinding.bind(views.infoBar);
                              boolean bound;
                              // A null binding leaves bound false, which clears the info flag in
                              // the data model and makes the method fall back to resetFocus.
                              if (binding == null) {
                                 bound = false;
                              } else {
                                 InfoBarHelper.reset(binding);
                                 InfoBarHelper.setText((TextView) binding.titleView, params.channelName);
                                 InfoBarHelper.setText((TextView) binding.timeView, time);
                                 ImageView logoView = (ImageView) binding.logoView;
                                 if (logoView != null) {
                                    String logoUrl = params.channelLogo;
                                    // A non-blank logo URL loads through Glide, with the channel
                                    // icon as placeholder and error image. A null or blank URL
                                    // cancels any pending load on the view and sets the icon
                                    // directly, so a previous channel's logo cannot arrive later.
                                    if (logoUrl != null && !StringsKt.isBlank(logoUrl)) {
                                       ((RequestBuilder) ((RequestBuilder) Glide.with(logoView)
                                             .load(logoUrl).placeholder(R.drawable.ic_channels)).error(R.drawable.ic_channels))
                                             .into(logoView);
                                    } else {
                                       RequestManager requestManager = Glide.with(logoView);
                                       requestManager.clear(logoView);
                                       logoView.setImageResource(R.drawable.ic_channels);
                                    }
                                 }
                                 InfoBarHelper.updateVisibility(binding, false, true);
                                 RecyclerView programList = (RecyclerView) binding.programList;
                                 if (programList != null) {
                                    adapter = programList.getAdapter();
                                 }
                                 // The program list is made visible only when its adapter has at
                                 // least one item; an empty or missing adapter leaves its
                                 // visibility untouched.
                                 if (adapter != null && adapter.getItemCount() > 0) {
                                    InfoBarHelper.setListVisible(programList, true);
                                 }
                                 infoBarHelper.show(binding);
                                 InfoBarHelper.focusList(binding.root, (RecyclerView) binding.channelList);
                                 bound = true;
                              }
                              // The data model's info flag follows bound whether true or false.
                              fragment.getDataModel().setInfoVisible(bound);
                              if (bound) {
                                 Context context = fragment.getContext();
                                 if (context != null) {
                                    // The info duration is reloaded from storage and cached on the
                                    // fragment each time before channel info is shown. Without a
                                    // context, shown stays false, so focus is reset even though
                                    // the bar was bound.
                                    fragment.showChannelInfo(params, fragment.infoDuration = EpgFragment.loadInfoDuration(context), false);
                                    shown = bound;
                                 }
                              } else {
                                 shown = bound;
                              }
                           }
                        }
                     }
                  }
                  if (!shown) {
                     fragment.resetFocus(true);
                  }
               }
               return;
            }
      }
   }
}
