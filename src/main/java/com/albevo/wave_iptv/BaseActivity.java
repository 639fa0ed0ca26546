/*
 * Shared base for the app's activities. It applies the saved language and theme, tracks user
 * input, and manages preference listeners, a benchmark broadcast receiver and a back-key exit
 * dialog. getSelectedLanguage feeds attachBaseContext, applyLocale and the onStart check that
 * recreates the activity when the language changed; onCreate records a theme hash that onStart
 * compares to recreate on a theme change. onStart and onStop are paired: they move
 * DeviceLoad.activeBusyCount up and down and register and unregister the listeners and receiver.
 * onStop also records a background timestamp that onPostResume clears. onResume runs a premium
 * refresh and an update check at most once a day, both skipped while CloneManager.running is set.
 */
package com.albevo.wave_iptv;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.TargetClickDispatcher;

import app.sports.DismissDispatcher;

import com.albevo.wavetvplayer.R;

import app.jalmevan.CloneManager;

import ui.DialogUtils;

import app.clicks.ActionClickListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import app.epg3.DeferredTargetRunnable;
import app.epg3.SerieUpdateTask;
import app.epg3.PreferenceChangeListener;
import app.epg3.DeferredActivityAction;
import app.epg3.GroupSaveAction;

import nortador.ActionReceiver;
import nortador.Config;

import app.core.DeviceLoad;
import app.core.UpdateChecker;
import app.core.AppUtils;
import app.core.FontApplier;
import app.core.UpdateSourceTracker;

import account.EpisodeActionDaoImpl;
import account.PremiumManager;

import app.theme2.ThemeHelper;

