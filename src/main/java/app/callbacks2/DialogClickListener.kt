/*
 * Handles clicks from several dialogs in one listener: the constructor's kind picks one branch of
 * onClick, and that branch casts target, p0 and p1 to the types it expects. Each branch either
 * reads which as the index of the picked entry or ignores it. It then passes the result to the
 * owning fragment, activity, view model or shared preferences. Some branches dismiss the dialog
 * themselves, and others leave that to the dialog. Any kind without a branch, such as 3 or 4,
 * makes a click do nothing.
 */
package app.callbacks2

import androidx.lifecycle.viewModelScope
import android.content.DialogInterface
import app.callbacks.DispatchingFunction0
import app.content.CustomGroupSummary
import app.content.PlaylistContentDeleteLambda
import app.contentmanagement.ConfirmationRequest
import app.contentmanagement.DeleteSelection
import app.contentmanagement.PlaylistStorageSnapshot
import app.epg3.GroupItem
import app.epg3.GroupRenameTask
import app.privavia.PrivaViaSettingsCallback
import app.privavia.sync.RefreshTask
import app.namerules.ContentType
import app.namerules.NameRuleContext
import app.playback.PlaybackParams
import app.playback.PlayerAdvancedOptions
import app.ui2.FileBrowserUtils
import app.ui2.FileCheckTask
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import files.FileBrowser
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.core.AppUtils
import app.core.StringUtils

/**
 * Dialog click listener shared by several screens. [kind] selects the
 * behaviour; [target], [p0] and [p1] hold the values that behaviour needs.
 */
