package com.albevo.wave_iptv;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.recaptcha.internal.a_2;
import com.albevo.wavetvplayer.R;

import account.EpisodeActionDaoImpl;
import account.SessionManager;

import app.callbacks.ViewActionRunnable;

import dialogs.AlertDialog2;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.adapters.ProfileLockAdapter;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;

import playlistui.CacheState;

import app.settings.SettingsBackup;

import support.StringUtils;

import app.epg3.DeferredTask;
import app.epg3.DeferredTask2;
import tasks.PreferenceChangeAction;
import app.epg3.PreferencesAction;
import app.epg3.PreferencesUpdater;
import app.epg3.UiActionTask2;

import app.theme2.ThemeModeOption;
import app.theme2.ThemeOption;
import app.theme2.ThemePreset;
import app.theme2.ThemeUtils;

import trakt.sync.TraktAuthStore;

import app.ui2.BlockingOperationDialog;

import util.AppUtils;
import util.BackupTask;
import app.core.FontApplier;
import util.PlayerSettings;
import util.SettingsUtils;
import util.ToastHelper;
import util.TreeDocument;

import v4.DocumentQueries;

import activity.windowtracker.BackupParserFactory;

public class PreferencesFragment extends Fragment implements ExpandablePanel {
	private static final String KEY_WATCHED_MOVIES_BADGE_ENABLED = "watched_movies_badge_enabled";
	private static final String KEY_PROFILE_PIN_LOCK_SETTINGS = "profile_pin_lock_settings";

