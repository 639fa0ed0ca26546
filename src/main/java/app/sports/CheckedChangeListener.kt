/*
 * One checked-change listener whose integer kind picks one of nine behaviours, casting target and
 * payload to the types that case expects, so a kind paired with the wrong arguments fails with
 * ClassCastException when the switch is toggled. The cases update a filter held in a Ref and hand
 * it to a callback, write selection flags to a view model or its saved state, add or remove an id
 * in a set, toggle a films filter, change group visibility, update security and playback
 * preferences, set a passthrough status text, or lock and unlock a profile.
 */
package app.sports

import kotlin.jvm.internal.Ref

class CheckedChangeListener(
    val target: Any?,
    val payload: Any?,
    val kind: Int
) : android.widget.CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: android.widget.CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val targetRef = target as Ref.ObjectRef<SportsFilter>
                val callback = payload as app.callbacks.ActionCallback
                // copy builds a new filter with only majorOnly changed; replacing the Ref's
                // element lets every holder of the same Ref see the new filter before the callback
                // receives it.
                targetRef.element = targetRef.element.copy(majorOnly = isChecked)
                callback(targetRef.element)
            }
            
            1 -> {
                val activity = target as com.albevo.wave_iptv.jalmevan.JalmeVanActivity
                val playlist = payload as com.albevo.wave_iptv.entity.PlaylistEntity
                activity.viewModel.setPlaylistSelected(playlist.playlistId, isChecked)
            }
            
            2 -> {
                val activity2 = target as com.albevo.wave_iptv.jalmevan.JalmeVanActivity
                val key2 = payload as String
                // getFlag(key, fallback) reads this Boolean back from the saved state.
                activity2.viewModel.savedState.set(key2, isChecked)
            }
            
            3 -> {
                // The set ignores a duplicate add and an absent remove, and keeps ids in the order
                // they were first checked.
                val streamIds = target as LinkedHashSet<String>
                val streamId = payload as String
                if (isChecked) {
                    streamIds.add(streamId)
                } else {
                    streamIds.remove(streamId)
                }
            }
            
            4 -> {
                val filmsActivity = target as com.albevo.wave_iptv.FilmsActivity
                val sortView = payload as android.view.View
                // Acts only when the state really changes, so a repeated callback with the same
                // value does nothing.
                if (filmsActivity.isFilterActive != isChecked) {
                    filmsActivity.isFilterActive = isChecked
                    filmsActivity.onFilterToggled(isChecked)
                    // The sort order is reapplied only for playlist ids that isSpecialId accepts.
                    if (com.albevo.wave_iptv.FilmsActivity.isSpecialId(filmsActivity.currentPlaylistId)) {
                        filmsActivity.applySortOrder(sortView, filmsActivity.sortOrder)
                    }
                }
            }
            
            5 -> {
                val adapter = target as app.ui.adapter.MixedRowAdapter
                val holder = payload as app.epg3.SettingsViewHolder
                val fragment = adapter.primary as com.albevo.wave_iptv.GroupVisibilityListFragment?
                val position = holder.getAdapterPosition()
                val switch = holder.toggleSwitch
                
                // Position -1 means the holder is no longer bound to an item, so the toggle is
                // ignored.
                if (position != -1) {
                    val itemSnapshot = (adapter.secondary as java.util.ArrayList<*>)[holder.getAdapterPosition()] as app.epg3.ItemSnapshot
                    if (fragment != null) {
                        val categoryId = itemSnapshot.id
                        // Without access the switch is reverted; the listener is detached first so
                        // that setting isChecked does not re-enter this callback, then a fresh
                        // kind-5 listener is attached.
                        if (!fragment.ensureAccess()) {
                            switch.setOnCheckedChangeListener(null)
                            switch.isChecked = itemSnapshot.enabled
                            switch.setOnCheckedChangeListener(CheckedChangeListener(adapter, holder, 5))
                        } else {
                            val context = fragment.context
                            if (context != null && fragment.ensureAccess()) {
                                val playlistId = fragment.playlistId
                                // A playlist id of -1 means no playlist is set, so an error toast
                                // is shown instead of queuing the visibility task.
                                if (playlistId != -1L) {
                                    fragment.executor.execute(
                                        app.epg3.GroupVisibilityTask2(
                                            fragment,
                                            playlistId,
                                            fragment.categoryId,
                                            categoryId,
                                            isChecked,
                                            context
                                        )
                                    )
                                } else {
                                    app.core.PlaylistUtils.makeWaveToast(
                                        fragment.context,
                                        fragment.getString(com.albevo.wavetvplayer.R.string.toast_erreur_utilisateur_impossible_de),
                                        android.widget.Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            // The snapshot takes the new value even when no task was queued, for
                            // example when the context is null or the playlist id is -1.
                            itemSnapshot.enabled = isChecked
                            fragment.updateToggleButton()
                        }
                    }
                }
            }
            
            6 -> {
                val fragment2 = target as com.albevo.wave_iptv.PreferencesFragment
                val map = payload as android.content.SharedPreferences
                // Toggles are ignored while running is set or when there is no background switch.
                if (!fragment2.running && fragment2.backgroundSwitch != null) {
                    if (!fragment2.isPremiumActive()) {
                        fragment2.showErrorMessage(fragment2.getString(com.albevo.wavetvplayer.R.string.prefs_security))
                        // Passes the stored profile_pin_lock_settings value to the guarded
                        // runnable; it is false when pinManager is null or the key is absent.
                        val shouldShow = fragment2.pinManager?.let {
                            (it.prefs as android.content.SharedPreferences).getBoolean("profile_pin_lock_settings", false)
                        } == true
                        fragment2.runGuarded(androidx.media3.exoplayer.audio.TargetFlagRunnable(9, fragment2, shouldShow))
                    } else if (fragment2.pinManager == null) {
                        fragment2.setPinLockSetting(map, false)
                    } else if (!isChecked) {
                        fragment2.setPinLockSetting(map, false)
                    } else if (fragment2.pendingItems.isEmpty()) {
                        app.core.PlaylistUtils.makeWaveToast(
                            fragment2.requireContext(),
                            fragment2.getString(com.albevo.wavetvplayer.R.string.prefs_security_no_profiles),
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        fragment2.setPinLockSetting(map, false)
                    } else {
                        fragment2.postUpdate(app.epg3.PreferencesCallback(fragment2, map))
                    }
                }
            }
            
            7 -> {
                val fragment3 = target as com.albevo.wave_iptv.PreferencesFragment
                val prefs = payload as app.core.PlayerSettings
                // Writes to preferences are skipped while running is set.
                if (!fragment3.running) {
                    com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(prefs.primary as android.content.SharedPreferences, "vod_pause_overlay_enabled", isChecked)
                }
            }
            
            8 -> {
                val activity3 = target as com.albevo.wave_iptv.VideoPlayerActivity
                val statusView = payload as android.widget.TextView
                statusView.setText(
                    if (isChecked && activity3.audioCapabilities != null && !activity3.fromIntentFlag) {
                        com.albevo.wavetvplayer.R.string.audio_passthrough_status_not_supported
                    } else {
                        com.albevo.wavetvplayer.R.string.audio_passthrough_warning_text
                    }
                )
            }
            
            else -> {
                // Any kind other than 0 to 8 lands here.
                val lockScreen = target as app.adapters.ProfileLockScreen
                val userEntity = payload as com.albevo.wave_iptv.entity.UserEntity
                val fragment4 = (lockScreen as app.epg3.PreferencesResultHandler).fragment
                // Nothing happens when pinManager is null.
                if (fragment4.pinManager != null) {
                    if (!fragment4.isPremiumActive()) {
                        fragment4.showErrorMessage(fragment4.getString(com.albevo.wavetvplayer.R.string.prefs_security))
                        fragment4.refreshSelectionAdapter()
                    } else if (isChecked) {
                        fragment4.postUpdate(
                            app.epg3.CallbackDispatcher(
                                fragment4,
                                userEntity,
                                12
                            )
                        )
                    } else {
                        fragment4.pinManager!!.setProfileLock(userEntity.userId, false)
                        fragment4.refreshSelectionAdapter()
                    }
                }
            }
        }
    }
}
