/*
 * Runs one of many AppIntroActivity operations, chosen by the action code fixed at construction,
 * so one Runnable type can be posted for UI updates, loading progress, imports, backup restore,
 * cloud sync and a database check. The cases read and write state held on the activity, such as
 * isRestoring, the remoteActivation values, the cloudSync fields and connectionMenuFragment. Some
 * cases chain to others by creating new instances. Code 3 gives the restore controller a code 12
 * task, code 13 runs code 5 after the premium check, and codes 12 and 19 start the same backup
 * file listing.
 */
package app.onboarding.callbacks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.callbacks.AnimationCallbacks;
import app.core.ChannelLink;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.ui.DispatchingConsumer;
import app.ui2.BackupRestoreController;
import app.ui2.FileBrowserUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

public final class AppIntroTask implements Runnable {
    public final AppIntroActivity activity;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                final AppIntroActivity activity = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Skips the label update once the activity is finishing or destroyed, since this
                // task may run after the screen has started closing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    break;
                }
                activity.updateMacLabel();
                break;
            }
            case 1:
                final AppIntroActivity activity2 = this.activity;
                Pattern pattern2 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity2.showErrorDialog(
                        activity2.getString(R.string.text_erreur_lors_du_chargement),
                        activity2.getString(R.string.stalker_error_configuration));
                break;
            // Codes 2 and 5 both reset the cloud sync view. Code 2 clears pendingFocusRestore,
            // while code 5 sets it and then tries to focus the cloud code. With no fragment
            // attached, nothing happens.
            case 2: {
                final AppIntroActivity activity3 = this.activity;
                ConnectionMenuSlideFragment fragment = activity3.connectionMenuFragment;
                if (fragment != null) {
                    fragment.pendingFocusRestore = false;
                    fragment.resetCloudSyncView();
                }
                break;
            }
            case 3:
                AppIntroActivity activity4 = this.activity;
                // Opening storage choice is refused while a restore is running or the activity is
                // closing.
                if (!activity4.isRestoring && !activity4.isFinishing()) {
                    final AppIntroActivity activity5 = this.activity;
                    // The controller is built once and kept on the activity, so later runs reuse
                    // it. Its completion callback is a code 12 task that lists backup sources.
                    if (activity5.epgImporter == null) {
                        final FragmentManager supportFragmentManager = activity5.getSupportFragmentManager();
                        final AppIntroActivity activity6 = this.activity;
                        // Fails with a NullPointerException before the controller is built if the
                        // permission launcher is not set yet.
                        Objects.requireNonNull(activity6.permissionLauncher);
                        final DispatchingConsumer consumer = new DispatchingConsumer(activity6.permissionLauncher, 4);
                        final AppIntroActivity activity7 = this.activity;
                        final ResultConsumer consumer2 = new ResultConsumer(activity7, 1);
                        final AppIntroActivity activity8 = this.activity;
                        activity5.epgImporter = new BackupRestoreController(activity5, supportFragmentManager, activity7, activity8, consumer, consumer2, new AppIntroTask(activity8, 12));
                    }
                    this.activity.epgImporter.showStorageChoice();
                    break;
                }
                break;
            case 4: {
                final AppIntroActivity activity9 = this.activity;
                Pattern pattern3 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity9.cancelImport();
                break;
            }
            case 5: {
                final AppIntroActivity activity10 = this.activity;
                ConnectionMenuSlideFragment fragment2 = activity10.connectionMenuFragment;
                if (fragment2 != null) {
                    fragment2.pendingFocusRestore = true;
                    fragment2.resetCloudSyncView();
                    fragment2.maybeFocusCloudCode();
                    break;
                }
                break;
            }
            // The skip button belongs to the AppIntro layout and may be missing, hence the null
            // check before hiding it.
            case 6: {
                final AppIntroActivity activity11 = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                View skipButton = activity11.findViewById(com.github.appintro.R.id.skip);
                if (skipButton != null) {
                    skipButton.setVisibility(View.GONE);
                }
                break;
            }
            // Codes 7, 8 and 9 are stages of one loading bar: 5 while the portal is validated, 35
            // while categories load, and 100 at the end with the message left unchanged.
            case 7: {
                final AppIntroActivity activity12 = this.activity;
                Pattern pattern4 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity12.updateLoadingProgress(5);
                activity12.updateLoadingMessage(activity12.getString(R.string.stalker_validating_portal));
                break;
            }
            case 8: {
                final AppIntroActivity activity13 = this.activity;
                Pattern pattern5 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity13.updateLoadingProgress(35);
                activity13.updateLoadingMessage(activity13.getString(R.string.text_chargement_des_categories));
                break;
            }
            case 9: {
                final AppIntroActivity activity14 = this.activity;
                Pattern pattern6 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity14.updateLoadingProgress(100);
                break;
            }
            case 10: {
                // Short URL resolution failed
                final AppIntroActivity activity15 = this.activity;
                // The failure is logged with category url and a reason key before the same
                // localized message is shown to the user.
                activity15.analytics.logConnectionFailure(
                        "url",
                        "short_url_resolution_failed",
                        activity15.getString(R.string.error_short_url_resolution_failed));
                activity15.showValidationError(
                        activity15.getString(R.string.error_short_url_resolution_failed), true);
                break;
            }
            case 11: {
                final AppIntroActivity activity16 = this.activity;
                Pattern pattern7 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // A closing activity gets no import, so nothing is started.
                if (activity16.isFinishing() || activity16.isDestroyed()) {
                    break;
                }
                try {
                    // Both values are worked out up front. The Stalker branch does not use epgUrl.
                    final String playlistType = AppIntroActivity.detectPlaylistType(
                            activity16.remoteActivationSourceType);
                    final String epgUrl = AppIntroActivity.normalizeEpgUrl(
                            activity16.remoteActivationEpgUrl);
                    if ("stalker".equals(playlistType)) {
                        // A Stalker import needs both a portal URL and a MAC. Without either one,
                        // the outcome is reported as a configuration error and no import starts.
                        if (TextUtils.isEmpty(activity16.remoteActivationPortalUrl)
                                || TextUtils.isEmpty(activity16.remoteActivationStalkerMac)) {
                            activity16.reportImportOutcome(
                                    activity16.getString(R.string.stalker_error_configuration),
                                    false);
                            break;
                        }
                        final StalkerConfigEntity config = new StalkerConfigEntity();
                        config.portalUrl = activity16.remoteActivationPortalUrl;
                        config.macAddress = activity16.remoteActivationStalkerMac;
                        // The optional credentials and device fields pass through normalizeValue,
                        // while the portal URL and MAC are copied as they arrived.
                        config.portalUsername = AppIntroActivity.normalizeValue(
                                activity16.remoteActivationStalkerUsername);
                        config.portalPassword = AppIntroActivity.normalizeValue(
                                activity16.remoteActivationStalkerPassword);
                        config.serialNumber = AppIntroActivity.normalizeValue(
                                activity16.remoteActivationStalkerSerial);
                        config.deviceId = AppIntroActivity.normalizeValue(
                                activity16.remoteActivationStalkerDeviceId);
                        config.sendDeviceId = activity16.remoteActivationStalkerSendDeviceId;
                        // The timezone is always set to this fixed value, and updatedAt is set to
                        // the current time.
                        config.timezone = "Europe/London";
                        config.updatedAt = System.currentTimeMillis();
                        activity16.startStalkerImport(config, null);
                        break;
                    }
                    if ("xtream".equals(playlistType)) {
                        // An Xtream payload needs server URL, username and password, all
                        // non-empty. Any gap stops with a fixed message.
                        if (TextUtils.isEmpty(activity16.remoteActivationServerUrl)
                                || TextUtils.isEmpty(activity16.remoteActivationUsername)
                                || TextUtils.isEmpty(activity16.remoteActivationPassword)) {
                            activity16.reportImportOutcome(
                                    "Missing Xtream credentials in remote payload.",
                                    false);
                            break;
                        }
                        activity16.startXtreamImport(
                                activity16.remoteActivationServerUrl,
                                activity16.remoteActivationUsername,
                                activity16.remoteActivationPassword,
                                epgUrl,
                                false);
                        break;
                    }
                    // Any other source type: use the M3U URL if present, fall back to Xtream
                    if (!TextUtils.isEmpty(activity16.remoteActivationM3uUrl)) {
                        activity16.processUrlInput(activity16.remoteActivationM3uUrl, epgUrl);
                    } else if (!TextUtils.isEmpty(activity16.remoteActivationServerUrl)
                            && !TextUtils.isEmpty(activity16.remoteActivationUsername)
                            && !TextUtils.isEmpty(activity16.remoteActivationPassword)) {
                        activity16.startXtreamImport(
                                activity16.remoteActivationServerUrl,
                                activity16.remoteActivationUsername,
                                activity16.remoteActivationPassword,
                                epgUrl,
                                false);
                    } else {
                        // Reached only when neither an M3U URL nor a full Xtream triple is
                        // present. Example: an unknown type with server, user and password set,
                        // but no M3U URL, takes the Xtream branch above instead.
                        activity16.reportImportOutcome("Remote payload is incomplete.", false);
                    }
                } catch (final Exception ex) {
                    // Any exception during detection or import setup becomes a failed outcome
                    // carrying the exception's message, which may be null.
                    activity16.reportImportOutcome(ex.getMessage(), false);
                }
                break;
            }
            case 12: {
                final AppIntroActivity activity17 = this.activity;
                if (activity17.isRestoring || activity17.isFinishing()) {
                    break;
                }
                // With no saved links, the code falls back to the same backup file listing as code
                // 19.
                final ArrayList<ChannelLink> nicknames = StringUtils.listLinks(activity17);
                if (nicknames.isEmpty()) {
                    if (!activity17.isRestoring && !activity17.isFinishing()) {
                        FileBrowserUtils.listFilesAsync(activity17, new BackupFileFilter(0), new androidx.leanback.app.p_2(activity17, 8));
                    }
                } else {
                    // The names array is filled index for index with the link list, so position i
                    // in both refers to the same entry. Example: two links give a two-element
                    // array whose indexes match the list. Both are passed on to the UI thread.
                    final String[] value = new String[nicknames.size()];
                    for (int i = 0; i < nicknames.size(); ++i) {
                        value[i] = nicknames.get(i).name;
                    }
                    activity17.runOnUiThread(new androidx.fragment.app.PostedFollowUp(activity17, value, nicknames, 27));
                }
                break;
            }
            case 13: {
                final AppIntroActivity activity18 = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                if (!activity18.isFinishing() && !activity18.isDestroyed()) {
                    // Code 5 runs only once the premium requirement is met, which restores focus
                    // to the cloud code entry.
                    activity18.requirePremiumThen(
                            new AppIntroTask(activity18, 5),
                            R.string.cloud_sync_premium_required_message,
                            true);
                }
                break;
            }
            case 14: {
                final AppIntroActivity activity18 = this.activity;
                // Codes 14 and 15 both clear the restore flag and close the first-setup dialog
                // before the toast, so a later restore or storage choice is no longer blocked.
                activity18.isRestoring = false;
                activity18.dismissFirstSetupDialog();
                PlaylistUtils.makeToast(activity18, R.string.recording_notification_recording, 1).show();
                break;
            }
            case 15: {
                final AppIntroActivity activity = this.activity;
                activity.isRestoring = false;
                activity.dismissFirstSetupDialog();
                PlaylistUtils.makeToast(activity, R.string.restore_failed, 1).show();
                break;
            }
            case 16: {
                final AppIntroActivity introActivity = this.activity;
                // The fade runs only while the secondary modal is visible. Otherwise this case
                // does nothing.
                if (introActivity.secondaryLoadingModal != null
                        && introActivity.secondaryLoadingModal.getVisibility() == View.VISIBLE) {
                    // Cancels the running loading animation first so it does not keep changing the
                    // modal while this fade plays.
                    final AnimatorSet loadingAnimator = introActivity.loadingAnimator;
                    if (loadingAnimator != null) {
                        loadingAnimator.cancel();
                    }
                    final ObjectAnimator alphaAnimator =
                            ObjectAnimator.ofFloat(introActivity.secondaryLoadingModal, View.ALPHA, new float[]{1.0f, 0.0f});
                    alphaAnimator.setDuration(200L);
                    ObjectAnimator scaleXAnimator = null;
                    // The footer scales down to 0.98 on each axis only when it exists. The set
                    // then holds one, two or three animators, all lasting 200 ms and played
                    // together.
                    if (introActivity.footerView != null) {
                        scaleXAnimator = ObjectAnimator.ofFloat(introActivity.footerView, View.SCALE_X, 1.0f, 0.98f);
                    }
                    ObjectAnimator scaleYAnimator = null;
                    if (introActivity.footerView != null) {
                        scaleYAnimator = ObjectAnimator.ofFloat(introActivity.footerView, View.SCALE_Y, 1.0f, 0.98f);
                    }
                    final AnimatorSet set2 = new AnimatorSet();
                    final ArrayList<Animator> list = new ArrayList<>();
                    list.add(alphaAnimator);
                    if (scaleXAnimator != null) {
                        scaleXAnimator.setDuration(200L);
                        list.add(scaleXAnimator);
                    }
                    if (scaleYAnimator != null) {
                        scaleYAnimator.setDuration(200L);
                        list.add(scaleYAnimator);
                    }
                    set2.playTogether(list);
                    set2.addListener(new AnimationCallbacks(introActivity, 4));
                    set2.start();
                    break;
                }
                break;
            }
            case 17: {
                // Welcome slide: attach the remote activation footer to its host
                final AppIntroActivity activity18 = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // The footer is attached only when the welcome slide is shown and is the current
                // slide at index 0, and the footer view exists.
                if (!activity18.skipWelcomeSlide
                        && activity18.currentSlideIndex == 0
                        && activity18.remoteActivationFooter != null) {
                    final ViewGroup skipLayout =
                            activity18.findViewById(R.id.welcome_remote_activation_footer_host);
                    if (skipLayout != null) {
                        final FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The layout params center the footer in its host. A LinearLayout footer
                        // also gets its own gravity set, so its children are centered too.
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        if (activity18.remoteActivationFooter instanceof LinearLayout) {
                            ((LinearLayout) activity18.remoteActivationFooter).setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        activity18.attachFooterView(skipLayout, layoutParams);
                    }
                }
                break;
            }
            case 18: {
                final AppIntroActivity activity = this.activity;
                ConnectionMenuSlideFragment fragment = activity.connectionMenuFragment;
                if (fragment != null) {
                    fragment.showCloudSyncResult(activity.getString(R.string.cloud_sync_error_generic), false);
                }
                PlaylistUtils.makeToast(activity, R.string.cloud_sync_error_generic, 0).show();
                // After the error is shown, pending and polling are cleared and both timestamps
                // reset to -1, which ends the cloud sync attempt.
                activity.cloudSyncPending = false;
                activity.cloudSyncStartedAt = -1L;
                activity.cloudSyncExpiresAt = -1L;
                activity.cloudSyncPolling = false;
                break;
            }
            case 19: {
                final AppIntroActivity activity = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                if (!activity.isRestoring && !activity.isFinishing()) {
                    FileBrowserUtils.listFilesAsync(activity, new BackupFileFilter(0), new androidx.leanback.app.p_2(activity, 8));
                }
                break;
            }
            case 20: {
                final Context context = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Any exception from building or showing the toast is swallowed, so a failure here
                // does not end the task.
                try {
                    PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_epg_custom_url_failed), 1).show();
                } catch (final Exception ignored) {
                }
                break;
            }
            case 21: {
                final AppIntroActivity activity = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity.runDeferredSetup();
                break;
            }
            case 22: {
                final AppIntroActivity activity = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                activity.runDeferredCheck();
                break;
            }
            default: {
                // Record when the database was last checked and whether it holds data
                final Context context = this.activity;
                try {
                    // populated is true when at least one playlist row exists.
                    final boolean populated = AppDatabase.getInstance(context).playlistDao().countAll() > 0;
                    final SharedPreferences.Editor editor = context.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE).edit();
                    editor.putLong("database_last_check", System.currentTimeMillis());
                    // The flag is only ever written as true and never cleared, so once set it
                    // stays set. Exceptions are caught and ignored, so a failed query leaves the
                    // preferences unchanged.
                    if (populated) {
                        editor.putBoolean("database_populated", true);
                    }
                    // apply saves the edit asynchronously, so the run does not wait on disk.
                    editor.apply();
                } catch (final Exception ignored) {
                }
                break;
            }
        }
    }

    public AppIntroTask(AppIntroActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Takes an error along with the action code, but only the activity and the code are stored.
     */
    public AppIntroTask(AppIntroActivity activity, Throwable error, int action) {
        this.action = action;
        this.activity = activity;
    }
}