	public int pendingRequestCode;
	public UiActionTask2 pendingUpdate;
	public LinearLayout contentLayout;
	public SwitchCompat backgroundSwitch;
	public ProfileLockAdapter adapter;
	public EpisodeActionDaoImpl pinManager;
	public CacheState cachedState;
	public TextView statusText;
	public boolean hasPendingSwitch;
	public TextView currentLanguageView;
	public boolean pendingFlag;
	public SettingsSectionsPanel loaderState;
	public BlockingOperationDialog backupProgressDialog;
	public boolean backupRunning;
	public TextView themeChoiceSummaryView;
	public BackupTask backupTask;
	public boolean backupResultPending;
	public boolean hasSourceUri;
	public BackupParserFactory licenseChecker;
	public boolean loadFailed;
	public TextView overlayText;
	public int loadStep;
	public TextView densitySummaryText;
	public View backupDestinationLayout;
	public TextView modeSummaryText;
	public View themeStudioLayout;
	public DeferredTask pendingAllFilesAction;
	public View firstDivider;
	public boolean persistUriPermission;
	public View secondDivider;
	public AlertDialog2 progressDialog;
	public boolean hasBackupAccess = false;
	public boolean autoSkipEnabled = false;
	/**
	 * Each single-thread executor runs its tasks one at a time, in submission order.
	 */
	public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
	public boolean change = true;
	public int sortMode = 1;
	/**
	 * Posts to this handler always run on the main thread, where views may be touched.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public final void applyBackupDestination(Intent data, String rawPath) {
		if (!isAdded()) {
			return;
		}
		Uri permissionUri = SettingsUtils.parsePersistableUri(rawPath);
		// A persistable grant is taken only when this fragment asked for one or the result intent
		// offers it. A null parsed URI skips the grant entirely.
		if (permissionUri != null && (persistUriPermission
				|| data != null && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)) {
			// Only the read and write bits are passed on, because takePersistableUriPermission
			// accepts just those. Example: intent flags 0x43 (read 0x1, write 0x2, persistable
			// 0x40) give 0x3.
			int flags = (data != null ? data.getFlags() : 0) & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// With no read or write bit, or no intent at all, both are requested.
			if (flags == 0) {
				flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			}
			// A refused grant is not fatal here. The write-permission check below decides whether
			// the destination is usable.
			try {
				requireContext().getContentResolver().takePersistableUriPermission(permissionUri, flags);
			} catch (RuntimeException ignored) {
			}
		}
		Context context = requireContext();
		Uri documentUri = SettingsUtils.parseDocumentUri(rawPath);
		boolean destinationUsable;
		// Content URIs are checked through the document provider. Any other value is treated as a
		// local filesystem path.
		if (documentUri != null && "content".equalsIgnoreCase(documentUri.getScheme())) {
			try {
				TreeDocument document = TreeDocument.fromTreeUri(context, documentUri);
				Context documentContext = (Context) document.context;
				Uri treeUri = (Uri) document.uri;
				ContentResolver contentResolver = documentContext.getContentResolver();
				// The document exists when the provider returns at least one row for it
				boolean exists;
				Cursor cursor = null;
				try {
					// A null cursor throws inside this try and counts as "does not exist", as does
					// any provider error.
					cursor = contentResolver.query(treeUri, new String[]{"document_id"}, null, null, null);
					exists = cursor.getCount() > 0;
				} catch (Exception e) {
					exists = false;
				} finally {
					DocumentQueries.closeQuietly(cursor);
				}
				// The destination must both exist and report the directory MIME type, otherwise it
				// is rejected without checking write access.
				if (!exists || !"vnd.android.document/directory"
						.equals(DocumentQueries.queryForString((Context) document.context, (Uri) document.uri, "mime_type"))) {
					destinationUsable = false;
				} else {
					Context writeContext = (Context) document.context;
					Uri writeUri = (Uri) document.uri;
					boolean writable;
					// Without a write grant for this tree the destination is never usable,
					// whatever flags the provider reports.
					if (writeContext.checkCallingOrSelfUriPermission(writeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
						String mimeType = DocumentQueries.queryForString(writeContext, writeUri, "mime_type");
						int documentFlags = (int) DocumentQueries.queryForLong(writeContext, writeUri, "flags", 0);
						// Writable when the document supports delete, directory create or write
						writable = !TextUtils.isEmpty(mimeType) && ((documentFlags & 4) != 0
								|| "vnd.android.document/directory".equals(mimeType) && (documentFlags & 8) != 0
								|| !TextUtils.isEmpty(mimeType) && (documentFlags & 2) != 0);
					} else {
						writable = false;
					}
					destinationUsable = writable;
				}
			} catch (RuntimeException e) {
				destinationUsable = false;
			}
		} else {
			File directory = SettingsUtils.toLocalDirectory(rawPath);
			// Missing directories are created here as a side effect, and the result must still be
			// writable.
			destinationUsable = directory != null && (directory.isDirectory() || directory.mkdirs()) && directory.canWrite();
		}
		// On failure nothing is stored, so the previously saved destination stays in effect.
		if (!destinationUsable) {
			ToastHelper.makeToast(requireContext(), R.string.prefs_backup_destination_unavailable, 1).show();
			focusBackupDestination();
			return;
		}
		Context preferencesContext = requireContext();
		// The trimmed path is what gets stored. A blank path removes the key rather than saving an
		// empty string.
		String normalizedPath = rawPath.trim();
		if (normalizedPath.isEmpty()) {
			preferencesContext.getApplicationContext().getSharedPreferences("backup_destination_preferences", 0).edit()
					.remove("backup_destination").apply();
		} else {
			preferencesContext.getApplicationContext().getSharedPreferences("backup_destination_preferences", 0).edit()
					.putString("backup_destination", normalizedPath).apply();
		}
		// The view may already be gone after the async picker returns, in which case only the
		// preference is updated.
		View rootView = getView();
		TextView currentPath = null;
		if (rootView != null) {
			currentPath = (TextView) rootView.findViewById(R.id.tvBackupDestination);
		}
		if (currentPath != null) {
			showDownloadPath(currentPath);
		}
		focusBackupDestination();
	}

	/**
	 * Actions arriving while a backup runs, a result is pending or an update is queued are
	 * dropped, not deferred.
	 */
	public final void runWhenReady(Runnable action) {
		if (!isAdded() || getView() == null || backupRunning || backupResultPending || pendingUpdate != null) {
			return;
		}
		action.run();
	}