/**
 * Subclasses may override onStartHook, which runs near the end of the normal onStart path.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final int ZERO_CODE = 0;
    /**
     * Registered recursively for all fragments in onCreate and unregistered in onDestroy.
     */
    public final GroupSaveAction fragmentCallbacks = new GroupSaveAction(this, 0);
    /**
     * Two listeners, with codes 0 and 1, on the same IPTVPrefs file. They are created lazily in
     * onStart for every activity except the splash screen and unregistered in onStop.
     */
    public PreferenceChangeListener iptvPrefsAltListener;
    public PreferenceChangeListener iptvPrefsListener;
    public SharedPreferences iptvPrefsAlt;
    public SharedPreferences iptvPrefs;
    public ActionReceiver perfMarkReceiver;

    /**
     * Set by runWhenWindowReady and by the theme-change recreate in onStart; once true,
     * runWhenWindowReady does nothing on this instance.
     */
    public boolean pendingDeferredTask;
    public boolean receiverRegistered;
    /**
     * Theme hash taken in onCreate; onStart recreates the activity when the current hash differs.
     */
    public int appliedTheme;
    public AlertDialog exitDialog;
    public String currentLanguage;

    /**
     * Uses a saved choice first. Otherwise it uses the system language if it is one of the 13
     * listed codes, else "en"; for example, a system language of "ja" yields "en".
     */
    public static String getSelectedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        String saved = prefs.getString("selected_language", "");

        if (!saved.isEmpty()) return saved;

        String sysLang = Locale.getDefault().getLanguage();

        if (sysLang.equals("fr")
                || sysLang.equals("en")
                || sysLang.equals("es")
                || sysLang.equals("it")
                || sysLang.equals("pt")
                || sysLang.equals("de")
                || sysLang.equals("pl")
                || sysLang.equals("tr")
                || sysLang.equals("nl")
                || sysLang.equals("ar")
                || sysLang.equals("hr")
                || sysLang.equals("el")
                || sysLang.equals("fi")) {

            return sysLang;
        }

        return "en";
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        String lang = getSelectedLanguage(newBase);

        // The value sys_def leaves the context untouched. Otherwise the default locale and the new
        // context both use the saved language, and the layout direction is taken from English, so
        // it stays left-to-right even for Arabic.
        if (!lang.equals("sys_def")) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            Configuration config = new Configuration(newBase.getResources().getConfiguration());

            config.setLocale(locale);
            config.setLayoutDirection(Locale.ENGLISH);

            newBase = newBase.createConfigurationContext(config);
        }

        super.attachBaseContext(newBase);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down here and touch-down below store the elapsed-realtime moment of the last user
        // input in DeviceLoad.lastBusyAt.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
            DeviceLoad.lastBusyAt.set(SystemClock.elapsedRealtime());

        // In benchmark mode, key codes listed in Config.ignoredIds are posted to the main handler
        // as an action named from the key, such as KEY_KEYCODE_BACK for the back key.
        if (Config.isBenchmark && Config.isBenchmark && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (Config.ignoredIds.contains(keyCode)) {
                String identifier = KeyEvent.keyCodeToString(keyCode);
                String action = "KEY_" + identifier;
                action = action.trim();
                if (action.isEmpty()) action = "MANUAL_ACTION";
                Config.mainHandler.post(new DeferredTargetRunnable(action, 6));
            }
        }

        boolean handled = super.dispatchKeyEvent(event);

        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            DeviceLoad.lastBusyAt.set(SystemClock.elapsedRealtime());

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same locale logic as attachBaseContext, but it updates this activity's existing resources in
     * place.
     */
    public final void applyLocale() {
        String lang = getSelectedLanguage(this);

        if (lang.equals("sys_def")) return;

        Locale locale = new Locale(lang);

        Locale.setDefault(locale);

        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());

        config.setLocale(locale);
        config.setLayoutDirection(Locale.ENGLISH);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public final boolean isActivityAlive() {
        return !this.isFinishing() && !this.isDestroyed();
    }

    /**
     * Clears the field before dismissing, so a call made while the dialog is dismissing finds
     * nothing to do; exceptions from dismissing are ignored.
     */
    public final void dismissExitDialog() {
        AlertDialog dialog = this.exitDialog;

        exitDialog = null;
        if (dialog != null) {
            try {
                boolean open = dialog.isShowing();

                if (open) dialog.dismiss();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language is applied again after the new configuration arrives and recorded, so
        // the check in onStart sees no mismatch.
        applyLocale();
        currentLanguage = getSelectedLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it is in place before any views are inflated.
        ThemeHelper.applyTheme(this, this.getTheme());
        super.onCreate(savedInstanceState);
        this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this.fragmentCallbacks, true);
        this.appliedTheme = ThemeHelper.themeConfigHash(this);
        this.applyLocale();
        this.currentLanguage = getSelectedLanguage(this);
    }

    @Override
    public void onDestroy() {
        this.dismissExitDialog();
        this.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this.fragmentCallbacks);
        super.onDestroy();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();

        SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);

        // Removes the timestamp that onStop writes when the app leaves the foreground, so it
        // exists only while the app is in the background.
        if (prefs.contains("app_background_time")) prefs.edit().remove("app_background_time").apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CloneManager.running.get()) {

            if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {

                try {
                    PremiumManager.getInstance(getApplicationContext()).refreshIfStale(false);
                } catch (Exception ignored) {}
            }

            ExecutorService executor = UpdateChecker.executor;
            // Skipped on the splash screen, while finishing or destroyed, or while an update check
            // is already pending.
            boolean skipUpdate = this instanceof SplashActivity || this.isFinishing() || UpdateChecker.updateCheckPending || this.isDestroyed();

            if (!skipUpdate) {
                SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("waveo_app_update", Context.MODE_PRIVATE);
                long lastCheckMs = prefs.getLong("last_auto_check_ms", 0L);

                // At most one automatic check per 24 h (86,400,000 ms). The timestamp is written
                // before the task is submitted, so a failed check is not retried until the next
                // day. compareAndSet keeps two activities resuming together from both submitting.
                if (System.currentTimeMillis() - lastCheckMs >= 86_400_000L) {

                    if (UpdateChecker.checkRunning.compareAndSet(false, true)) {
                        prefs.edit().putLong("last_auto_check_ms", System.currentTimeMillis()).apply();
                        Context context = this.getApplicationContext();

                        executor.submit(new SerieUpdateTask(context, this, 28));
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the floored decrement in onStop; the count rises even when onStart returns
        // early to recreate.
        DeviceLoad.activeBusyCount.incrementAndGet();

        if (!UpdateSourceTracker.isRestoring()) {
            String savedLang = getSelectedLanguage(this);

            // A language changed while this activity was stopped makes it recreate and return
            // before anything is registered.
            if (!savedLang.equals(this.currentLanguage)) {
                this.currentLanguage = savedLang;
                applyLocale();
                if (isActivityAlive()) {
                    recreate();

                    return;
                }
            }
        }

        // Takes the normal path unless the theme hash changed while the activity is alive and not
        // restoring; in that case the else branch recreates it.
        if (UpdateSourceTracker.isRestoring() || ThemeHelper.themeConfigHash(this) == this.appliedTheme || !isActivityAlive()) {

            if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
                if (this.iptvPrefsAltListener == null)
                    this.iptvPrefsAltListener = new PreferenceChangeListener(this, 0);
                if (this.iptvPrefsAlt == null)
                    this.iptvPrefsAlt = this.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
                this.iptvPrefsAlt.registerOnSharedPreferenceChangeListener(this.iptvPrefsAltListener);
            }

            if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
                if (this.iptvPrefsListener == null)
                    this.iptvPrefsListener = new PreferenceChangeListener(this, 1);
                if (this.iptvPrefs == null)
                    this.iptvPrefs = this.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
                this.iptvPrefs.registerOnSharedPreferenceChangeListener(this.iptvPrefsListener);
            }

            try {
                View currentView = null;

                if (this.getWindow() != null) currentView = this.getWindow().getDecorView();

                // Applies the configured text font to every view under the decor view; failures
                // are ignored.
                if (currentView != null)
                    FontApplier.applyFontRecursively(AppUtils.getTextFontId(this), currentView);
            } catch (Exception ignored) {}

            this.onStartHook();
            // receiverRegistered prevents a second registration. On API 33 and up the receiver is
            // registered as not exported, so other apps cannot send it broadcasts.
            if (Config.isBenchmark && !this.receiverRegistered) {

                if (this.perfMarkReceiver == null)
                    this.perfMarkReceiver = new ActionReceiver(0);

                if (Build.VERSION.SDK_INT >= 33) {
                    this.registerReceiver(this.perfMarkReceiver, new IntentFilter("com.albevo.wave_iptv.PERF_MARK"), RECEIVER_NOT_EXPORTED);
                } else {
                    this.registerReceiver(this.perfMarkReceiver, new IntentFilter("com.albevo.wave_iptv.PERF_MARK"));
                }
                this.receiverRegistered = true;
            }

        } else {

            // On a theme change the hash is updated, runWhenWindowReady is blocked on this
            // instance, and the activity is recreated.
            this.appliedTheme = ThemeHelper.themeConfigHash(this);

            this.pendingDeferredTask = true;

            this.recreate();
        }
    }

    public void onStartHook() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // Decrements with a compare-and-set loop that stops at 0, so an unmatched onStop never
        // drives the count negative.
        AtomicInteger atomicInt = DeviceLoad.activeBusyCount;
        int curr;

        do {
            curr = atomicInt.get();
            if (curr <= 0) break;
        } while (!atomicInt.compareAndSet(curr, curr - 1));

        if (this.iptvPrefsAlt != null && this.iptvPrefsAltListener != null) this.iptvPrefsAlt.unregisterOnSharedPreferenceChangeListener(this.iptvPrefsAltListener);

        if (this.iptvPrefs != null && this.iptvPrefsListener != null) this.iptvPrefs.unregisterOnSharedPreferenceChangeListener(this.iptvPrefsListener);

        if (this.receiverRegistered && this.perfMarkReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the flag is cleared either way.
            try {
                this.unregisterReceiver(this.perfMarkReceiver);
            } catch (IllegalArgumentException ignored) {
            } finally {
                this.receiverRegistered = false;
            }
        }

        // The background time is stored only when no foreground process of this package is found.
        if (!this.isAppInForeground())
            getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE).edit().putLong("app_background_time", System.currentTimeMillis()).apply();
    }

    /**
     * Closes the dialog and clears unlocked profiles, ignoring failures, then finishes the whole
     * task. Each finish call is guarded, and a plain finish is the fallback if finishAndRemoveTask
     * throws.
     */
    public final void exitApp() {
        dismissExitDialog();

        try {
            EpisodeActionDaoImpl.getInstance(this.getApplicationContext()).clearUnlockedProfiles();
        } catch (Exception ignored) {}

        this.setResult(Activity.RESULT_CANCELED, null);

        try {
            this.finishAffinity();
        } catch (IllegalStateException ignored) {}

        try {
            this.finishAndRemoveTask();
        } catch (RuntimeException e) {
            this.finish();
        }
    }

    public final boolean handleBackPress(int keyCode, KeyEvent event, Runnable exitAction) {
        // Acts only on a repeated back key-down, a held key with a repeat count of 1 or more; a
        // single press returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() >= 1) {
            boolean skipConfirm;
            try {
                SharedPreferences prefs = this.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);

                // Defaults to exiting without confirmation; if reading the preference throws, the
                // confirmation dialog is shown instead.
                skipConfirm = prefs.getBoolean("exit_without_confirmation", true);
            } catch (Exception e) {
                skipConfirm = false;
            }

            if (skipConfirm) {
                if (!this.isFinishing() && !this.isDestroyed()) {
                    dismissExitDialog();
                    exitAction.run();
                }
            } else {
                if (this.isFinishing() || this.isDestroyed()) return true;

                // An open dialog is left alone; a closed one still held in the field is dismissed
                // and replaced.
                Dialog existing = this.exitDialog;
                if (existing != null) {
                    if (existing.isShowing()) return true;

                    dismissExitDialog();
                }

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvExitTitle);
                ImageView icon = dialogView.findViewById(R.id.ivExitIcon);
                TextView tvMessage = dialogView.findViewById(R.id.tvExitMessage);
                Button noButton = dialogView.findViewById(R.id.btnCancel);
                Button yesButton = dialogView.findViewById(R.id.btnConfirm);

                if (tvTitle != null) tvTitle.setText(R.string.ui_quitter_lapplication);

                if (tvMessage != null) tvMessage.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
                if (icon != null) icon.setImageResource(android.R.drawable.ic_lock_power_off);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                builder.setView(dialogView);
                builder.setCancelable(true);

                AlertDialog alertDialog = builder.create();

                DialogUtils.setupDialog(alertDialog, null);
                // Stored before showing, so dismissExitDialog can close it from every path below.
                this.exitDialog = alertDialog;
                DialogUtils.setDismissCallback(alertDialog, new DismissDispatcher(this, alertDialog, 7));

                if (noButton != null) noButton.setOnClickListener(new TargetClickDispatcher(this, 14));

                if (yesButton != null) yesButton.setOnClickListener(new ActionClickListener(this, exitAction, 2));
                if (!isFinishing() && !isDestroyed()) {
                    try {
                        alertDialog.show();

                        // Focus starts on the confirm button.
                        if (yesButton != null) yesButton.requestFocus();

                    } catch (Exception ignored) {
                        dismissExitDialog();
                    }
                } else {
                    // If the activity began finishing, the new dialog is dropped instead of shown.
                    dismissExitDialog();
                }
            }

            // A repeated back press is consumed in every branch.
            return true;
        }

        return false;
    }

    public final boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        // Returns true when process information is unavailable, which makes onStop skip the
        // background timestamp.
        if (am == null) return true;

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if (processes == null) return true;

        String packageName = this.getPackageName();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, and the process name must equal
            // the package name.
            if (process.importance == 100 && process.processName.equals(packageName)) return true;
        }

        return false;
    }

    // Runs the deferred action once, after the decor view is ready
    public final void runWhenWindowReady() {
        // Skipped when already pending on this instance, while restoring, or once the activity is
        // finishing or destroyed.
        if (this.pendingDeferredTask || UpdateSourceTracker.isRestoring() || !this.isActivityAlive()) return;

        this.pendingDeferredTask = true;

        DeferredActivityAction action = new DeferredActivityAction(this, 0);
        View decorView = this.getWindow() != null ? this.getWindow().getDecorView() : null;

        // Posting to the decor view queues the action behind pending UI work; without a window it
        // runs immediately.
        if (decorView != null) decorView.post(action);
        else action.run();
    }
}
