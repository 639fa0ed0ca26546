/*
 * Lists the channels of one group, or of the favorites tab, and lets the user show or hide them,
 * reorder them with the D-pad, sort them and write the order back to the database. Loading and
 * saving run on one single-thread executor, and each run captures a request token and the current
 * RecyclerView; isCurrentRequest compares these with requestGeneration and the active account so
 * that late results can be dropped. Reorder mode is the state focusedIndex != -1. The right key
 * enters it after copying the list into channelsBackup, Enter renumbers and saves, and the back
 * key or onPause restores the backup. Entering reorder mode, toggling a channel and saving all
 * require isPremium, and the toggle, reset and sort buttons are refreshed from the in-memory
 * channels list after changes.
 */
package com.albevo.wave_iptv;

import app.callbacks.BackPressCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.datasource.cache.DispatchingOrderComparator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.ui.ActionQueueHolder;

import app.jaldavik.JaldaVik;

import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.focus.SwitchObserver;

import app.content.IntKeyExtractor;


import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.epg3.PendingIds;
import app.epg3.SortOrder;
import app.epg3.SettingsAdapter;
import app.epg3.FragmentIdleCheck;
import app.epg3.VisibilityCheck;
import app.epg3.CollatorComparator;
import app.epg3.ChannelHiddenStateTask;
import app.epg3.ChannelVisibilityClickListener;
import app.epg3.ChannelVisibilityUpdate;
import app.epg3.ChannelVisibilityItem;
import app.epg3.ChannelListUpdater;

import util.PremiumGuard;

import app.expand.DpadNavigator;
import app.expand.LongPressScroller;

import app.sync3.GroupSyncCoordinator;
import app.sync3.SyncManager;

import account.SessionManager;
import account.PremiumManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ArrayUtils;

public class ChannelVisibilityListFragment extends Fragment {

  /** Group id used for the favorites tab. */
  private static final long tab_favorites = -999L;
  /**
   * Comparator that sortChannels uses for any order other than the two alphabetical ones.
   */
  public static final DispatchingOrderComparator defaultOrder = new DispatchingOrderComparator(27);

  public AppDatabase database;
  public ChaineTVDao chaineTvDao;
  public GroupDao groupDao;
  public CustomGroupEntryDao customGroupDao;
  public ChaineFavoriteDao favoriteDao;
  public SettingsAdapter adapter;
  /**
   * Backing list of the adapter, which is bound to this same instance in onCreateView. Because the
   * field is final, loads, moves and sorts clear, refill or rearrange it in place rather than
   * replacing it.
   */
  public final ArrayList<ChannelVisibilityItem> channels = new ArrayList<>();
  public ChannelVisibilityManagementFragment managementFragment;
  public ChannelVisibilitySortViewModel sortViewModel;
  /**
   * Separate copy of the items taken when reorder mode starts, so that cancelReorder(true) can put
   * the old order back. It is null outside reorder mode.
   */
  public ArrayList<ChannelVisibilityItem> channelsBackup = null;
  public RecyclerView channelList;
  public Button toggleAllButton;
  public Button resetOrderButton;
  public Button resetNamesButton;
  public Button sortButton;
  public SessionManager userSettings;
  /**
   * Read from the arguments, defaulting to -1. tab_favorites selects the favorites source, and any
   * other value <= 0 makes reloadChannels show an empty list.
   */
  public long groupId;
  public long playlistId = -1L;
  /**
   * Index of the row being moved while reorder mode is active, or -1 otherwise. Key handling,
   * toggling, saving and sorting all branch on it.
   */
  public int focusedIndex = -1;
  /**
   * While true, the toggle-all button is disabled; resetChannels clears it.
   */
  public boolean busy = false;
  /**
   * Captured by saveChannels as notifyMetadata, which makes persistChanges write custom group
   * order instead of channel numbers.
   */
  public boolean hasChanges = false;
  public long userId = -1L;
  public BackPressCallback backPressedCallback;
  public DpadNavigator keyHelper;
  public LongPressScroller focusHelper;
  public GroupSyncCoordinator groupSyncHelper;
  public boolean favoritesMode = false;
  public PremiumManager sessionManager;
  public ExecutorService executor;
  /**
   * Incremented by each reloadChannels call and by onDestroyView, so an older token stops
   * matching. For example, a load started with token 3 fails isCurrentRequest after the view is
   * destroyed and the counter becomes 4.
   */
  public int requestGeneration;