	public final void refreshModeSummary() {
		if (!isAdded() || modeSummaryText == null) {
			return;
		}
		int selectedFontId = AppUtils.getTextFontId(requireContext());
		modeSummaryText.setText(getString(StringUtils.getFontLabelRes(selectedFontId)));
		FontApplier.applyFont(modeSummaryText, selectedFontId);
	}

	/**
	 * Does nothing until autoSkipEnabled is set. All values are read first and then applied
	 * together through one guarded PreferencesUpdater.
	 */
	public final void bindPreferenceViews() {
		if (!autoSkipEnabled || !isAdded()) {
			return;
		}
		View view = getView();
		if (view == null) {
			return;
		}
		Context context = requireContext();
		SharedPreferences sharedPreferences = requireContext().getSharedPreferences("IPTVPrefs", 0);
		PlayerSettings playerSettings = PlayerSettings.getInstance(context);
		// Without backup access the premium preferences are reset on every bind. With access, a
		// sync starts for the active user when Trakt is connected.
		if (!hasBackupAccess) {
			AppUtils.resetPremiumPreferences(context);
		} else {
			try {
				long userId = SessionManager.getInstance(context).getActiveUserId();
				if (userId > 0L && new TraktAuthStore(context).isConnected(userId)) {
					SettingsUtils.startSync(userId, context, false);
				}
			} catch (Exception ignored) {
			}
		}
		refreshLockState(view);
		boolean vodGroupAllEnabled = isVodGroupAllEnabled(sharedPreferences);
		boolean hideMetadataPanel = sharedPreferences.getBoolean("vod_hide_metadata_panel", false);
		int epgListCardSize = SettingsUtils.getEpgListCardSize(context);
		boolean channelNameTwoLines = sharedPreferences.getBoolean("epg_channel_name_two_lines", false);
		boolean showChannelNumbers = sharedPreferences.getBoolean("epg_show_channel_numbers", true);
		boolean channelLogoOnly = SettingsUtils.isEpgListChannelLogoOnly(context);
		String storedActionButtons = sharedPreferences.getString("epg_action_buttons_visibility", "always");
		// Falls back to "always" so the updater never receives a null visibility value.
		String actionButtonsVisibility = storedActionButtons == null ? "always" : storedActionButtons;
		boolean hideCollapsedStaticMenu = sharedPreferences.getBoolean("static_menu_hide_collapsed", false);
		boolean showDrawerButtons = sharedPreferences.getBoolean("show_drawer_buttons", true);
		boolean exitWithoutConfirmation = sharedPreferences.getBoolean("exit_without_confirmation", true);
		boolean settingsPinLock = sharedPreferences.getBoolean(KEY_PROFILE_PIN_LOCK_SETTINGS, false);
		// The watched badge shows only with backup access. It is read from the application
		// context's IPTVPrefs and defaults to on.
		boolean watchedBadgeEnabled = hasBackupAccess && context.getApplicationContext().getSharedPreferences("IPTVPrefs", 0)
				.getBoolean(KEY_WATCHED_MOVIES_BADGE_ENABLED, true);
		int watchedThreshold = SettingsUtils.getWatchedThreshold(context);
		boolean clockOverlayEnabled = playerSettings.isClockOverlayEnabled();
		int clockOverlayPosition = playerSettings.getClockOverlayPosition();
		int clockOverlayOpacity = playerSettings.getClockOverlayOpacity();
		int clockOverlaySize = playerSettings.getClockOverlaySize();
		boolean priteToSkipEnabled = playerSettings.isPriteToSkipEnabled();
		ImageView ivVodGroupAllEnabled = (ImageView) view.findViewById(R.id.ivVodGroupAllEnabled);
		ImageView ivVodHideMetadataPanelEnabled = (ImageView) view.findViewById(R.id.ivVodHideMetadataPanelEnabled);
		TextView tvEpgListCardSizeValue = (TextView) view.findViewById(R.id.tvEpgListCardSizeValue);
		SwitchCompat switchEpgChannelNameTwoLines = (SwitchCompat) view.findViewById(R.id.switchEpgChannelNameTwoLines);
		SwitchCompat switchEpgChannelNumbers = (SwitchCompat) view.findViewById(R.id.switchEpgChannelNumbers);
		SwitchCompat switchEpgListChannelLogoOnly = (SwitchCompat) view.findViewById(R.id.switchEpgListChannelLogoOnly);
		TextView tvEpgActionButtonsValue = (TextView) view.findViewById(R.id.tvEpgActionButtonsValue);
		TextView tvChannelLogoModeValue = (TextView) view.findViewById(R.id.tvChannelLogoModeValue);
		SwitchCompat switchHideCollapsedStaticMenu = (SwitchCompat) view.findViewById(R.id.switchHideCollapsedStaticMenu);
		SwitchCompat switchShowDrawerButtons = (SwitchCompat) view.findViewById(R.id.switchShowDrawerButtons);
		SwitchCompat switchExitWithoutConfirmation = (SwitchCompat) view.findViewById(R.id.switchExitWithoutConfirmation);
		SwitchCompat switchSettingsPinLock = (SwitchCompat) view.findViewById(R.id.switchSettingsPinLock);
		ImageView ivWatchedBadge = (ImageView) view.findViewById(R.id.ivWatchedBadge);
		TextView tvWatchedThresholdValue = (TextView) view.findViewById(R.id.tvWatchedThresholdValue);
		TextView tvExternalPlayerDefaultValue = (TextView) view.findViewById(R.id.tvExternalPlayerDefaultValue);
		ImageView ivExternalPlayerDefaultIcon = (ImageView) view.findViewById(R.id.ivExternalPlayerDefaultIcon);
		TextView tvTrailerPlayerDefaultValue = (TextView) view.findViewById(R.id.tvTrailerPlayerDefaultValue);
		ImageView ivTrailerPlayerDefaultIcon = (ImageView) view.findViewById(R.id.ivTrailerPlayerDefaultIcon);
		TextView tvUserAgentSettingsValue = (TextView) view.findViewById(R.id.tvUserAgentSettingsValue);
		ImageView ivIntegratedPlayerHomePipEnabled = (ImageView) view.findViewById(R.id.ivIntegratedPlayerHomePipEnabled);
		SwitchCompat switchPriteToSkipEnabled = (SwitchCompat) view.findViewById(R.id.switchPriteToSkipEnabled);
		SwitchCompat switchLocalTimeshiftEnabled = (SwitchCompat) view.findViewById(R.id.switchLocalTimeshiftEnabled);
		TextView tvSubtitlePositionValue = (TextView) view.findViewById(R.id.tvSubtitlePositionValue);
		ImageView ivClockOverlayEnabled = (ImageView) view.findViewById(R.id.ivClockOverlayEnabled);
		TextView tvClockOverlayPositionValue = (TextView) view.findViewById(R.id.tvClockOverlayPositionValue);
		TextView tvClockOverlayOpacityValue = (TextView) view.findViewById(R.id.tvClockOverlayOpacityValue);
		TextView tvClockOverlaySizeValue = (TextView) view.findViewById(R.id.tvClockOverlaySizeValue);
		View layoutClockOverlayPosition = view.findViewById(R.id.layoutClockOverlayPosition);
		View layoutClockOverlayOpacity = view.findViewById(R.id.layoutClockOverlayOpacity);
		View layoutClockOverlaySize = view.findViewById(R.id.layoutClockOverlaySize);
		runGuarded(new PreferencesUpdater(this, ivVodGroupAllEnabled, vodGroupAllEnabled, ivVodHideMetadataPanelEnabled,
				hideMetadataPanel, tvEpgListCardSizeValue, epgListCardSize, switchEpgChannelNameTwoLines, channelNameTwoLines,
				switchEpgChannelNumbers, showChannelNumbers, switchEpgListChannelLogoOnly, channelLogoOnly,
				tvEpgActionButtonsValue, actionButtonsVisibility, tvChannelLogoModeValue, context,
				switchHideCollapsedStaticMenu, hideCollapsedStaticMenu, switchShowDrawerButtons, showDrawerButtons,
				switchExitWithoutConfirmation, exitWithoutConfirmation, switchSettingsPinLock, settingsPinLock,
				ivWatchedBadge, watchedBadgeEnabled, tvWatchedThresholdValue, watchedThreshold, view, playerSettings,
				tvExternalPlayerDefaultValue, ivExternalPlayerDefaultIcon, tvTrailerPlayerDefaultValue,
				ivTrailerPlayerDefaultIcon, tvUserAgentSettingsValue, ivIntegratedPlayerHomePipEnabled,
				switchPriteToSkipEnabled, priteToSkipEnabled, switchLocalTimeshiftEnabled, tvSubtitlePositionValue,
				ivClockOverlayEnabled, clockOverlayEnabled, tvClockOverlayPositionValue, clockOverlayPosition,
				tvClockOverlayOpacityValue, clockOverlayOpacity, tvClockOverlaySizeValue, clockOverlaySize,
				layoutClockOverlayPosition, layoutClockOverlayOpacity, layoutClockOverlaySize));
		// Summaries and sections are refreshed before the font pass, so text set here also gets
		// the chosen font. Row visibility is applied last.
		refreshModeSummary();
		refreshThemeChoiceSummary();
		updateSelectorChoiceSummary();
		refreshStudioSummary();
		refreshInterfaceSection(view);
		refreshPlaybackSection(view);
		refreshVodNewContentRow(view);
		refreshBackupSection(view);
		refreshDisplaySection(view);
		FontApplier.applyFontRecursively(AppUtils.getTextFontId(context), view);
		updateRowVisibility();
	}

