/*
 * Bundles many small callbacks into one class: each instance holds two untyped captured values,
 * primary and secondary, and each interface method casts them to the types it needs before acting.
 * Some methods also branch on selector, so one method serves several callers; for instance execute
 * polls a device-code token for selector 19 and revokes a token otherwise, and run forwards
 * selectors 19 and 20 to execute. The callbacks cover preference PIN toggles, search errors,
 * portal channel fetches, validation of a restored database, remote-control mappings saved to
 * shared preferences, and removal of finished tasks from in-flight maps. An instance must be built
 * with the primary, secondary and selector values the invoked method expects, or its casts fail
 * with ClassCastException.
 */
package app.epg3

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.EnumMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import app.grid.ContentViewSource
import app.grid.ItemSelectListener
import java.util.function.Consumer as ValueConsumer
import io.reactivex.functions.Consumer as ErrorConsumer
import app.ui2.ButtonActionCallback
import app.adapters.OnItemSelectListener
import app.ratings.RangeConsumer
import app.dao.SyncStep
import app.dao.SyncJob
import app.dao.SyncManager
import app.dao.AppDaoImpl as DeviceAuthFlow
import app.dao.SessionUpdateHelper as AccountStore
import app.dao.DeviceCodeResponse
import app.dao.SyncApiException
import app.playback.PanelVisibilityCallback
import app.playback.PlayerAdvancedOptions
import androidx.sqlite.db.SupportSQLiteDatabase as DatabaseWrapper
import app.jalmevan.TaskRunner
import app.ui.SectionData
import app.ui.MediaItem2
import app.ui.StreamKey
import app.ui.ContentType
import app.ui.DispatchTask
import app.core.TripleLongKey
import app.core.DatabaseRestoreUtils
import app.core.PlaylistUtils
import app.core.PlaylistCloner
import app.core.UserDataCleaner
import app.core.BackupRestore
import app.core.StringUtils
import app.util.AppUtils
import app.sync.SyncImporter
import app.sync3.PlaylistSyncManager2
import app.sync3.EntitlementClient
import app.sync3.PairingJournal
import app.playlist.CloudSyncUiState
import app.remote.EpgAction
import app.remote.RemoteAction
import app.remote.RemoteKey
import app.remote.ColorButton
import app.remote.RemoteControlMapping
import account.ParentalLockManager
import account.SessionManager
import integration.IntegrationStore
import integration.SyncProvider
import stalker.StalkerPortalClient
import stalker.StalkerPlaylistParser
import stalker.ParsedResponse
import stalker.StalkerConfigException
import stalker.StalkerUtils
import stalker.IndexedList
import stalker.ThrowingSupplier
import org.threeten.bp.LocalDateTime as LocalStamp
import org.threeten.bp.ZoneOffset as ZoneShift
import org.threeten.bp.ZonedDateTime as ZonedStamp
import org.threeten.bp.format.DateTimeFormatter as DateFormatter
import app.callbacks.FocusRequester
import activity.windowtracker.BackupParserFactory as NetworkGuard

/**
 * Primary and secondary carry no fixed type; each method decides what they mean, so an instance
 * works only for the callback it was built for. Selector is read only by assignMapping, execute,
 * run and onComplete.
 */
