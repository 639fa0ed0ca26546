package app.callbacks2

import android.widget.Toast
import app.content.InvalidStateException
import app.content.SyncErrorState
import app.epg3.PendingIds
import app.sports.SportsUpdateCoroutine
import app.core.PlaylistUtils
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * The suspend-lambda form that GroupDialogClickListener kind 0 launches through CoroutineLauncher;
 * it runs [saveGroupFromDialog] with the values captured at the click. The continuation argument
 * is not used.
 */
class GroupDialogSaveCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val name: String,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val inputLayout: com.google.android.material.textfield.TextInputLayout,
    private val input: com.google.android.material.textfield.TextInputEditText,
    private val btnSave: android.widget.Button,
    private val group: GroupEntity?,
    private val userId: Long,
    private val iconPath: String?,
    private val isVisible: Boolean,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        saveGroupFromDialog(activity, name, dialog, inputLayout, input, btnSave, group, userId, iconPath, isVisible)
        return Unit
    }
}

/**
 * Saves a custom group on the IO dispatcher, then updates the activity's selection and closes the dialog.
 * The save button is re-enabled and the input cursor hidden whatever the outcome.
 */
internal suspend fun saveGroupFromDialog(
    activity: CustomGroupManagementActivity,
    name: String,
    dialog: androidx.appcompat.app.AlertDialog,
    inputLayout: com.google.android.material.textfield.TextInputLayout,
    input: com.google.android.material.textfield.TextInputEditText,
    btnSave: android.widget.Button,
    group: GroupEntity?,
    userId: Long,
    iconPath: String?,
    isVisible: Boolean
) {
    // Every return below still runs the finally block, so the button is re-enabled and the cursor
    // hidden even after the dialog closes.
    try {
        if (!activity.isAuthenticated()) {
            activity.runWhenAuthenticated(ClickAction(btnSave, 4), DialogDismissAction(dialog, activity, 4))
            return
        }
        val navigator = withContext(Dispatchers.IO) {
            SportsUpdateCoroutine(1, activity, group!!, iconPath!!, userId, isVisible).invoke()
        } as GroupEntity?
        // Authentication is checked again because the sign-in may have lapsed by the time the IO
        // work resumes here.
        if (navigator != null && activity.isAuthenticated()) {
            activity.selectedGroupIdByType[name] = navigator.id
            activity.currentType = name
            activity.selectedGroupId = navigator.id
            CustomGroupManagementActivity.invalidateCache(name)
            PendingIds.addPendingId(navigator.id)
            PlaylistUtils.makeToast(activity, R.string.custom_groups_toast_group_updated, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            activity.loadGroups(true, true)
            return
        }
        // Reached when the save produced no group or the sign-in has lapsed.
        activity.runWhenAuthenticated(ClickAction(btnSave, 5), DialogDismissAction(dialog, activity, 5))
    } catch (e: CancellationException) {
        throw e
    } catch (e: SyncErrorState) {
        // The limit of 100 is formatted into the message.
        inputLayout.error = activity.getString(R.string.custom_groups_cloud_group_limit, 100)
        input.requestFocus()
    } catch (e: InvalidStateException) {
        inputLayout.error = activity.getString(R.string.custom_groups_error_duplicate_visible_name)
        input.requestFocus()
    } catch (e: Exception) {
        // Argument errors are reported as a missing name on the field; any other failure only
        // shows a toast.
        if (e is IllegalArgumentException) {
            inputLayout.error = activity.getString(R.string.custom_groups_toast_name_required)
            input.requestFocus()
        } else {
            PlaylistUtils.makeToast(activity, R.string.custom_groups_toast_group_save_error, Toast.LENGTH_SHORT).show()
        }
    } finally {
        btnSave.isEnabled = true
        input.isCursorVisible = false
    }
}