	/**
	 * Uses the cached layout when present and otherwise looks it up. Posting defers the action
	 * until after the pending layout pass.
	 */
	public final void focusBackupDestination() {
		View layoutBackupDestination = backupDestinationLayout;
		if (layoutBackupDestination == null && getView() != null) {
			layoutBackupDestination = getView().findViewById(R.id.layoutBackupDestination);
		}
		if (layoutBackupDestination != null) {
			layoutBackupDestination.post(new ViewActionRunnable(layoutBackupDestination, 12));
		}
	}

	public final void refreshDensitySummary() {
		if (!isAdded() || densitySummaryText == null) {
			return;
		}
		int selectedDensityId = AppUtils.getTextSizeId(requireContext());
		densitySummaryText.setText(getString(StringUtils.getTextSizeLabelRes(selectedDensityId)));
	}

	/**
	 * The profile store is always written when present. The given prefs are written only if the
	 * key is missing or holds the other value, which avoids redundant writes.
	 */
	public final void setPinLockSetting(SharedPreferences prefs, boolean enabled) {
		EpisodeActionDaoImpl profilePrefs = pinManager;
		if (profilePrefs != null) {
			a_2.r((SharedPreferences) profilePrefs.preferences, KEY_PROFILE_PIN_LOCK_SETTINGS, enabled);
		}
		SwitchCompat hostToggle = backgroundSwitch;
		if (prefs != null && (!prefs.contains(KEY_PROFILE_PIN_LOCK_SETTINGS)
				|| prefs.getBoolean(KEY_PROFILE_PIN_LOCK_SETTINGS, !enabled) != enabled)) {
			a_2.r(prefs, KEY_PROFILE_PIN_LOCK_SETTINGS, enabled);
		}
		if (hostToggle != null) {
			runGuarded(new PreferenceChangeAction(hostToggle, enabled, 6));
		}
	}

