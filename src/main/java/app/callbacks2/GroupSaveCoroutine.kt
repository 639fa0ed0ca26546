/*
 * Saves a group entered in a dialog and then updates the screen. Sign-in is checked first, and
 * GroupSaveLambda then runs on the IO dispatcher. On success the returned id is recorded as the
 * selection under groupName, that cache entry is invalidated, the id is marked pending, the dialog
 * closes and groups reload. A missing or lost sign-in is passed to runWhenAuthenticated with
 * action code 2 or 3. Known exceptions become field errors on til, and any other exception becomes
 * a toast. The save button is re-enabled on every path.
 */
package app.callbacks2

import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import app.content.InvalidStateException
import app.content.SyncErrorState
import androidx.appcompat.app.AlertDialog
import app.epg3.PendingIds
import app.callbacks.GroupSaveLambda
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import app.core.PlaylistUtils

/**
 * Usable both as a suspend lambda taking a CoroutineScope and as a plain suspend operator call.
 */
class GroupSaveCoroutine(
    private val groupManagementActivity: CustomGroupManagementActivity,
    private val groupName: String,
    private val groupDialog: AlertDialog,
    private val til: TextInputLayout,
    private val etName: TextInputEditText,
    private val btnSave: Button,
    private val groupId: Long,
    private val returnId: Long,
    private val groupVisibleName: String,
    private val isEdit: Boolean
) : suspend (CoroutineScope) -> Any? {
    /**
     * The suspend-lambda form that SaveGroupClickListener launches through CoroutineLauncher, with
     * the values captured at the click. The continuation argument is not used.
     */
    constructor(
        groupManagementActivity: CustomGroupManagementActivity,
        groupName: String,
        groupDialog: AlertDialog,
        til: TextInputLayout,
        etName: TextInputEditText,
        btnSave: Button,
        groupId: Long,
        returnId: Long,
        groupVisibleName: String,
        isEdit: Boolean,
        completion: Continuation<*>?,
    ) : this(groupManagementActivity, groupName, groupDialog, til, etName, btnSave, groupId, returnId, groupVisibleName, isEdit)

    /** Runs the save in the launching scope. */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        invoke()
        // Always returns Unit, because the result only matters to the launcher as completion.
        return Unit
    }

    suspend operator fun invoke() {
        try {
            // Code 2 below marks a sign-in missing before the save starts. Code 3 marks one lost,
            // or a null result, after the save.
            if (groupManagementActivity.isAuthenticated()) {
                val entity: GroupEntity? = withContext(Dispatchers.IO) {
                    GroupSaveLambda(groupManagementActivity, groupId, returnId, groupName, groupVisibleName, isEdit).invoke()
                }
                // Authentication is checked again because it can change while the task runs. A
                // null entity is handled the same way as a lost sign-in.
                if (entity != null && groupManagementActivity.isAuthenticated()) {
                    // The new id is stored under its type so the reload below selects it.
                    groupManagementActivity.selectedGroupIdByType.put(groupName, entity.id)
                    // currentType and selectedGroupId are set before loadGroups at the end of this
                    // branch, so the reload opens on the saved group.
                    groupManagementActivity.currentType = groupName
                    groupManagementActivity.selectedGroupId = entity.id
                    // Dropping the cached list for this key makes the reload fetch it again, so
                    // the new group appears.
                    CustomGroupManagementActivity.invalidateCache(groupName)
                    PendingIds.addPendingId(entity.id)
                    PlaylistUtils.makeToast(groupManagementActivity, R.string.custom_groups_toast_group_created, 0).show()
                    groupDialog.dismiss()
                    groupManagementActivity.loadGroups(true, true)
                } else {
                    groupManagementActivity.runWhenAuthenticated(
                        ClickAction(btnSave, 3),
                        DialogDismissAction(groupDialog, groupManagementActivity, 3)
                    )
                }
            } else {
                groupManagementActivity.runWhenAuthenticated(
                    ClickAction(btnSave, 2),
                    DialogDismissAction(groupDialog, groupManagementActivity, 2)
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown here so the general Exception handler below does not
            // swallow it.
            throw e
        } catch (_: SyncErrorState) {
            // The value 100 is passed as a format argument to the limit message.
            til.error = groupManagementActivity.getString(R.string.custom_groups_cloud_group_limit, 100)
            etName.requestFocus()
        } catch (_: InvalidStateException) {
            til.error = groupManagementActivity.getString(R.string.custom_groups_error_duplicate_visible_name)
            etName.requestFocus()
        } catch (_: IllegalArgumentException) {
            // These three handlers mark the name field and move focus there so the user can
            // correct it. The dialog stays open.
            til.error = groupManagementActivity.getString(R.string.custom_groups_toast_name_required)
            etName.requestFocus()
        } catch (_: Exception) {
            // Any other failure only shows a toast, and the dialog stays open.
            PlaylistUtils.makeToast(groupManagementActivity, R.string.custom_groups_toast_group_save_error, 0).show()
        } finally {
            // This runs after success, error or cancellation, so the button never stays disabled,
            // even once the dialog is dismissed.
            btnSave.isEnabled = true
            etName.isCursorVisible = false
        }
    }
}