class CallbackDispatcher(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    val selector: Int
) : ContentViewSource, ItemSelectListener, ValueConsumer<Any?>, ErrorConsumer<Any?>, ButtonActionCallback,
    OnItemSelectListener, BooleanCallback, RangeConsumer, SyncStep, SyncJob, DatabaseReopenCheck,
    ThrowingSupplier, PanelVisibilityCallback, OnCompleteListener<Any?>, OnFailureListener {

    /**
     * Drops its first argument and stores the view as secondary, so a caller holding a TextView
     * can build the same dispatcher with an extra leading value.
     */
    constructor(ignored: Any?, primary: Any?, view: TextView?, selector: Int) : this(primary, view, selector)

    /**
     * Toggles the PIN for a user. Both paths first pass through runGuardedAction, which must
     * return true before anything changes. Turning the PIN on stores the flag at once, while
     * turning it off goes through verifyPinThenRun and only then runs the task built with kind 23.
     */
    override fun onChanged(hasContent: Boolean) {
        val fragment = primary as PreferencesFragment
        val owner = secondary as UserEntity
        // When the guard refuses, the pin state and the adapter are left unchanged.
        if (!fragment.runGuardedAction(
                null,
                PreferencesAction(fragment, 19)
            )
        ) {
            return
        }
        if (hasContent) {
            fragment.pinManager.setPinEnabled(owner.userId, true)
            // The adapter is refreshed after the flag is written, so the list shows the new state.
            fragment.refreshSelectionAdapter()
            return
        }
        val continuation = UiTaskRunnable(fragment, owner, 23)
        fragment.verifyPinThenRun(
            false,
            continuation,
            PreferencesAction(fragment, 19)
        )
    }

    /**
     * Error handler for a search subscription keyed by id. The value must be a Throwable; any
     * other value fails the cast before the id is removed.
     */
    override fun accept(value: Any?) {
        val adapter = primary as SearchResultAdapter
        val id = secondary as String
        val error = value as Throwable
        // The id leaves subscribedKeys before the toast check, so it is no longer pending whether
        // or not a toast appears.
        adapter.subscribedKeys.remove(id)
        val ctx = adapter.activity
        // The toast needs a live context. If the activity is gone, the key is still removed but
        // nothing is shown.
        if (SearchResultAdapter.isContextAlive(ctx)) {
            PlaylistUtils.makeWaveToast(ctx, ctx.getString(R.string.toast_erreur_de_lecture), 0).show()
        }
    }

    override fun onItemSelected(view: View, item: Any) {
        val fragment = primary as MyWaveFragment
        val category = secondary as SectionData
        // Only MediaItem2 selections open anything; other item kinds in the section row are
        // ignored.
        if (item is MediaItem2) {
            fragment.openSectionItem(category.header, item)
        }
    }

    /**
     * Fetches the full live channel list from the portal session held by client. It needs both
     * endpoint and token, sends get_all_channels through executeWithRetry with a new parser built
     * from the captured one, and returns the parsed items with their code. A response whose flag
     * is false, or whose raw part is null or JSON null, falls through to errorFromResponse.
     */
    override fun produce(): Any? {
        val client = primary as StalkerPortalClient
        val parser = secondary as StalkerPlaylistParser
        val endpoint = client.endpoint
        val token = client.token
        // Without a session there is nothing to call, so the method fails before any request is
        // made.
        if (endpoint == null || token == null) {
            throw StalkerConfigException("Missing portal session", null, 1)
        }
        val params = LinkedHashMap<String, String>()
        params["type"] = "itv"
        params["action"] = "get_all_channels"
        params["JsHttpRequest"] = "1-xml"
        val response = client.executeWithRetry(
            endpoint,
            params,
            token,
            StalkerPlaylistParser(parser)
        ) as ParsedResponse
        // A flagged response can still carry error text in its raw JSON object. The first
        // non-empty value among the four keys is checked and turned into a portal error if it
        // reads as one. A raw value that is not a JSONObject skips this check and is returned as a
        // list.
        if (response.flag) {
            val raw = response.raw
            if (raw != null && raw != JSONObject.NULL) {
                if (raw is JSONObject) {
                    val message = StalkerUtils.firstNonEmptyString(
                        raw,
                        "error",
                        "error_message",
                        "msg",
                        "message"
                    )
                    if (message != null && StalkerPortalClient.isErrorMessage(message)) {
                        throw StalkerPortalClient.toPortalError(message)
                    }
                }
                return IndexedList(response.items, response.code)
            }
        }
        throw StalkerPortalClient.errorFromResponse(response.json, "Empty portal response")
    }

    /**
     * Reads the layout snapshot for a section from the sync importer, under the meta scope and a
     * key built from the enum name; for a constant named A the key is layout:A. A missing snapshot
     * becomes an empty JSONObject, so callers never receive null.
     */
    override fun perform(key: StreamKey?): Any {
        val syncManager = primary as SyncManager
        val section = secondary as ContentType
        return (syncManager.generation as SyncImporter).fetchSnapshot(
            key,
            "meta",
            "layout:${section.name}"
        ) ?: JSONObject()
    }

    override fun getContentView(): View? {
        val activity = primary as ActorDetailsActivity
        val request = secondary as PagingState
        // Returns null when the activity has no sections adapter yet, instead of failing.
        return activity.sectionsListAdapter?.getSectionView(request.section)
    }

    /**
     * Validates a restored database before it is accepted. The user version must equal 59, the
     * Room identity hash must match the captured schemaHash, and the counts of users, playlists
     * and owned playlists must all be positive and equal the expected triple. Each failed check
     * raises through throwIomError with its own message, so the message shows which stage rejected
     * the backup. Passing every check simply returns.
     */
    override fun onResult(database: DatabaseWrapper?) {
        val schemaHash = primary as String
        val expectedCounts = secondary as TripleLongKey
        // The database is required; a null argument throws here before any check.
        val targetDb = database!!
        if (DatabaseRestoreUtils.readUserVersion(targetDb) == 59) {
            if (schemaHash == DatabaseRestoreUtils.findRoomIdentityHash(targetDb)) {
                val restoredCounts = try {
                    val users = DatabaseRestoreUtils.queryCount(targetDb, "SELECT COUNT(*) FROM users")
                    val playlists = DatabaseRestoreUtils.queryCount(targetDb, "SELECT COUNT(*) FROM playlists")
                    // Counts only playlists whose owner row exists, so orphaned playlists do not
                    // count toward the check.
                    val links = DatabaseRestoreUtils.queryCount(
                        targetDb,
                        "SELECT COUNT(*) FROM playlists p INNER JOIN users u ON u.userId = p.userOwnerId"
                    )
                    // Any zero count rejects the backup, even if the expected triple also had a
                    // zero in that place.
                    if (users > 0L && playlists > 0L && links > 0L) {
                        TripleLongKey(users, playlists, links)
                    } else {
                        null
                    }
                } catch (ignored: RuntimeException) {
                    null
                }
                // The restored triple must equal the captured one; for example, restored users 2,
                // playlists 5, links 5 pass only against an expected 2, 5, 5.
                if (restoredCounts != null && expectedCounts == restoredCounts) {
                    return
                }
                com.google.protobuf.ThrowHelper.throwIomError("Installed backup failed core data validation")
                return
            }
            com.google.protobuf.ThrowHelper.throwIomError("Installed backup has an unexpected Room identity")
            return
        }
        com.google.protobuf.ThrowHelper.throwIomError("Installed backup has an unexpected schema version")
    }

    /**
     * Marks in the shared one-element array that a range arrived, then forwards the range
     * unchanged. The caller can read processed[0] afterwards to learn whether the delegate was
     * reached.
     */
    override fun accept(items: ArrayList<Any?>?, start: Int, size: Int) {
        val processed = primary as BooleanArray
        val delegate = secondary as RangeConsumer
        processed[0] = true
        delegate.accept(items, start, size)
    }

    override fun onVisibilityChanged(focusLabelsEnabled: Boolean) {
        val context = primary as Context
        val infoTextView = secondary as TextView
        val appPrefs = context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // The preference is saved before the label is updated, so the stored value and the shown
        // text come from the same flag. apply writes to disk asynchronously.
        appPrefs.edit().putBoolean("player_focus_labels_enabled", focusLabelsEnabled).apply()
        PlayerAdvancedOptions.setStateText(infoTextView, focusLabelsEnabled)
    }

    /**
     * Stores the chosen mode and posts the focus request to the button's queue, so focus moves
     * after this selection callback returns instead of during it.
     */
    override fun onSelect(sortMode: Int) {
        val activity = primary as M3ULoadingActivity
        val pagerTabs = secondary as Button
        activity.selectedTab = sortMode
        pagerTabs.post(
            FocusRequester(
                pagerTabs,
                2
            )
        )
    }

    /**
     * Without premium access the task runs at once with no parental check, and taskRunner must be
     * non-null on that path. Otherwise the check runs on the lock manager's executor, and
     * SharedCallbacks kind 7 bundles the task, the locked handler and the button for the outcome.
     */
    override fun onSourceAction(taskRunner: TaskRunner?, target: Button?, parentKey: String?) {
        val fragment = primary as GroupVisibilityListFragment
        val onLocked = secondary as Runnable
        if (!fragment.hasPremiumAccess()) {
            taskRunner!!.run()
            return
        }
        val pinManager = ParentalLockManager.getInstance(fragment.requireContext())
        val profileId = fragment.playlistId
        val lockedAction = androidx.fragment.app.SharedCallbacks(7, fragment, taskRunner, onLocked, target)
        pinManager.executor.execute(DispatchTask(pinManager, parentKey, lockedAction, profileId, 21))
    }

    // Reached only through EpgMiniAdapter.timeSource, which nothing assigns: kinds nothing builds.
    // The body is set apart in CallbackDispatcherUnbuiltKinds.kt.
    fun getPlaybackPosition(): Long = 0L

    /**
     * Assigns a remote key to this row's player action while keeping each key on a single action:
     * the action that held the key receives this action's previous key, a swap. Example: if action
     * X had key A and action Y had key B, choosing B for X leaves X with B and Y with A. Nothing
     * changes unless ensurePremium passes and the key differs.
     */
    fun assignPlayerMapping(key: RemoteKey?) {
        val fragment = primary as RemoteControlMappingFragment
        val action = (secondary as RowHolder).owner
        if (fragment.ensurePremium()) {
            val currentKey = fragment.vodChoices[action]
            val row = fragment.vodRows[action]
            val changed = currentKey != key

            if (changed) {
                // A null key clears this action's mapping without a swap.
                if (key != null) {
                    var conflictingAction: RemoteAction? = null
                    // The first action found holding the key is the one that gives it up.
                    for ((existingAction, mapped) in fragment.vodChoices) {
                        if (mapped == key) {
                            conflictingAction = existingAction
                            break
                        }
                    }
                    val conflictingOwner = conflictingAction
                    if (conflictingOwner != null && conflictingOwner != action) {
                        fragment.vodChoices[conflictingOwner] = currentKey
                        fragment.refreshVodRow(fragment.vodRows[conflictingOwner])
                    }
                }

                fragment.vodChoices[action] = key
                fragment.refreshVodRow(row)

                val context = fragment.requireContext()
                val choices = fragment.vodChoices
                // All three mapping writers in this class lock the same class object, so their
                // rewrites of the shared preferences file do not interleave.
                synchronized(RemoteControlMapping::class.java) {
                    // When mapping is disabled, the in-memory choice still changes but nothing is
                    // saved.
                    if (RemoteControlMapping.isEnabled(context)) {
                        // Inverts the action-to-key map into key-to-action. If two actions held
                        // one key, the later one in iteration order wins.
                        val updates = EnumMap<RemoteKey, RemoteAction>(RemoteKey::class.java)
                        for ((owner, selectedKey) in choices) {
                            if (owner != null && selectedKey != null) {
                                updates[selectedKey] = owner
                            }
                        }
                        val prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit()
                        // Every key is written, with those lacking an action stored as __none__,
                        // so entries from earlier saves are overwritten instead of left behind.
                        for (mappedKey in RemoteKey.values()) {
                            val remoteAction = updates[mappedKey]
                            if (remoteAction != null) {
                                prefs.putString("player_${mappedKey.key}", remoteAction.key)
                            } else {
                                prefs.putString("player_${mappedKey.key}", "__none__")
                            }
                        }
                        prefs.apply()
                    }
                }
            }
        }
    }

    /**
     * Applies the same swap-and-save logic as assignPlayerMapping to colour buttons. Selector 14
     * edits EPG actions stored under epg_button_ keys; any other selector edits TV player actions
     * stored under button_ keys.
     */
    fun assignMapping(button: ColorButton?) {
        when (selector) {
            14 -> {
                val fragment = primary as RemoteControlMappingFragment
                val action = (secondary as RowBinder).helper
                if (fragment.ensurePremium()) {
                    val currentButton = fragment.epgChoices[action]
                    val row = fragment.epgRows[action]
                    val changed = currentButton != button

                    if (changed) {
                        if (button != null) {
                            var conflictingAction: EpgAction? = null
                            for ((existingAction, mapped) in fragment.epgChoices) {
                                if (mapped == button) {
                                    conflictingAction = existingAction
                                    break
                                }
                            }
                            val conflictingOwner = conflictingAction
                            if (conflictingOwner != null && conflictingOwner != action) {
                                fragment.epgChoices[conflictingOwner] = currentButton
                                fragment.refreshEpgRow(fragment.epgRows[conflictingOwner])
                            }
                        }

                        fragment.epgChoices[action] = button
                        fragment.refreshEpgRow(row)

                        val context = fragment.requireContext()
                        val choices = fragment.epgChoices
                        synchronized(RemoteControlMapping::class.java) {
                            if (RemoteControlMapping.isEnabled(context)) {
                                val updates = EnumMap<ColorButton, EpgAction>(ColorButton::class.java)
                                for ((owner, selectedButton) in choices) {
                                    if (owner != null && selectedButton != null) {
                                        updates[selectedButton] = owner
                                    }
                                }
                                val prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit()
                                for (mappedButton in ColorButton.values()) {
                                    val epgAction = updates[mappedButton]
                                    if (epgAction != null) {
                                        prefs.putString("epg_button_${mappedButton.key}", epgAction.key)
                                    } else {
                                        prefs.putString("epg_button_${mappedButton.key}", "__none__")
                                    }
                                }
                                prefs.apply()
                            }
                        }
                    }
                }
            }

            else -> {
                // The TV player branch also shows a toast naming the button and the action that
                // lost it. It refreshes this row only when the row exists.
                val fragment = primary as RemoteControlMappingFragment
                val channel = (secondary as ChannelInfoHolder).channel
                if (fragment.ensurePremium()) {
                    val currentButton = fragment.tvPlayerChoices[channel]
                    val row = fragment.tvPlayerRows[channel]
                    val changed = currentButton != button

                    if (changed) {
                        if (button != null) {
                            var conflictingAction: RemoteAction? = null
                            for ((existingAction, mapped) in fragment.tvPlayerChoices) {
                                if (mapped == button) {
                                    conflictingAction = existingAction
                                    break
                                }
                            }
                            val conflictingOwner = conflictingAction
                            if (conflictingOwner != null) {
                                // This reads the row's button before the new one is stored, so the
                                // losing action receives the button this row had, which may be
                                // null.
                                val previousChannel = fragment.tvPlayerChoices[channel]
                                fragment.tvPlayerChoices[conflictingOwner] = previousChannel
                                fragment.refreshTvRow(fragment.tvPlayerRows[conflictingOwner])
                                PlaylistUtils.makeWaveToast(
                                    fragment.requireContext(),
                                    fragment.getString(
                                        R.string.remote_mapping_conflict_toast,
                                        fragment.getString(button.labelRes),
                                        fragment.getString(conflictingOwner.labelRes)
                                    ),
                                    0
                                ).show()
                            }
                        }

                        fragment.tvPlayerChoices[channel] = button
                        row?.let(fragment::refreshTvRow)

                        val context = fragment.requireContext()
                        val choices = fragment.tvPlayerChoices
                        synchronized(RemoteControlMapping::class.java) {
                            if (RemoteControlMapping.isEnabled(context)) {
                                val updates = EnumMap<ColorButton, RemoteAction>(ColorButton::class.java)
                                for ((owner, selectedButton) in choices) {
                                    if (owner != null && selectedButton != null) {
                                        updates[selectedButton] = owner
                                    }
                                }
                                val prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit()
                                for (mappedButton in ColorButton.values()) {
                                    val remoteAction = updates[mappedButton]
                                    if (remoteAction != null) {
                                        prefs.putString("button_${mappedButton.key}", remoteAction.key)
                                    } else {
                                        prefs.putString("button_${mappedButton.key}", "__none__")
                                    }
                                }
                                prefs.apply()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all user state first, then reports stage 3 to the cloner, so the report follows the
     * wipe.
     */
    fun runStartupTask() {
        val context = primary as Context
        val playlistCloner = secondary as PlaylistCloner
        UserDataCleaner.clearAllUserState(context)
        BackupRestore.reportStage(3, playlistCloner)
    }

    /**
     * Selector 19 polls the device-code token endpoint once for a pending authorization. When
     * tokens arrive, it loads the user settings and saves the account. Other selectors revoke the
     * captured token. The result is true once the account is saved, false while the user has not
     * finished or the server asks to slow down, and null from the revoke path.
     */
    fun execute(): Any? {
        when (selector) {
            19 -> {
                val manager = primary as SyncManager
                val auth = secondary as DeviceCodeResponse
                val flow = manager.auth as DeviceAuthFlow
                (flow.host as SyncManager).ensureReady()
                val owner = flow.host as SyncManager
                (owner.featureFlags as NetworkGuard).ensureApiEnabled(owner.api as PlaylistCloner)
                @Suppress("UNCHECKED_CAST")
                val pending = flow.adapter as ConcurrentHashMap<Long, DeviceCodeResponse>
                // Identity check: only the exact response still registered for this user
                // continues. A newer or removed request takes the cancelled path.
                if (pending[auth.userId] === auth) {
                    // Expiry uses the monotonic clock, so wall-clock changes neither extend nor
                    // shorten the window. An expired request is removed from pending before
                    // failing.
                    if (SystemClock.elapsedRealtime() < auth.expiresAtMillis) {
                        var success = false
                        val tokens: JSONObject = try {
                            (owner.api as PlaylistCloner).requestApi(
                                "POST",
                                "/oauth2/token",
                                null,
                                JSONObject()
                                    .put("grant_type", "urn:ietf:params:oauth:grant-type:device_code")
                                    .put("device_code", auth.deviceCode),
                                null
                            ).json()
                        } catch (error: SyncApiException) {
                            // authorization_pending keeps the interval. slow_down adds 5 seconds
                            // capped at 60, so 57 becomes 60 and 60 stays 60. Any other error code
                            // propagates.
                            if ("authorization_pending" == error.errorCode) return success
                            if ("slow_down" != error.errorCode) throw error
                            auth.pollIntervalSeconds = (auth.pollIntervalSeconds + 5).coerceAtMost(60)
                            return success
                        }
                        try {
                            // Token expiry is applied with the current wall time before the tokens
                            // are encrypted and stored.
                            AppUtils.applyTokenExpiry(System.currentTimeMillis(), tokens)
                            val userSettings = (owner.api as PlaylistCloner).requestApi(
                                "GET",
                                "/users/settings",
                                tokens.getString("access_token"),
                                null,
                                null
                            ).json()
                            val store = owner.store as AccountStore
                            // Encryption happens outside the lock, so the locked section only
                            // checks and writes.
                            val encryptedSession = AccountStore.encryptJson(tokens)
                            synchronized(IntegrationStore.LOCK) {
                                // The account must still be the one that started this authorization.
                                if (!(pending[auth.userId] === auth
                                        && auth.generation == store.getGeneration(auth.userId)
                                        && SessionManager.getInstance(owner.context).getActiveUserId() == auth.userId
                                        && auth.connectionRevision == IntegrationStore.getRevision(owner.context, auth.userId)
                                        && IntegrationStore.needsAuthorization(owner.context, auth.userId, SyncProvider.SIMKL)
                                        && !store.isConnected(auth.userId))
                                ) {
                                    throw SyncApiException("session_changed")
                                }
                                // ensureReady runs again under the lock, right before the account
                                // is written.
                                owner.ensureReady()
                                store.saveAccount(auth.userId, userSettings, encryptedSession)
                                IntegrationStore.bumpRevision(owner.context, auth.userId)
                                // success is set before the pending entry is removed and listeners
                                // are notified, so a later failure in notifyChanged does not
                                // revoke tokens that were already saved.
                                success = true
                                pending.remove(auth.userId, auth)
                            }
                            owner.notifyChanged(auth.userId)
                        } catch (error: Throwable) {
                            // Any failure before the save revokes the received token, using the
                            // refresh token and falling back to the access token, then rethrows.
                            if (!success) {
                                flow.revokeToken(
                                    tokens.optString(
                                        "refresh_token",
                                        tokens.optString("access_token", "")
                                    )
                                )
                            }
                            throw error
                        }
                        return success
                    }
                    pending.remove(auth.userId, auth)
                    ThrowHelper.throwFailure("expired_token")
                } else {
                    ThrowHelper.throwFailure("cancelled")
                }
                return null
            }

            else -> {
                // Revokes the captured token; this path always returns null.
                val manager = primary as SyncManager
                val token = secondary as String
                (manager.auth as DeviceAuthFlow).revokeToken(token)
                return null
            }
        }
    }

    override fun run(): Any? {
        // SyncJob.run serves both users: SyncManager's jobs (selectors 19 and 20) run execute().
        if (selector == 19 || selector == 20) return execute()
        // Other selectors release a shared network load. The entry for the request key is removed
        // only if it is still the load this job started, so a newer load registered under the same
        // key survives.
        val expectedRequest = primary as LoadRequestKey
        val startedLoad = secondary as Ref.ObjectRef<*>
        synchronized(NetworkWarmer.lock) {
            val currentLoad = NetworkWarmer.sharedLoads[expectedRequest]
            // startedLoad must be filled before this runs; an empty reference fails the same way
            // as an unset lateinit.
            val ownedLoad = startedLoad.element
                ?: throw UninitializedPropertyAccessException("lateinit property sharedLoad has not been initialized")
            if (currentLoad === ownedLoad) {
                NetworkWarmer.sharedLoads.remove(expectedRequest)
            }
        }
        return null
    }

    /**
     * Each branch removes its finished task from a shared map under that map's lock, but only if
     * the map still holds this exact task; a replacement started for the same key stays in place.
     * Selector 26 uses the sync manager's pendingRequests, 27 uses the in-flight entitlement tasks
     * keyed by playlist id, and any other selector uses the task cache keyed by pairing id.
     */
    override fun onComplete(task: Task<Any?>) {
        when (selector) {
            26 -> {
                val manager = primary as PlaylistSyncManager2
                val token = secondary as String
                synchronized(manager.pendingRequests) {
                    if (manager.pendingRequests.get(token) === task) {
                        manager.pendingRequests.remove(token)
                    }
                }
            }

            27 -> {
                val playlistId = primary as String
                val pendingTask = secondary as Task<*>
                synchronized(EntitlementClient.requestLock) {
                    if (EntitlementClient.inFlightTasks[playlistId] === pendingTask) {
                        EntitlementClient.inFlightTasks.remove(playlistId)
                    }
                }
            }

            else -> {
                val request = primary as PairingJournal
                val pendingTask = secondary as Task<*>
                synchronized(EntitlementClient.cacheLock) {
                    if (EntitlementClient.taskCache[request.pairingId] === pendingTask) {
                        EntitlementClient.taskCache.remove(request.pairingId)
                    }
                }
            }
        }
    }

    /**
     * Every failure posts a new state built with code 8 and flag true, keeping only the base
     * state's timestamp. The exception itself is not inspected.
     */
    override fun onFailure(p0: Exception) {
        val viewModel = primary as CloudSyncViewModel
        val baseState = secondary as CloudSyncUiState
        val stateChannel = viewModel.syncStateLiveData
        stateChannel.setValue(CloudSyncUiState(8, true, baseState.timestamp, null))
    }
}