  /**
   * onCreate reads these three arguments; the user and playlist ids fall back to the active
   * session values when missing.
   */
  public static ChannelVisibilityListFragment newInstance(long groupId, long userId, long playlistId) {
    ChannelVisibilityListFragment fragment = new ChannelVisibilityListFragment();
    Bundle args = new Bundle();
    args.putLong("arg_group_id", groupId);
    args.putLong("arg_user_id", userId);
    args.putLong("arg_playlist_id", playlistId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds new item objects field by field. Later writes to position on the originals, such as the
   * renumbering on Enter or after an alphabetical sort, therefore do not alter the copy, and the
   * reverse also holds.
   */
  public static ArrayList<ChannelVisibilityItem> copyItems(ArrayList<ChannelVisibilityItem> source) {
    ArrayList<ChannelVisibilityItem> copy = new ArrayList<>(source.size());
    for (ChannelVisibilityItem item : source) {
      copy.add(
          new ChannelVisibilityItem(
              item.id,
              item.number,
              item.name,
              item.displayName,
              item.visible,
              item.position,
              item.originalPosition,
              item.customName,
              item.entryId));
    }
    return copy;
  }

  /**
   * Requires only isSupported, while isPremium also requires isLifetime. Any exception from the
   * manager counts as no session.
   */
  public final boolean hasSession() {
    try {
      return sessionManager != null && sessionManager.isSupported();
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Does nothing when the view is null, because there is no window token to pass.
   */
  public final void hideKeyboard(View view) {
    InputMethodManager imm =
        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null && view != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /** True while a background result still belongs to the current view, load and account. */
  public final boolean isCurrentRequest(RecyclerView expectedList, int requestToken) {
    // Comparing the list instance catches a view recreated since the request started. The token
    // catches a newer reload or a destroyed view, and the two ids catch a switch of account or
    // playlist.
    return isAdded()
        && getView() != null
        && channelList == expectedList
        && requestToken == requestGeneration
        && userSettings.getActiveUserId() == userId
        && userSettings.getActivePlaylistId() == playlistId;
  }

  /** True while the fragment is added and its view and channel list are bound. */
  public final boolean isViewActive() {
    return isAdded() && getView() != null && channelList != null;
  }

  /** Puts focus on the first channel row (when a list that was empty has been filled). */
  public final void restoreListFocus() {
    // Nothing can take focus when the list is empty or the view is gone.
    if (channelList == null || channels.isEmpty()) return;
    // Row 0 may not be laid out yet. In that case the code scrolls to it and focuses the
    // RecyclerView itself.
    RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(0);
    if (holder != null) {
      holder.itemView.requestFocus();
    } else {
      channelList.scrollToPosition(0);
      channelList.requestFocus();
    }
  }

  public final void reloadChannels() {
    // The token is bumped before any early return, so even a skipped reload invalidates results
    // from earlier loads that are still running.
    int requestToken = ++requestGeneration;
    RecyclerView expectedList = channelList;
    if (expectedList == null || executor == null || executor.isShutdown()) {
      return;
    }
    favoritesMode = groupId == tab_favorites;
    // Without a session the favorites tab is cleared; resetChannels acts here because groupId
    // equals tab_favorites.
    if (favoritesMode && !hasSession()) {
      if (isAdded()) {
        PremiumGuard.showPremiumGate(
            requireActivity(), getString(R.string.tab_chaines_favorites), () -> {});
      }
      resetChannels();
      showPremiumHelp();
      syncGroupState();
      return;
    }
    // Evaluated as (groupId <= 0 && !favoritesMode) || playlistId == -1 || userId == -1. For
    // example, group 0 on a normal tab, or a missing playlist, shows an empty list without
    // touching the database.
    if (groupId <= 0L && !favoritesMode || playlistId == -1L || userId == -1L) {
      channels.clear();
      if (adapter != null) adapter.notifyDataSetChanged();
      hasChanges = false;
      updateToggleButton();
      updateResetButtons();
      updateSortButton();
      syncGroupState();
      return;
    }

    // The single-thread executor runs this load only after any earlier queued save or toggle task
    // has finished.
    executor.execute(new ChannelListUpdater(this, favoritesMode, expectedList, requestToken));
  }

  /**
   * Builds items from custom group entries. It keeps only LIVE entries whose playlistId is 0 or
   * the current playlist, and it looks up each channel by number for this user and playlist, then
   * by number alone.
   */
  public final ArrayList<ChannelVisibilityItem> loadGroupEntries() {
    List<CustomGroupEntryEntity> entries =
        customGroupDao != null
            ? customGroupDao.getEntriesForGroup(groupId)
            : java.util.Collections.<CustomGroupEntryEntity>emptyList();

    ArrayList<ChannelVisibilityItem> result = new ArrayList<>(entries.size());
    // Counts every entry that passes both filters, including entries whose channel is not found.
    // It is used only when an entry's position is negative; for example, two entries stored with
    // -1 get positions 0 and 1.
    int fallbackPosition = 0;
    for (CustomGroupEntryEntity entry : entries) {
      if (entry == null || !"LIVE".equalsIgnoreCase(entry.contentType)) continue;
      if (entry.playlistId != 0 && entry.playlistId != playlistId) continue;

      ChaineTVEntity entity =
          chaineTvDao.findByNumber((int) entry.contentId, userId, playlistId);
      if (entity == null) {
        entity = chaineTvDao.findByNumberOnly((int) entry.contentId);
      }
      if (entity != null) {
        // position and originalPosition get the same value, so entries loaded here never make the
        // reset-order button appear on their own.
        int position = entry.position >= 0 ? entry.position : fallbackPosition;
        result.add(
            new ChannelVisibilityItem(
                entity.id,
                entity.number != null ? entity.number : -1L,
                entity.name,
                entity.getDisplayName(),
                !entity.hidden,
                position,
                position,
                entity.getCustomName() != null && !entity.getCustomName().isEmpty(),
                entry.id));
      }
      fallbackPosition++;
    }
    java.util.Collections.sort(result, java.util.Comparator.comparingInt(new IntKeyExtractor(17)));
    return result;
  }

  /**
   * Favorites get consecutive positions from 0 in the order the DAO returns them. Their entryId is
   * null, so the custom group branch of persistChanges would skip them.
   */
  public final List loadFavorites() {
    if (!hasSession()) {
      return java.util.Collections.emptyList();
    }
    if (favoriteDao == null || userId == -1L || playlistId == -1L) {
      return java.util.Collections.emptyList();
    }

    ArrayList<ChaineTVEntity> favorites = favoriteDao.getFavoritesOrdered(userId, playlistId);
    if (!hasSession()) {
      return java.util.Collections.emptyList();
    }
    ArrayList<ChannelVisibilityItem> result = new ArrayList<>(favorites.size());
    int position = 0;
    for (ChaineTVEntity entity : favorites) {
      result.add(
          new ChannelVisibilityItem(
              entity.id,
              entity.number != null ? entity.number : -1L,
              entity.name,
              entity.getDisplayName(),
              !entity.hidden,
              position,
              position,
              entity.getCustomName() != null && !entity.getCustomName().isEmpty(),
              null));
      position++;
    }

    return result;
  }

  /**
   * position comes from previousNumber and originalPosition from lastPosition, and a null value
   * becomes Integer.MAX_VALUE. When only one of the two is null, the values differ and
   * updateResetButtons shows the reset-order button.
   */
  public final ArrayList<ChannelVisibilityItem> loadGroupChannels() {
    ArrayList<ChaineTVEntity> entities = chaineTvDao.findBetween(userId, playlistId, groupId);
    ArrayList<ChannelVisibilityItem> result = new ArrayList<>(entities.size());
    for (ChaineTVEntity entity : entities) {
      int position = entity.previousNumber != null ? entity.previousNumber : Integer.MAX_VALUE;
      int origPos = entity.lastPosition != null ? entity.lastPosition : Integer.MAX_VALUE;
      result.add(
          new ChannelVisibilityItem(
              entity.id,
              entity.number != null ? entity.number : -1L,
              entity.name,
              entity.getDisplayName(),
              !entity.hidden,
              position,
              origPos,
              entity.getCustomName() != null && !entity.getCustomName().isEmpty(),
              null));
    }
    java.util.Collections.sort(result, java.util.Comparator.comparingInt(new IntKeyExtractor(16)));
    return result;
  }

  /**
   * Ignores out-of-range indexes and no-op moves. Otherwise it moves the item in the list, tells
   * the adapter, and keeps focusedIndex and the adapter's selection on the moved row.
   */
  public final void moveChannel(int from, int to, boolean forceBounce) {
    if (from < 0 || from >= channels.size() || to < 0 || to >= channels.size() || from == to) {
      return;
    }
    ChannelVisibilityItem movedItem = channels.remove(from);
    channels.add(to, movedItem);
    adapter.notifyItemMoved(from, to);
    focusedIndex = to;
    focusHelper.recordPress(to, channels.size());
    adapter.setSelectedPosition(to);
    // A move from the last row to row 0 without forceBounce counts as a wrap and asks for a smooth
    // scroll. For example, with 5 channels a move from 4 to 0 with forceBounce false gives isWrap
    // true.
    boolean isWrap = !forceBounce && from == channels.size() - 1 && to == 0;
    boolean forceSmooth = isWrap;
    focusHelper.scrollToPosition(
        to,
        forceSmooth,
        forceBounce,
        new VisibilityCheck(this, to, movedItem, 0));
  }

  /**
   * Both isLifetime and isSupported must hold; any exception from the manager counts as not
   * premium.
   */
  public final boolean isPremium() {
    try {
      return sessionManager != null
          && sessionManager.isLifetime()
          && sessionManager.isSupported();
    } catch (Exception ignored) {
      return false;
    }
  }

  public final void syncGroupState() {
    JaldaVik.beginTransition(this, userId, playlistId);
  }

  public final void showPremiumHelp() {
    if (managementFragment == null) return;
    managementFragment.setHelpText(R.string.help_channel_visibility_premium);
    if (managementFragment.helpContainer != null) {
      managementFragment.helpContainer.setActivated(true);
    }
  }

  public final void showDefaultHelp() {
    if (managementFragment == null) return;
    if (managementFragment.helpContainer != null) {
      managementFragment.helpContainer.setActivated(false);
    }
    managementFragment.setHelpText(R.string.help_channel_visibility_default);
  }

  /**
   * The back callback is enabled only during reorder mode, so at other times the dispatcher passes
   * back presses on past it.
   */
  public final void setReorderHelp(boolean active) {
    if (backPressedCallback != null) {
      backPressedCallback.setEnabled(active);
    }
    if (managementFragment == null) return;
    managementFragment.setHelpText(
        active ? R.string.help_reorder_boundary_shortcuts : R.string.help_channel_visibility_default);
    if (managementFragment.helpContainer != null) {
      managementFragment.helpContainer.setActivated(active);
    }
  }

  /**
   * Returns true when the event is consumed. Outside reorder mode only left, right and the
   * keyHelper path act on the list; inside reorder mode D-pad keys move the focused row.
   */
  public final boolean handleKeyEvent(int position, KeyEvent event) {
    // Outside reorder mode keyHelper gets the event first. Inside reorder mode any event that
    // focusHelper.isRepeatingDown claims is consumed before the switch below.
    if ((focusedIndex == -1 && keyHelper != null && keyHelper.onKeyEvent(position, event))
        || focusedIndex != -1 && focusHelper != null && focusHelper.isRepeatingDown(event)) {
      return true;
    }

    // Only fresh key-down events are acted on; key-up events and canceled events fall through
    // unconsumed.
    if (event.getAction() != KeyEvent.ACTION_DOWN || event.isCanceled()) {
      return false;
    }

    int keyCode = event.getKeyCode();
    if (position < 0 || position >= channels.size()) {
      // A position outside the list is swallowed only during reorder mode, so focus cannot escape
      // mid-move.
      return focusedIndex != -1;
    }

    // While reordering, ignore D-pad keys that arrive for another row or during list updates.
    if (focusedIndex != -1
        && (keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        && (position != focusedIndex
            || channelList.isComputingLayout()
            || channelList.hasPendingAdapterUpdates()
            || focusHelper.keyPressHelper.pressedKeyCode != 0)) {
      return true;
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        if (focusedIndex != -1) {
          // At the top row the key is still consumed, so focus stays on the moving row.
          if (position > 0) {
            moveChannel(position, position - 1, false);
            return true;
          }
          return true;
        }
        return false;

      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (focusedIndex != -1) {
          // Left sends the row to the top once per press; auto-repeats are swallowed so holding
          // the key does not repeat the jump.
          if (event.getRepeatCount() == 0) {
            moveChannel(position, 0, true);
            return true;
          }
          return true;
        }
        // Outside reorder mode, left moves focus to the tab list and restores the default help
        // text.
        ChannelVisibilityManagementFragment mgmt = managementFragment;
        if (mgmt != null) {
          View tabs = mgmt.tabsRecycler;
          if (tabs != null) {
            tabs.requestFocus();
          }
          mgmt.setHelpText(R.string.help_channel_visibility_default);
          return true;
        }
        return false;

      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (focusedIndex != -1) {
          if (position < channels.size() - 1) {
            moveChannel(position, position + 1, false);
            return true;
          }
          // On the last row, down wraps the row to the top only when focusHelper.onKeyPress allows
          // it. Because forceBounce is false, moveChannel treats this as a wrap and scrolls
          // smoothly.
          if (focusHelper.onKeyPress(position, event, channels.size())) {
            moveChannel(position, 0, false);
            return true;
          }
          return true;
        }
        return false;

      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Repeats are ignored so holding right neither re-enters reorder mode nor repeats the jump
        // to the bottom.
        if (event.getRepeatCount() > 0) return true;
        if (!ensurePremium()) return true;
        if (focusedIndex != -1) {
          // Already in reorder mode, right sends the focused row to the bottom.
          moveChannel(position, channels.size() - 1, true);
          return true;
        }
        if (position < 0 || position >= channels.size()) return true;
        if (!ensurePremium()) return true;
        if (focusedIndex == position) return true;
        // The backup is taken only when entering from the idle state, so it holds the order from
        // before any move.
        if (focusedIndex == -1) {
          channelsBackup = copyItems(channels);
        }
        focusedIndex = position;
        keyHelper.reset();
        focusHelper.resetState();
        focusHelper.recordPress(position, channels.size());
        adapter.setSelectedPosition(position);
        setReorderHelp(true);
        return true;

      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
      case KeyEvent.KEYCODE_ENTER:
        if (focusedIndex != -1) {
          // Commits on the first press only. If premium has lapsed, it restores the backup instead
          // of saving.
          if (event.getRepeatCount() == 0 && focusedIndex != -1) {
            if (!ensurePremium()) {
              cancelReorder(true);
              return true;
            }
            if (channels.isEmpty()) {
              cancelReorder(false);
              return true;
            }
            // Stores each item's list index as its position. For example, after moving the third
            // row to the top its position becomes 0, and the rows below shift by one.
            for (int i = 0; i < channels.size(); i++) {
              channels.get(i).position = i;
            }
            // Reorder mode must end first, because saveChannels returns without saving while
            // focusedIndex != -1.
            cancelReorder(false);
            saveChannels(true);
            return true;
          }
          return true;
        }
        return false;

      case KeyEvent.KEYCODE_BACK:
        if (focusedIndex != -1) {
          cancelReorder(true);
          return true;
        }
        return false;

      default:
        return false;
    }
  }

  /**
   * Toggling is refused when management is not allowed or during reorder mode. The
   * notifyItemChanged calls make the adapter rebind the row from its unchanged item.
   */
  public final void toggleChannel(int position, boolean visible) {
    if (position < 0 || position >= channels.size()) return;
    if (!ensureManageAllowed()) {
      showPremiumHelp();
      adapter.notifyItemChanged(position);
      return;
    }
    if (focusedIndex != -1) {
      adapter.notifyItemChanged(position);
      return;
    }
    ChannelVisibilityItem item = channels.get(position);
    // The task receives the new hidden state, which is the inverse of the requested visibility.
    executor.execute(
        new ChannelHiddenStateTask(this, position, item, !visible, 0));
  }

  /**
   * Returns without saving during reorder mode, without premium, or when the list, context or
   * RecyclerView is missing.
   */
  public final void saveChannels(boolean showToast) {
    final Context context = getContext();
    if (focusedIndex != -1
        || !isPremium()
        || (channels.isEmpty() || context == null || channelList == null)) {
      return;
    }

    // The snapshot, the flags and the ids are captured now, so a later edit, sort or account
    // switch cannot change what the background task writes or where it writes it.
    ArrayList<ChannelVisibilityItem> snapshot = copyItems(channels);
    boolean snapshotFavorites = favoritesMode;
    boolean notifyMetadata = hasChanges;
    long saveId = userId;
    long savePlaylistId = playlistId;
    long entriesGroupId = groupId;
    Context appCtx = context.getApplicationContext();
    RecyclerView capturedChannelList = channelList;
    // The current token is reused rather than incremented, so a later reload or view destruction
    // makes this save's result fail isCurrentRequest.
    int requestToken = requestGeneration;
    executor.execute(
        new ChannelVisibilityUpdate(this, snapshot, snapshotFavorites, notifyMetadata, saveId, savePlaylistId, appCtx, entriesGroupId, capturedChannelList,
                requestToken, showToast));
  }

  /**
   * Each branch stores the item's index in the snapshot as its new order. For example, the first
   * item is written with 0.
   */
  public final void persistChanges(
      ArrayList<ChannelVisibilityItem> snapshot,
      boolean snapshotFavorites,
      boolean notifyMetadata,
      long saveId,
      long savePlaylistId,
      Context appCtx) {
    // Favorites write their order through favoriteDao, and a sync is requested only when the user
    // is premium.
    if (snapshotFavorites) {
      if (favoriteDao != null) {
        for (int i = 0; i < snapshot.size(); i++) {
          ChannelVisibilityItem item = snapshot.get(i);
          favoriteDao.updateFavoriteState(item.id, i, saveId, savePlaylistId);
        }
        if (isPremium()) {
          SyncManager.getInstance(appCtx).requestSync(saveId, savePlaylistId);
        }
      }
    } else if (notifyMetadata) {
      if (customGroupDao != null) {
        for (int i = 0; i < snapshot.size(); i++) {
          Long eid = snapshot.get(i).entryId;
          if (eid != null) customGroupDao.updateGroupOrder(i, eid);
        }
      }
      if (groupSyncHelper != null && saveId != -1L && savePlaylistId != -1L) {
        groupSyncHelper.requestGroupSync(saveId, savePlaylistId);
      }
    } else {
      for (int i = 0; i < snapshot.size(); i++) {
        ChannelVisibilityItem item = snapshot.get(i);
        chaineTvDao.updateNumbers(item.id, i, saveId, savePlaylistId);
      }
    }
  }

  /**
   * Acts only on the favorites tab. It empties the list, leaves reorder mode and refreshes all
   * buttons.
   */
  public final void resetChannels() {
    if (groupId != tab_favorites) {
      return;
    }
    // Read before focusedIndex is cleared, so the reorder help is switched off only when it was
    // on.
    boolean wasReordering = focusedIndex != -1;
    if (focusHelper != null) {
      focusHelper.resetState();
    }
    channels.clear();
    channelsBackup = null;
    focusedIndex = -1;
    hasChanges = false;
    busy = false;
    if (adapter != null) {
      adapter.setSelectedPosition(-1);
      adapter.notifyDataSetChanged();
    }
    if (wasReordering) {
      setReorderHelp(false);
    }
    updateToggleButton();
    updateResetButtons();
    updateSortButton();
  }

  /** True when focus is inside the channel list and not inside the navigation view. */
  public final boolean hasFocusInContent() {
    if (getView() != null) {
      if (isAdded()) {
        View currentFocus = requireActivity().getCurrentFocus();
        View navView = requireActivity().findViewById(R.id.nav_view);
        if (currentFocus != null && navView != null) {
          // Walks up from the focused view through its parents and returns false as soon as the
          // navigation view is an ancestor. The walk stops at the first parent that is not a View.
          for (; currentFocus != null; currentFocus = (View) currentFocus.getParent()) {
            if (currentFocus == navView) {
              return false;
            }
            if (!(currentFocus.getParent() instanceof View)) {
              break;
            }
          }
        }
      }
      return ArrayUtils.isFocusWithin(channelList);
    }
    return false;
  }

  /**
   * Unlike ensurePremium, this shows the gate even if the fragment is detached, and it shows the
   * premium help only through the gate's callback.
   */
  public final boolean ensureManageAllowed() {
    if (isPremium()) {
      return true;
    }
    PremiumGuard.showPremiumGate(
        requireActivity(), getString(R.string.menu_gestion_des_chaines), this::showPremiumHelp);
    return false;
  }

  /**
   * Shows the gate only while the fragment is added, but always switches the help text to the
   * premium message.
   */
  public final boolean ensurePremium() {
    if (isPremium()) return true;
    if (isAdded()) {
      PremiumGuard.showPremiumGate(
          requireActivity(), getString(R.string.menu_gestion_des_chaines), () -> {});
    }
    showPremiumHelp();
    return false;
  }

  /**
   * Leaves reorder mode, restoring channelsBackup when asked. Otherwise it keeps the current order
   * and only refreshes the rows.
   */
  public final void cancelReorder(boolean restoreBackup) {
    if (focusedIndex == -1) return;
    boolean hadFocus = channelList != null && channelList.hasFocus();
    // The id is read before the list may be restored, because the moved channel's index can
    // change. For example, a channel dragged from row 2 to row 5 returns to row 2, and scrolling
    // by id still finds it.
    long focusedChannelId = focusedIndex < channels.size() ? channels.get(focusedIndex).id : -1L;
    if (focusHelper != null) {
      focusHelper.resetState();
    }
    if (restoreBackup && channelsBackup != null) {
      channels.clear();
      channels.addAll(channelsBackup);
      adapter.notifyDataSetChanged();
    } else {
      adapter.notifyDataSetChanged();
    }
    channelsBackup = null;
    focusedIndex = -1;
    adapter.setSelectedPosition(-1);
    setReorderHelp(false);
    updateResetButtons();
    // Focus is moved back only if the list had it and the fragment is still resumed with a view.
    if (hadFocus && focusHelper != null && getView() != null && isResumed()) {
      focusHelper.scrollToItemId(focusedChannelId, new FragmentIdleCheck(this, 0));
    }
  }

  /**
   * The button is disabled while busy or when the list is empty.
   */
  public final void updateToggleButton() {
    if (toggleAllButton == null) return;
    boolean hasHidden = hasHiddenChannels();
    toggleAllButton.setEnabled(!busy && !channels.isEmpty());
    toggleAllButton.setText(
        hasHidden ? R.string.button_channel_toggle_all_hide : R.string.button_channel_toggle_all_show);
  }

  public final boolean hasHiddenChannels() {
    if (channels.isEmpty()) return false;
    for (ChannelVisibilityItem item : channels) {
      if (!item.visible) return true;
    }
    return false;
  }

  /**
   * Order counts as changed when any item's position differs from its originalPosition, and names
   * count as changed when any item has a custom name. The loop stops once both are found.
   */
  public final void updateResetButtons() {
    if (resetOrderButton == null || resetNamesButton == null) return;
    boolean orderChanged = false;
    boolean namesChanged = false;
    for (ChannelVisibilityItem item : channels) {
      if (!orderChanged && item.position != item.originalPosition) {
        orderChanged = true;
      }
      if (!namesChanged && item.customName) {
        namesChanged = true;
      }
      if (orderChanged && namesChanged) break;
    }
    resetOrderButton.setVisibility(orderChanged ? View.VISIBLE : View.GONE);
    resetNamesButton.setVisibility(namesChanged ? View.VISIBLE : View.GONE);
    // If a button that just became hidden held focus, focus moves to another button so it is not
    // lost.
    View focused = getActivity() != null ? getActivity().getCurrentFocus() : null;
    if ((!orderChanged && focused == resetOrderButton)
        || (!namesChanged && focused == resetNamesButton)) {
      focusFallbackButton();
    }
    updateSortButton();
  }

  public final void updateSortButton() {
    if (sortButton != null) {
      sortButton.setEnabled(!channels.isEmpty());
    }
  }

  /**
   * Opens the database, DAOs and managers, and resolves the user and playlist ids from the
   * arguments or the active session.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      groupId = getArguments().getLong("arg_group_id", -1L);
    }

    database = AppDatabase.getInstance(requireContext());
    chaineTvDao = database.chaineTvDao();
    groupDao = database.groupDao();
    customGroupDao = database.customGroupEntryDao();
    favoriteDao = database.chaineFavoriteDao();
    userSettings = SessionManager.getInstance(requireContext());
    userId =
        getArguments() != null
            ? getArguments().getLong("arg_user_id", userSettings.getActiveUserId())
            : userSettings.getActiveUserId();
    playlistId =
        getArguments() != null
            ? getArguments().getLong("arg_playlist_id", userSettings.getActivePlaylistId())
            : userSettings.getActivePlaylistId();
    sessionManager = PremiumManager.getInstance(requireContext());
    groupSyncHelper = new GroupSyncCoordinator(database);
    // A single thread runs loads, toggles and saves one at a time in the order they are submitted.
    executor = Executors.newSingleThreadExecutor();

    // The sort state is shared with the parent fragment when there is one.
    Fragment parentFragment = getParentFragment();
    if (parentFragment != null) {
      sortViewModel =
          new ViewModelProvider(parentFragment)
              .get(ChannelVisibilitySortViewModel.class);
    } else {
      sortViewModel =
          new ViewModelProvider(this)
              .get(ChannelVisibilitySortViewModel.class);
    }
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout manager, adapter, key helpers, animator and buttons are all set up before
    // reloadChannels runs, because the load needs channelList and the adapter.
    final View root = inflater.inflate(R.layout.fragment_channel_visibility_list, container, false);
    channelList = root.findViewById(R.id.recyclerViewChannels);
    toggleAllButton = root.findViewById(R.id.buttonToggleAllChannels);
    resetOrderButton = root.findViewById(R.id.buttonResetOriginalOrder);
    resetNamesButton = root.findViewById(R.id.buttonResetOriginalNames);
    sortButton = root.findViewById(R.id.buttonAlphabeticalSort);

    requireContext();
    StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
    layoutManager.setEdgeItemCount(4);
    layoutManager.setAnchorRatio(0.5f);
    channelList.setLayoutManager(layoutManager);
    channelList.setHasFixedSize(true);
    adapter = new SettingsAdapter(channels, this);
    channelList.setAdapter(adapter);

    // Tied to the view lifecycle and enabled only during reorder mode through setReorderHelp.
    backPressedCallback =
        new BackPressCallback(this, 5);
    requireActivity().getOnBackPressedDispatcher()
        .addCallback(getViewLifecycleOwner(), backPressedCallback);

    focusHelper = new LongPressScroller(channelList);
    keyHelper =
        new DpadNavigator(
            channelList,
            new FragmentIdleCheck(this, 1));

    channelList.setOnKeyListener(
        new ActionQueueHolder(this, 19));

    androidx.recyclerview.widget.RecyclerView.ItemAnimator animator = channelList.getItemAnimator();
    if (animator != null) {
      // Change animations are turned off, so a toggled row redraws without a cross-fade, while
      // moves animate for 150 ms.
      animator.setChangeDuration(0);
      animator.setMoveDuration(150);
      if (animator instanceof DefaultItemAnimator) {
        ((androidx.recyclerview.widget.DefaultItemAnimator)
                animator)
            .setSupportsChangeAnimations(
            false);
      }
    }

    toggleAllButton.setOnClickListener(
        new ChannelVisibilityClickListener(this, 0));

    resetOrderButton.setOnClickListener(
        new ChannelVisibilityClickListener(this, 1));

    resetNamesButton.setOnClickListener(
        new ChannelVisibilityClickListener(this, 2));

    if (sortButton != null) {
      sortButton.setOnClickListener(
          new ChannelVisibilityClickListener(this, 3));
    }

    // Fills the list and sets the reset buttons' visibility for the initial, still empty, list.
    reloadChannels();
    updateResetButtons();

    // Without a view model the sort button keeps a fixed label; otherwise it follows the sort
    // state of this group.
    if (sortViewModel == null) {
      if (sortButton != null) {
        sortButton.setText(R.string.button_channel_sort_alpha_az);
      }
    } else {
      sortViewModel
          .getOrCreateGroupState(groupId)
          .observe(
              getViewLifecycleOwner(),
              new SwitchObserver(this, 2));
    }

    return root;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // After shutdown, reloadChannels returns early and no further tasks are queued.
    if (executor != null && !executor.isShutdown()) {
      executor.shutdown();
    }
  }

  @Override
  public final void onDestroyView() {
    // Bumped so results from tasks started against the old view fail isCurrentRequest.
    requestGeneration++;
    if (keyHelper != null) {
      keyHelper.release();
      keyHelper = null;
    }
    if (focusHelper != null) {
      focusHelper.detach();
      focusHelper = null;
    }
    super.onDestroyView();
  }

  @Override
  public final void onPause() {
    // Leaving the screen mid-reorder drops the unsaved order and puts the backup back.
    cancelReorder(true);
    if (keyHelper != null) keyHelper.reset();
    if (focusHelper != null) {
      focusHelper.resetState();
    }
    super.onPause();
  }

  /**
   * Does nothing when the fragment is detached. Otherwise it records the group id as pending and
   * sends a local broadcast carrying the playlist and group ids.
   */
  public final void broadcastMetadataChanged() {
    if (!isAdded()) {
      return;
    }

    Context appContext = requireContext();
    long playlistIdCopy = playlistId;
    long groupIdCopy = groupId;
    PendingIds.addPendingId(groupIdCopy);

    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
    intent.putExtra("extra_playlist_id", playlistIdCopy);
    intent.putExtra("extra_group_id", groupIdCopy);

    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
  }

  /**
   * Picks, in this order, the visible reset-order button, the enabled sort button, the visible
   * reset-names button, and finally the toggle-all button.
   */
  public final void focusFallbackButton() {
    View fallback;
    if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE) {
      fallback = resetOrderButton;
    } else if (sortButton != null && sortButton.isEnabled()) {
      fallback = sortButton;
    } else if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE) {
      fallback = resetNamesButton;
    } else {
      fallback = toggleAllButton;
    }
    if (fallback != null) {
      fallback.requestFocus();
    }
  }

  /**
   * Sorts the list in place. Alphabetical orders also renumber positions and save without a toast;
   * other orders only reorder the display.
   */
  public final void sortChannels(SortOrder order, boolean isManualClick) {
    // An empty list still refreshes the adapter and the sort button.
    if (channels.isEmpty()) {
      updateSortButton();
      adapter.notifyDataSetChanged();
      return;
    }

    // Any reorder in progress is abandoned and its backup restored before sorting.
    if (focusedIndex != -1) {
      cancelReorder(true);
    }

    Comparator comparator;
    if (order == SortOrder.ALPHA_ASC) {
      Collator collator = Collator.getInstance(Locale.getDefault());
      // PRIMARY strength compares base letters only, so "abc", "ABC" and "Àbc" sort as equal.
      collator.setStrength(Collator.PRIMARY);
      comparator = new CollatorComparator(collator, 0);
    } else if (order == SortOrder.ALPHA_DESC) {
      Collator collator = Collator.getInstance(Locale.getDefault());
      collator.setStrength(Collator.PRIMARY);
      // Descending order is the ascending collator comparison reversed.
      comparator = new CollatorComparator(collator, 0).reversed();
    } else {
      comparator = defaultOrder;
    }

    // Collections.sort is stable, so channels that compare equal keep their current relative
    // order.
    Collections.sort(channels, comparator);
    // Positions are renumbered to the new indexes, so the reset-order button can appear and the
    // save writes the new order.
    if (order == SortOrder.ALPHA_ASC || order == SortOrder.ALPHA_DESC) {
      for (int i = 0; i < channels.size(); i++) {
        channels.get(i).position = i;
      }
    }
    adapter.notifyDataSetChanged();
    if (isManualClick && channelList != null) {
      channelList.scrollToPosition(0);
    }
    updateSortButton();
    if (order == SortOrder.ALPHA_ASC || order == SortOrder.ALPHA_DESC) {
      saveChannels(false);
    }
  }
}