class DialogClickListener(
    @JvmField val target: Any?,
    @JvmField val p0: Any?,
    @JvmField val p1: Any?,
    @JvmField val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Puts presetData in p0 and presetName in p1, the order the kind 12 branch reads them in, so
     * callers pass the name first but the branch still receives the data first.
     */
    constructor(fragment: ThemeStudioFragment, presetName: String, presetData: String) :
        this(fragment, presetData, presetName, 12)

    /**
     * Branches 5, 7, 8, 12 and 13 ignore which, so any dialog button wired to this listener runs
     * them; the other branches treat which as a list index.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
    // group item options
                val managementActivity = target as CustomGroupManagementActivity
                val summary = p0 as CustomGroupSummary
                val fallbackType = p1 as String
                // Item 0 renames the group and item 1 deletes it; any other index is ignored.
                when (which) {
                    0 -> {
                        val userId = managementActivity.sessionManager.getActiveUserId()
                        val playlistId = managementActivity.sessionManager.getActivePlaylistId()
                        // The group's own type is used when it is set; otherwise the fallback type
                        // passed in p1 is used.
                        managementActivity.showRenameDialog(userId, playlistId, summary.group.type ?: fallbackType, summary)
                    }
                    1 -> managementActivity.confirmDeleteGroup(summary)
                }
            }
            1 -> {
    // file chosen
                val browser = target as FileBrowser
                val files = p0 as ArrayList<File>
                val checked = p1 as ArrayList<Boolean>
                // files and checked are parallel lists, but the bounds check covers files only, so
                // checked must be at least as long.
                if (which >= 0 && which < files.size) {
                    val file = files[which]
                    // A checked entry posts the check task with mode 1 and an unchecked entry with
                    // mode 2. Both are posted to the main handler rather than run inline.
                    if (checked[which]) {
                        FileBrowserUtils.mainHandler.post(FileCheckTask(browser, file, 1))
                    } else {
                        FileBrowserUtils.mainHandler.post(FileCheckTask(browser, file, 2))
                    }
                }
            }
            2 -> {
    // type chosen
                val fragment = target as NameRulesEditorFragment
                val possibleTypes = p0 as List<ContentType>
                val onSelected = p1 as DispatchingFunction0
                val vm = fragment.viewModel
                // which must be a valid index into possibleTypes, or this throws
                // IndexOutOfBoundsException.
                val t = possibleTypes[which]
                // The selection is cleared and the preview marked dirty along with the new content
                // type (mask 4 keeps the scope kind).
                vm.selectedIds.clear()
                vm.updateState { it.copy(context = NameRuleContext.copy(it.context, t, it.context.scopeKind, 4), isPreviewDirty = true) }
                // The dialog is dismissed before onSelected runs, so the callback runs after the
                // state update and with the dialog closing.
                dialog.dismiss()
                onSelected.invoke()
            }
            5 -> {
                val fragment = target as GroupListFragment
                val item = p0 as GroupItem
                val input = p1 as TextInputEditText
                val groupId = item.id
                // The rename task is queued on the database executor only when ensureAccess
                // passes; the keyboard is hidden either way.
                if (fragment.ensureAccess()) {
                    val userId = fragment.persist_userId
                    val playlistId = fragment.persist_playlistId
                    fragment.dbWriteExecutor.execute(GroupRenameTask(fragment, groupId, false, null, userId, playlistId, true))
                }
                fragment.hideKeyboard(input)
            }
            6 -> {
    // playlist choice
                val fragment = target as com.albevo.wave_iptv.MyWaveFragment
                val titles = p0 as Array<CharSequence>
                val playlists = p1 as List<PlaylistEntity>
                // Any index outside titles, including a negative button code, returns without
                // dismissing the dialog.
                if (which !in titles.indices) return
                // Title 0 has no playlist behind it and selects id 0L with no entity. Later titles
                // are offset by one, so which = 3 selects playlists[2].
                if (which == 0) fragment.selectPlaylist(0L, null)
                else {
                    val entry = playlists[which - 1]
                    fragment.selectPlaylist(entry.playlistId, entry)
                }
                dialog.dismiss()
            }
            7 -> {
    // confirmDelete
                val fragment = target as PlaylistContentManagementFragment
                val request = p0 as ConfirmationRequest
                val deleteEpgCheck = p1 as android.widget.CheckBox?
                val vm = fragment.viewModel
                // FragmentFlowCollector builds this listener only for a request with a delete selection.
                val baseSelection = request.deleteSelection ?: return
                val preset = request.preset
                val shouldDeleteEpg = deleteEpgCheck?.isChecked == true
                val effectiveSelection = run {
                    val prepared = baseSelection
                    // The checkbox can only add EPG deletion, and only when channels are being
                    // deleted and EPG is not already selected. For example, deleteChannels=true,
                    // deleteEpg=false and a ticked box give a copy made with true. In every other
                    // case the request's selection is used unchanged.
                    if (shouldDeleteEpg && prepared.deleteChannels && !prepared.deleteEpg) DeleteSelection.copy(prepared, true, 7) else prepared
                }
                // The lambda body runs only when the job is invoked, so resolveSize is read at
                // that point rather than at click time.
                val deleteJob: suspend ((Any?) -> Unit) -> Unit = { onProgress ->
                    vm.storageManager.PlaylistContentDeleteLambda(effectiveSelection, PlaylistContentManagementViewModel.resolveSize(vm), onProgress)
                }
                vm.runAction(vm.appContext.getString(R.string.content_management_success_delete), deleteJob as Function2<*, *, *>)
                // statusState records the selection actually used, which may include EPG deletion
                // the request lacked, together with the request's preset.
                vm.statusState.update { it.copy(deleteSelection = effectiveSelection, selectedPreset = preset) }
            }
            8 -> {
                val snapshot = target as PlaylistStorageSnapshot
                val lastIndex = p0 as Ref.IntRef
                val fragment = p1 as PlaylistContentManagementFragment
                // lastIndex is a shared box whose current element is read at click time. An index
                // outside availablePlaylists returns without changing anything.
                val playlist = snapshot.availablePlaylists.getOrNull(lastIndex.element) ?: return
                val vm = fragment.viewModel
                vm.lastSize = playlist.playlistId
                vm.refreshSize()
            }
            9 -> {
    // dnsProvider
                val fragment = target as PreferencesFragment
                val providers = p0 as Array<dns.DnsProvider>
                val valueView = p1 as android.widget.TextView
                val context = fragment.requireContext()
                val provider = providers[which]
                // The label is written with apply and then read back through getDnsProvider, so
                // the shown text reflects what that lookup resolves rather than the clicked entry
                // directly.
                context.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE).edit().putString("dns_provider", provider.label).apply()
                // Ordinals 1 to 3 map to their named strings; any other ordinal, including 0,
                // shows the system label.
                val labelRes = when (androidx.leanback.widget.GeneralHelpers.getDnsProvider(fragment.requireContext()).ordinal) {
                    1 -> R.string.dns_provider_cloudflare
                    2 -> R.string.dns_provider_google
                    3 -> R.string.dns_provider_quad9
                    else -> R.string.dns_provider_system
                }
                valueView.setText(labelRes)
                dialog.dismiss()
            }
            10 -> {
    // bufferPreset
                val options = target as PlayerAdvancedOptions
                val context = p0 as android.content.Context
                val presets = p1 as Array<String>
                // The dismissed flag is set before the dialog closes. The host is notified only
                // after the preset has been stored under the key tv.
                options.dismissed = true
                val chosenPreset = presets[which]
                StringUtils.putString(context.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE), "tv", chosenPreset)
                dialog.dismiss()
                options.host.onSearchSubmit("buffer-preset-change")
            }
            11 -> {
    // liveGuideAutoplay
                val options = target as PlayerAdvancedOptions
                val context = p0 as android.content.Context
                val options2 = p1 as IntArray
                options.dismissed = true
                // options2 holds a mode value for each list position, so the value stored is that
                // mode, not the index.
                val mode = options2[which]
                AppUtils.saveLiveGuideAutoplayMode(mode, context)
                dialog.dismiss()
            }
            12 -> {
    // theme preset name
                val fragment = target as ThemeStudioFragment
                val presetData = p0 as String
                val presetName = p1 as String
                fragment.savePreset(presetName, presetData)
            }
            13 -> {
    // privaViaRefresh
                val selected = target as BooleanArray
                val fragment = p0 as PrivaViaSettingsFragment
                val credentials = p1 as Pair<String?, String?>
                // Loops over the first two flags but acts at most once. The first selected index
                // triggers a credential check: invalid credentials stop the loop, and valid ones
                // start a refresh with both flags and then break. With neither flag set, nothing
                // happens.
                for (index in 0..1) {
                    if (!selected[index]) continue
                    val viewModel = fragment.model
                    if (!viewModel.isValid(credentials)) break
                    val refreshModel = fragment.model
                    val includeFirst = selected[0]
                    val includeSecond = selected[1]
                    refreshModel.reportState.setValue(null)
                    val repository = refreshModel.repository
                    val userId = refreshModel.sessionManager.getActiveUserId()
                    // Reuse a refresh that is still running for this user.
                    val future = synchronized(repository.pendingRefreshes) {
                        var pending = repository.pendingRefreshes[userId]
                        if (pending == null || pending.isDone) {
                            pending = repository.submit(
                                repository.executor as ExecutorService,
                                userId,
                                RefreshTask(repository, includeFirst, includeSecond, userId)
                            )
                            repository.pendingRefreshes[userId] = pending
                        }
                        pending!!
                    }
                    PrivaViaSettingsViewModel.launchSync(refreshModel, future, PrivaViaSettingsCallback(refreshModel, 5), 6)
                    break
                }
            }
        }
    }
}
