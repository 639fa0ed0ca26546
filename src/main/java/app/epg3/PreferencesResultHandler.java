/*
 * Receives the results a preferences screen gets back: profile lock switch toggles, a boolean
 * change callback, a fragment result about the backup destination, and activity results picked by
 * mode. Mode 3 passes a picked folder URI on. Mode 4 turns a picked backup destination into a path
 * or URI string and asks for storage permission before using it. Modes 5 and 6 run an action held
 * on the fragment while a permission was requested. Mode 7 refreshes the theme summaries and may
 * refocus the theme studio row. Any other mode refreshes the auto-start setting.
 */
package app.epg3;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;
import app.adapters.ProfileLockAdapter;
import app.adapters.ProfileLockScreen;
import app.callbacks.ViewActionRunnable;
import app.core.EpgUtils;
import app.core.PlaylistUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.io.File;

public final class PreferencesResultHandler
		implements ProfileLockScreen, BooleanCallback, FragmentResultListener,
		ActivityResultCallback {
	public final int mode;
	public final PreferencesFragment fragment;

	public PreferencesResultHandler(PreferencesFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	/**
	 * A profile lock row's switch was toggled (mode 0). The adapter's lockedUserIds still holds
	 * the state the row showed before, so the requested state is its opposite. Turning a lock on
	 * goes through postUpdate; turning it off applies at once.
	 */
	@Override
	public void checkUserLock(UserEntity user) {
		PreferencesFragment fragment = this.fragment;
		// With no pinManager, nothing can be locked or unlocked, so the toggle is ignored.
		if (fragment.pinManager == null) {
			return;
		}
		ProfileLockAdapter adapter = fragment.adapter;
		// A null adapter counts as not locked, so the request is taken as turning the lock on.
		// Example: user id 5 present in lockedUserIds gives checked = false, and the lock is
		// removed right away.
		boolean checked = adapter == null || !adapter.lockedUserIds.contains(user.getUserId());
		// Without an active premium status, the change is refused with an error message, and the
		// selection adapter is refreshed instead.
		if (!fragment.isPremiumActive()) {
			fragment.showErrorMessage(fragment.getString(R.string.prefs_security));
			fragment.refreshSelectionAdapter();
		} else if (checked) {
			fragment.postUpdate(new CallbackDispatcher(fragment, user, 12));
		} else {
			fragment.pinManager.setProfileLock(user.getUserId(), false);
			fragment.refreshSelectionAdapter();
		}
	}

	@Override
	public void onChanged(boolean useOnPause) {
		// Forwards the flag to verifyPinThenRun with both extra arguments null, so no follow-up
		// action is attached.
		this.fragment.verifyPinThenRun(useOnPause, null, null);
	}

	@Override
	public void onFragmentResult(String requestKey, Bundle result) {
		View rootView = this.fragment.getView();
		// The path label is looked up again on each result and is skipped when the fragment has no
		// view. Focus is restored in either case.
		TextView pathView = rootView == null ? null : (TextView) rootView
				.findViewById(R.id.tvBackupDestination);
		if (pathView != null) {
			this.fragment.showDownloadPath(pathView);
		}
		this.fragment.focusBackupDestination();
	}

	@Override
	public void onActivityResult(Object opaqueResult) {
		switch (this.mode) {
			case 3 -> {
				ActivityResult result = (ActivityResult) opaqueResult;
				Intent data = result.getData();
				// -1 is Activity.RESULT_OK. A cancelled pick or a missing intent passes null to
				// onFolderPicked.
				Uri treeUri = result.getResultCode() == -1 && data != null
						? EpgUtils.extractUriFromIntent(data)
						: null;
				this.fragment.onFolderPicked(treeUri);
			}
			case 4 -> {
				ActivityResult result = (ActivityResult) opaqueResult;
				PreferencesFragment fragment = this.fragment;
				// Any result other than RESULT_OK just returns focus to the backup destination
				// row.
				if (result.getResultCode() != -1) {
					fragment.focusBackupDestination();
					return;
				}
				Intent data = result.getData();
				// requireContext and the permission request need an attached fragment, so a result
				// arriving after detach is dropped.
				if (!fragment.isAdded()) {
					return;
				}
				String destination = null;
				if (data != null) {
					Uri uri = EpgUtils.extractUriFromIntent(data);
					if (uri != null) {
						// file URIs give their path directly. content URIs that are document trees
						// keep their full URI string.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							destination = uri.getPath();
						} else if ("content".equalsIgnoreCase(uri.getScheme())) {
							if (DocumentsContract.isTreeUri(uri)) {
								destination = uri.toString();
							} else {
								// Try to map the document path back to a file system path
								String path = null;
								String rawPath = uri
										.getPath();
								// Example: a decoded path containing /sdcard/Movies/Backup becomes
								// Movies/Backup under the external storage directory, and
								// primary:Backup maps the same way. A path containing /storage/ is
								// kept from /storage/ onward, and that check comes first.
								if (rawPath != null && !rawPath.isEmpty()) {
									String decoded = Uri.decode(rawPath);
									int index = decoded
											.indexOf("/storage/");
									if (index >= 0) {
										path = decoded.substring(index);
									} else {
										index = decoded
												.indexOf("/sdcard/");
										if (index >= 0) {
											path = new File(
													Environment
															.getExternalStorageDirectory(),
													decoded.substring(
															index
																	+ "/sdcard/"
																	.length()))
													.getAbsolutePath();
										} else {
											index = decoded
													.indexOf("primary:");
											if (index >= 0) {
												path = new File(
														Environment
																.getExternalStorageDirectory(),
														decoded.substring(
																index
																		+ "primary:"
																		.length()))
														.getAbsolutePath();
											}
										}
									}
								}
								// With no file path found, the URI is rebuilt as a tree document
								// URI from its authority and document id. If getDocumentId or the
								// build throws, the raw URI string is kept instead.
								if (path != null) {
									destination = path;
								} else {
									try {
										destination = DocumentsContract
												.buildTreeDocumentUri(
														uri.getAuthority(),
														DocumentsContract
																.getDocumentId(
																		uri))
												.toString();
									} catch (RuntimeException exception) {
										destination = uri.toString();
									}
								}
							}
						} else {
							// Any other scheme is kept as its URI string.
							destination = uri.toString();
						}
					} else {
						// Folder pickers that return a plain path in an extra
						for (String extra : new String[] { "org.openintents.extra.ABSOLUTE_PATH",
								"absolute_path", "selected_path", "path",
								"folder", "directory" }) {
							// The first non-blank value in the listed order wins and is stored
							// trimmed.
							String candidate = data.getStringExtra(extra);
							if (candidate != null && !candidate.trim().isEmpty()) {
								destination = candidate.trim();
								break;
							}
						}
					}
				}
				// A blank result counts as no destination: the user sees a long toast, and focus
				// goes back to the row.
				if (destination == null || destination.trim().isEmpty()) {
					PlaylistUtils.makeToast(fragment.requireContext(),
										   R.string.prefs_backup_destination_unavailable,
										   Toast.LENGTH_LONG).show();
					fragment.focusBackupDestination();
					return;
				}
				// Nothing is written here. The destination, plus a FilmsUpdateTask holding it
				// together with the returned intent, go to requestStoragePermission.
				fragment.requestStoragePermission(destination,
												  new FilmsUpdateTask(
														  fragment, destination,
														  data, 21));
			}
			case 5 -> {
				Boolean isGranted = (Boolean) opaqueResult;
				// Boolean.TRUE.equals treats a null result as a denial.
				boolean granted = Boolean.TRUE.equals(isGranted);
				PreferencesFragment fragment = this.fragment;
				Runnable pendingAction = fragment.pendingAction;
				// The held action is cleared before it can run, so a later result cannot run it a
				// second time, and a denial discards it.
				fragment.pendingAction = null;
				if (granted && pendingAction != null) {
					pendingAction.run();
					return;
				}
				if (fragment.isAdded()) {
					PlaylistUtils.makeToast(fragment.requireContext(),
										   R.string.recording_storage_permission_denied,
										   Toast.LENGTH_LONG).show();
				}
				fragment.focusBackupDestination();
			}
			case 6 -> {
				ActivityResult result = (ActivityResult) opaqueResult;
				PreferencesFragment fragment = this.fragment;
				Runnable pendingAction = fragment.pendingAllFilesAction;
				fragment.pendingAllFilesAction = null;
				// The grant is read from Environment.isExternalStorageManager, which exists from
				// API 30, and not from the result. Below API 30 this branch always ends as a
				// denial.
				if (Build.VERSION.SDK_INT >= 30
						&& Environment.isExternalStorageManager()
						&& pendingAction != null) {
					pendingAction.run();
					return;
				}
				if (fragment.isAdded()) {
					PlaylistUtils.makeToast(fragment.requireContext(),
										   R.string.recording_all_files_permission_denied,
										   Toast.LENGTH_LONG).show();
				}
				fragment.focusBackupDestination();
			}
			case 7 -> {
				ActivityResult result = (ActivityResult) opaqueResult;
				PreferencesFragment fragment = this.fragment;
				// A detached fragment skips everything, including the summary refresh.
				if (!fragment.isAdded()) {
					return;
				}
				fragment.refreshThemeSummary();
				fragment.updateSelectorChoiceSummary();
				fragment.refreshStudioSummary();
				// The summaries are refreshed for any result. The studio row is refocused only for
				// RESULT_OK when the extra extra_return_focus_target equals studio.
				if (result.getResultCode() != -1 || result.getData() == null
						|| !"studio".equals(result.getData().getStringExtra(
						"extra_return_focus_target"))) {
					return;
				}
				View studioRow = fragment.themeStudioLayout;
				if (studioRow == null) {
					return;
				}
				// Posting runs the ViewActionRunnable with code 12 on a later turn of the row's UI
				// thread, after this result handling returns.
				studioRow.post(new ViewActionRunnable(studioRow,
													   12));
			}
			default -> {
				ActivityResult result = (ActivityResult) opaqueResult;
				// Any other mode ignores the result contents and calls
				// refreshAutoStartOnWake(true).
				this.fragment.refreshAutoStartOnWake(true);
			}
		}
	}
}
