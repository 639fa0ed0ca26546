// Kinds of LambdaDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dispatch

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.epg3.EpgCacheInvalidator
import app.namerules.ContextScope
import app.namerules.NameRulesUiState
import app.sports.SportsPreviewController
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import app.core.PlaylistUtils

class LambdaDispatcherUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? = when (kind) {

        14 -> {
            val reference = target as TypeReference
            val projection = arg as KTypeProjection
            TypeReference.a(reference, projection)
        }

        6 -> {
            val controller = target as SportsPreviewController
            val success = arg as Boolean
            // Nothing changes after release. Otherwise opening is cleared on both success and
            // failure, and onOpened runs only on success.
            if (!controller.released) {
                controller.opening = false
                if (success) controller.onOpened.invoke()
            }
            Unit
        }

        11 -> {
            val state = arg as NameRulesUiState
            val activity = target as NameRulesManagementActivity
            val message = state.toastMessage
            if (message != null) {
                PlaylistUtils.makeWaveToast(activity, message, 0).show()
                val viewModel = activity.viewModel
                // Clearing the message after showing it keeps the same toast from appearing again
                // on the next emission.
                viewModel.uiState.k(viewModel.currentState().copy(toastMessage = null))
            }
            val previewRequestId = state.previewRequestId
            if (previewRequestId != null) {
                // Comparing against the last handled id means a repeated emission does not open
                // the preview again.
                if (activity.lastPreviewRequestId != previewRequestId) {
                    activity.lastPreviewRequestId = previewRequestId
                    // The preview is pushed only if it is not already in the container. It goes on
                    // the back stack under its tag so that back returns to the rules screen.
                    if (activity.supportFragmentManager.findFragmentById(R.id.nameRulesFragmentContainer) !is NameRulesPreviewFragment) {
                        val supportFragmentManager = activity.supportFragmentManager
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.fragment_slide_in_right,
                            R.anim.fragment_slide_out_left,
                            R.anim.fragment_slide_in_left,
                            R.anim.fragment_slide_out_right
                        )
                        transaction.replace(R.id.nameRulesFragmentContainer, NameRulesPreviewFragment(), "name_rules_preview")
                        transaction.addToBackStack("name_rules_preview")
                        transaction.commitAllowingStateLoss()
                    }
                    val viewModel = activity.viewModel
                    viewModel.uiState.k(viewModel.currentState().copy(previewRequestId = null))
                }
            }
            val applyResult = state.applyResult
            if (applyResult != null) {
                val applyId = applyResult.applyId
                // The applyId guard makes the cache invalidation, broadcast and toast run once per
                // apply.
                if (activity.lastAppliedId != applyId) {
                    activity.lastAppliedId = applyId
                    // Scope only selects which broadcast is sent; cache invalidation is the same
                    // in both branches. Ids of zero or below are skipped.
                    if (state.context.targetMode == ContextScope.CHANNELS) {
                        for (number in applyResult.affectedIds) {
                            val id = number.toLong()
                            if (id > 0L) {
                                EpgCacheInvalidator.invalidate(id)
                            }
                        }
                        LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"))
                    } else {
                        for (number in applyResult.affectedIds) {
                            val id = number.toLong()
                            if (id > 0L) {
                                EpgCacheInvalidator.invalidate(id)
                            }
                        }
                        LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
                    }
                    // -1 is Activity.RESULT_OK.
                    activity.setResult(-1)
                    PlaylistUtils.makeWaveToast(
                        activity,
                        activity.getString(R.string.name_rules_apply_success_format, applyResult.changedCount),
                        0
                    ).show()
                    val viewModel = activity.viewModel
                    viewModel.uiState.k(viewModel.currentState().copy(applyResult = null))
                }
            }
            Unit
        }

        else -> Unit
    }
}