	/**
	 * A missing toggle is skipped so layouts without this row still bind.
	 */
	public final void bindSwitch(SharedPreferences prefs, SwitchCompat toggle, String key, boolean defaultValue) {
		if (toggle == null) return;
		boolean enabled = prefs.getBoolean(key, defaultValue);
		runGuarded(new PreferenceChangeAction(toggle, enabled, 1));
	}

	public final void refreshThemeChoiceSummary() {
		if (!isAdded() || themeChoiceSummaryView == null) {
			return;
		}
		Object[] formatArgs = {ThemeUtils.getThemeLabel(requireContext())};
		themeChoiceSummaryView.setText(getString(R.string.prefs_theme_choice_summary_format, formatArgs));
	}

	/**
	 * True only while attached with a view and a non-stale cache that matches both the active user
	 * and the active playlist. Any change in either id forces a reload.
	 */
	public final boolean isDataCurrent() {
		if (isAdded() && !isRemoving() && getView() != null && cachedState != null) {
			SessionManager sessionManager = SessionManager.getInstance(requireContext());
			CacheState state = cachedState;
			long activeUserId = sessionManager.getActiveUserId();
			long activePlaylistId = sessionManager.getActivePlaylistId();
			if (!state.stale && state.userId == activeUserId && state.playlistId == activePlaylistId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignored while a previous result is still pending. A fresh token is stored in licenseChecker
	 * and handed to the task on every run.
	 */
	public final void startBackgroundLoad(Uri destinationUri, SettingsBackup settingsBackup, Set selectedFields) {
		if (backupResultPending || !isAdded()) {
			return;
		}
		// Set from whether a backup object was supplied.
		hasSourceUri = settingsBackup != null;
		Context appContext = requireContext().getApplicationContext();
		BackupParserFactory runToken = licenseChecker = new BackupParserFactory();
		loadFailed = false;
		change = true;
		loadStep = 2;
		sortMode = 1;
		// The run state is reset and marked pending before the task is submitted, so the guard
		// above rejects overlapping starts.
		backupResultPending = true;
		startRestore();
		try {
			backgroundExecutor.execute(new DeferredTask2(this, settingsBackup, appContext, destinationUri, runToken, selectedFields, 2));
		} catch (RejectedExecutionException ignored) {
			postToMainHandlerNow(new PreferencesAction(this, 18));
		}
	}

	public final void refreshStudioSummary() {
		if (!isAdded() || overlayText == null) {
			return;
		}
		// Without backup access the locked summary is shown and no theme data is read.
		if (!hasBackupAccess) {
			overlayText.setText(R.string.prefs_theme_studio_locked_summary);
			return;
		}
		Context context = requireContext();
		ThemePreset activePreset = ThemeUtils.findPresetById(context, ThemeUtils.getActivePresetId(context));
		String summary;
		// A named active preset takes priority. Otherwise the summary is built from the resolved
		// mode and theme options.
		if (activePreset != null && !TextUtils.isEmpty(activePreset.name)) {
			summary = activePreset.name;
		} else {
			ThemeModeOption modeOption = ((ThemeModeOption) ThemeUtils.getThemeSnapshot(context).modeOption).resolve();
			ThemeOption themeOption = ((ThemeOption) ThemeUtils.getThemeSnapshot(context).themeOption).resolve();
			boolean customized = modeOption.kind == 2 || themeOption.kind == 2;
			summary = customized ? context.getString(R.string.theme_studio_summary_customized)
					: context.getString(R.string.theme_studio_summary_pair_format,
							ThemeUtils.getThemeLabel(context),
							ThemeUtils.getSelectorLabel(context));
		}
		overlayText.setText(getString(R.string.prefs_theme_studio_summary_format, summary));
	}

	/**
	 * The posted update is removed before the field is cleared so it cannot run later. The dialog
	 * reference is dropped even when it is not showing.
	 */
	public final void cancelPendingWork() {
		pendingRequestCode++;
		if (pendingUpdate != null) {
			mainHandler.removeCallbacks(pendingUpdate);
			pendingUpdate = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Shows the blocked message instead of running the action when premium is inactive. Nothing
	 * runs once the fragment is detached.
	 */
	public final void runIfPermitted(int blockedTitleId, Runnable action) {
		if (!isAdded()) {
			return;
		}
		if (!isPremiumActive()) {
			showErrorMessage(getString(blockedTitleId));
			return;
		}
		action.run();
	}
}
