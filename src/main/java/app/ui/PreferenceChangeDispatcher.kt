/*
 * Routes SharedPreferences change events to one of several UI or manager objects, chosen by the
 * integer kind given at construction. Each branch casts the target to the type it expects, checks
 * the changed key, and then refreshes that object's state or posts work to its main handler. Kind
 * 0 watches per-session layout keys, kinds 1 and 2 re-read a single display toggle, and kinds 3
 * and 4 react to the logo source mode. Any other kind is treated as an UpdateManager whose update
 * progress and status are re-read from the same preferences.
 */
package app.ui

import android.content.SharedPreferences
import app.core.AppUtils
import app.dao.SyncManager
import app.epg3.ChannelProgramBinder
import app.epg3.ControllerActionRunnable
import app.epg3.DispatchRunnable
import app.epg3.SearchResultAdapter
import app.epg3.SearchSectionItemAdapter
import app.update.UpdateManager
import com.albevo.wave_iptv.player.ui.PlayerFocusLabelView
import java.util.concurrent.atomic.AtomicLong

/**
 * The target's runtime type must match kind, because each branch casts it without checking; a
 * mismatch throws ClassCastException on the first change.
 */
class PreferenceChangeDispatcher(
    val target: Any,
    val kind: Int
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        when (kind) {
            0 -> {
                val s = target as SyncManager
                // Only keys that begin with the current session's cache key followed by "layout:"
                // count, so layout changes made under another session are ignored, and so is a
                // null key.
                if (key != null && key.startsWith(s.currentSession().toCacheKey() + "layout:")) {
                    val profileHash = s.currentSession().ownerId
                    (s.featureFlags as AtomicLong).incrementAndGet()
                    s.updates.postValue(profileHash)
                }
            }
            1 -> {
                val v = target as PlayerFocusLabelView
                // A null key, which Android sends when the preferences are cleared, is treated as
                // a match so the toggle is read again.
                if (key == null || "player_focus_labels_enabled" == key) {
                    v.labelEnabled = AppUtils.isPlayerFocusLabelsEnabled(v.context)
                    // The label is hidden only when it is disabled, but invalidate runs in both
                    // cases so the view redraws with the new flag.
                    if (!v.labelEnabled) v.hide()
                    v.invalidate()
                }
            }
            2 -> {
                val binder = target as ChannelProgramBinder
                if (key == null || "navigator_show_current_program" == key) {
                    binder.enabled = AppUtils.isShowCurrentProgramEnabled(binder.appContext)
                    // Ticking is updated before the visible rows are refreshed, so those rows are
                    // redrawn with the new enabled value.
                    binder.updateTicking()
                    binder.refreshVisibleItems()
                }
            }
            3 -> {
                val a = target as SearchResultAdapter
                // The work is posted to the adapter's handler instead of running inline, so it
                // happens on a later pass of that handler's loop.
                if ("channel_logo_source_mode" == key) a.mainHandler.post(ControllerActionRunnable(a, 0))
            }
            4 -> {
                val a = target as SearchSectionItemAdapter
                if ("channel_logo_source_mode" == key) a.mainHandler.post(DispatchRunnable(a, 14))
            }
            else -> {
                val um = target as UpdateManager
                // A clear, which arrives as a null key, is ignored by the update branch.
                if (key == null) return
                Thread.currentThread().name
                when {
                    key.startsWith("last_update_content_progress_") ||
                    key.startsWith("last_update_content_current_") ||
                    key.startsWith("last_update_content_total_") ||
                    key.startsWith("last_update_content_completed_") ||
                    key.startsWith("last_update_content_status_") -> {
                        try {
                            // The content type comes from the key's suffix; a null result or any
                            // exception skips this change without reporting it.
                            val suffix = UpdateManager.extractContentSuffix(key)
                            if (suffix != null) {
                                val contentType = UpdateManager.parseContentType(suffix)
                                if (contentType != null) {
                                    um.updateContentProgress(contentType, suffix)
                                }
                            }
                        } catch (e: Exception) {
                            // ignored
                        }
                    }
                    (key == "is_updating" || key == "is_auto_update_in_progress") -> {
                        val isUpdating = UpdateManager.isUpdateInProgress(um.prefs)
                        val textStatus = um.currentStatusText(um.prefs, isUpdating)
                        val progress = UpdateManager.getStoredProgress(um.prefs)
                        if (isUpdating) {
                            val hasService = um.service != null
                            val serviceBusy = um.service?.let { UpdateManager.isServiceRunning(it) } ?: false
                            // The service counts as busy only if it exists and is running;
                            // progress is pushed only when finalizeIfCompleted reports that
                            // nothing was finalized.
                            if (!um.finalizeIfCompleted(um.prefs, hasService && serviceBusy)) {
                                um.onServiceProgress(progress, textStatus)
                                um.restoreContentState()
                            }
                        } else {
                            // When no update is running, a recent update with enabled content and
                            // a non-failure status is still shown as progress; otherwise the final
                            // status is posted with its success flag.
                            var skipNonActive = false
                            if (key == "is_updating" || key == "is_auto_update_in_progress") {
                                if (um.hasEnabledContent() && UpdateManager.hasRecentUpdate(um.prefs)) {
                                    if (!um.isFailureStatus(progress, textStatus)) skipNonActive = true
                                }
                            }
                            if (skipNonActive) {
                                um.onServiceProgress(progress, textStatus)
                                um.restoreContentState()
                            } else {
                                um.postUpdateStatus(textStatus, um.isSuccessfulCompletion(progress, textStatus))
                            }
                        }
                    }
                    // This branch does nothing once the update has stopped, and unlike the flag
                    // branch it does not restore content state.
                    key == "last_update_status" || key == "last_update_progress" -> {
                        val isUpdating = UpdateManager.isUpdateInProgress(um.prefs)
                        val textStatus = um.currentStatusText(um.prefs, isUpdating)
                        val progress = UpdateManager.getStoredProgress(um.prefs)
                        if (isUpdating) {
                            val hasService = um.service != null
                            val serviceBusy = um.service?.let { UpdateManager.isServiceRunning(it) } ?: false
                            val finished = um.finalizeIfCompleted(um.prefs, hasService && serviceBusy)
                            if (!finished) um.onServiceProgress(progress, textStatus)
                        }
                    }
                    key in UpdateManager.contentPrefKeys -> {
                        try {
                            // The content type is read from the stored last_update_content_type
                            // value rather than from the changed key.
                            val ct = um.prefs.getString("last_update_content_type", null)
                            if (ct != null) {
                                val ctType = UpdateManager.parseContentType(ct)
                                if (ctType != null) um.updateContentProgress(ctType, ct)
                            }
                        } catch (e: Exception) {
                            // ignored
                        }
                    }
                }
            }
        }
    }
}
