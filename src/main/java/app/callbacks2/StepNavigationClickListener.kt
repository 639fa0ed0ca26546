/*
 * One listener class serves two step-by-step tutorial flows, and the constructor used to build it
 * picks which one. Kind 0 steps backward through a CustomGroupManagementActivity tutorial, while
 * kind 1 steps forward through a TraktSettingsFragment dialog. The fields are declared loosely and
 * cast back in onClick to the types the matching constructor stored, so each instance only takes
 * its own branch. Both branches leave page rendering to the host's static updateTutorialPage.
 */
package app.callbacks2

import androidx.lifecycle.viewModelScope
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import trakt.TraktStateSuspendLambda
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class StepNavigationClickListener : View.OnClickListener {
    private val kind: Int
    /**
     * For kind 0 this holds the shared Ref.IntRef page index, and for kind 1 the AlertDialog;
     * payload is likewise a view list or a LinearLayout.
     */
    private val state: Any
    private val flipper: ViewFlipper
    private val statusText: TextView
    private val stepCount: Int
    private val host: Any
    private val backButton: Button
    private val nextButton: Button
    private val payload: Any

    internal constructor(flipper: ViewFlipper, stepCount: Int, state: androidx.appcompat.app.AlertDialog, host: TraktSettingsFragment, statusText: TextView, backButton: Button, nextButton: Button, payload: LinearLayout) {
        kind = 1
        this.flipper = flipper
        this.stepCount = stepCount
        this.state = state
        this.host = host
        this.statusText = statusText
        this.backButton = backButton
        this.nextButton = nextButton
        this.payload = payload
    }

    constructor(stepCount: Int, statusText: TextView, flipper: ViewFlipper, backButton: MaterialButton, nextButton: MaterialButton, activity: CustomGroupManagementActivity, payload: List<*>, state: Ref.IntRef) {
        kind = 0
        this.state = state
        this.flipper = flipper
        this.statusText = statusText
        this.stepCount = stepCount
        this.host = activity
        this.backButton = backButton
        this.nextButton = nextButton
        this.payload = payload
    }

    override fun onClick(v: View) {
            when (kind) {
                0 -> {
                    // The index is shared by reference, so the decrement is seen by everything
                    // else holding the same IntRef.
                    val indexRef = state as Ref.IntRef
                    val activity = host as CustomGroupManagementActivity
                    val backButton = backButton as MaterialButton
                    val nextButton = nextButton as MaterialButton
                    val resources = payload as List<View>
                    // At index 0 the click does nothing. For example, at index 2 the index becomes
                    // 1 and that page is redrawn.
                    if (indexRef.element > 0) {
                        indexRef.element = indexRef.element - 1
                        CustomGroupManagementActivity.updateTutorialPage(stepCount, statusText, flipper, backButton, nextButton, activity, resources, indexRef)
                    }
                }
                else -> {
                    val builder = state as androidx.appcompat.app.AlertDialog
                    val activity = host as TraktSettingsFragment
                    val container = payload as LinearLayout
                    // On the last page, for example child 3 with stepCount 4, the dialog closes
                    // and TraktStateSuspendLambda kind 0 is launched on IO in the view model's
                    // scope.
                    if (flipper.displayedChild >= stepCount - 1) {
                        builder.dismiss()
                        val vm = activity.viewModel
                        coroutines.CoroutineLauncher.launch(
                            vm.viewModelScope,
                            kotlinx.coroutines.Dispatchers.IO,
                            TraktStateSuspendLambda(vm, 0),
                            2
                        )
                    } else {
                        // No upper bound check is needed, because this branch is only reached
                        // below the last page.
                        flipper.displayedChild += 1
                        TraktSettingsFragment.updateTutorialPage(flipper, statusText, activity, stepCount, backButton, nextButton, container)
                    }
                }
            }
    }
}
