/*
 * A single View.OnClickListener serves several dialogs, keeping up to six untyped arguments plus a
 * callback slot and branching on an integer mode. Mode 0 checks a PIN and its confirmation. Mode 1
 * builds a name-rule step from dialog inputs and applies it through the editor's view model. Mode
 * 2 renames an EPG channel, and any other mode opens a premium gate in the video player. Each
 * secondary constructor fills fixed slots, and onClick casts them back per branch, so slot order
 * in a constructor must match that branch's casts.
 */
package app.ui2

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.clicks.FragmentLabelFormatter
import app.core.PlayerSettings
import app.core.PlaylistUtils
import androidx.appcompat.app.AlertDialog
import app.dispatch.LambdaDispatcher
import app.epg3.DeferredTask2
import app.epg3.ProgramGuideSchedule
import app.error.ExceptionThrowers
import app.namerules.NameRulePreset
import app.namerules.NameRuleStep
import app.namerules.NameRuleType
import app.jalmevan.TaskRunner
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import coroutines.CoroutineLauncher

/**
 * Click listener shared by several dialogs; [mode] selects which action runs.
 */
class DialogActionListener private constructor(
    private val mode: Int,
    private val callback: KeyEvent.Callback?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?
) : View.OnClickListener {

    /**
     * Fixes mode 2. The dialog goes into the callback slot and the other arguments fill slots
     * first to sixth in parameter order.
     */
    constructor(
        first: EpgFragment,
        callback: AlertDialog,
        second: TextInputEditText?,
        third: String,
        fourth: String?,
        fifth: ProgramGuideSchedule?,
        sixth: InputMethodManager?
    ) : this(2, callback, first, second, third, fourth, fifth, sixth)

    /**
     * The caller picks the mode, and this is the only constructor that can reach mode 0 or the
     * default branch. For mode 0 the callback must be an AlertDialog and fourth a Button. For the
     * default branch the callback must be a View and first a VideoPlayerActivity.
     */
    constructor(
        first: KeyEvent.Callback,
        second: View,
        third: Any?,
        fourth: TextView,
        fifth: Any?,
        sixth: Any?,
        callback: KeyEvent.Callback,
        mode: Int
    ) : this(mode, callback, first, second, third, fourth, fifth, sixth)

    /**
     * Fixes mode 1. Both ObjectRef holders are read only at click time, so the type and step list
     * used are whatever the dialog last stored in them.
     */
    constructor(
        first: Ref.ObjectRef<NameRuleType>,
        second: Ref.ObjectRef<Iterable<NameRuleStep>>,
        third: NameRulesEditorFragment,
        fourth: TextInputEditText,
        fifth: TextInputEditText,
        callback: AlertDialog,
        sixth: LinkedHashSet<String>
    ) : this(1, callback, first, second, third, fourth, fifth, sixth)

    override fun onClick(view: View?) {
        // If the mode does not match what the constructor stored, the branch's first failing cast
        // throws ClassCastException.
        when (this.mode) {
            0 -> {
                val editText = this.first as EditText
                val editText2 = this.second as EditText
                val activity = this.third as FragmentActivity
                val button = this.fourth as Button
                val submitted = this.fifth as BooleanArray
                val actionCallback = this.sixth as ButtonActionCallback
                val dialog = this.callback as AlertDialog
                // A field with null text becomes an empty string, so an absent PIN is reported as
                // required rather than failing.
                val str3 = if (editText.text != null) kotlin.collections.unsigned.CommonHelpers.trimmedText(editText) else ""
                val u2 = if (editText2.text != null) kotlin.collections.unsigned.CommonHelpers.trimmedText(editText2) else ""
                // The checks run in order and only the first failure is reported. For example,
                // "12" shows the too-short error and never reaches the mismatch test, while "1234"
                // against "1235" passes the length rule and marks the confirmation field.
                if (str3.isEmpty()) {
                    editText.setError(activity.getString(R.string.error_pin_required))
                } else if (str3.length < 4) {
                    editText.setError(activity.getString(R.string.error_pin_too_short))
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_too_short), 0).show()
                } else if (str3 != u2) {
                    editText2.setError(activity.getString(R.string.error_pin_mismatch))
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_mismatch), 0).show()
                } else {
                    // The button is disabled and the shared flag set before the callback runs, so
                    // a second tap cannot submit again. The caller holds the same BooleanArray and
                    // can read the flag. The dialog is not dismissed here.
                    button.isEnabled = false
                    submitted[0] = true
                    actionCallback.onSourceAction(TaskRunner(editText, editText2, dialog, 4), button, str3)
                }
                return
            }

            1 -> {
                val typeRef = this.first as Ref.ObjectRef<NameRuleType>
                val stepsRef = this.second as Ref.ObjectRef<Iterable<NameRuleStep>>
                val fragment = this.third as NameRulesEditorFragment
                val primaryInput = this.fourth as TextInputEditText
                val secondaryInput = this.fifth as TextInputEditText
                val dialog = this.callback as AlertDialog
                val selectedKeys = this.sixth as LinkedHashSet<String>
                // The ordinal picks how the step is built. Ordinals 5 to 8 carry no text value,
                // and 9 combines the selected existing rules. Every other ordinal takes the
                // primary field as the value and the secondary field as the replacement.
                val targetStepType: NameRuleType = typeRef.element
                val step = when (targetStepType.ordinal) {
                    5, 6, 7, 8 -> NameRuleStep(type = targetStepType, value = "")
                    9 -> {
                        val candidates = ArrayList<NameRuleStep>()
                        // The candidates keep the order of the step list, filtered by key
                        // membership. With steps A, B, C and the keys of A and C selected, the
                        // result is [A, C], and their formatted labels are joined with " / ".
                        for (nestedStep: NameRuleStep in stepsRef.element) {
                            if (NameRulesEditorFragment.ruleKey(nestedStep) in selectedKeys) {
                                candidates.add(nestedStep)
                            }
                        }
                        // Returning without dismissing leaves the dialog open, so the user can
                        // change the selection.
                        if (candidates.isEmpty()) {
                            PlaylistUtils.makeToast(
                                fragment.requireContext(),
                                R.string.name_rules_error_empty_smart_selection,
                                0
                            ).show()
                            return
                        }
                        val secondName = candidates.joinToString(
                            " / ",
                            transform = FragmentLabelFormatter(fragment, 1)
                        )
                        NameRuleStep(
                            type = targetStepType,
                            value = "",
                            displayLabel = secondName,
                            nestedRules = candidates
                        )
                    }
                    else -> {
                        val primaryText = primaryInput.text?.toString() ?: ""
                        // An empty primary value is rejected with a toast while the dialog stays
                        // open. The secondary value may be empty.
                        if (primaryText.length == 0) {
                            PlaylistUtils.makeToast(
                                fragment.requireContext(),
                                R.string.name_rules_error_empty_step_value,
                                0
                            ).show()
                            return
                        }
                        val secondaryText = secondaryInput.text?.toString() ?: ""
                        NameRuleStep(
                            type = targetStepType,
                            value = primaryText,
                            replacementValue = secondaryText
                        )
                    }
                }

                val model = fragment.viewModel
                // The finished step is checked again. A failure here reports through the view
                // model and closes the dialog, unlike the toasts above, which keep it open.
                when (step.type.ordinal) {
                    0, 1, 2, 3, 4 -> if (step.value.length == 0) {
                        model.showMessage(R.string.name_rules_error_empty_step_value)
                        dialog.dismiss()
                        return
                    }
                    5, 6, 7, 8 -> {
                    }
                    9 -> if (step.nestedRules.isEmpty()) {
                        model.showMessage(R.string.name_rules_error_empty_smart_selection)
                        dialog.dismiss()
                        return
                    }
                    else -> {
                        ExceptionThrowers.throwNoWhenBranchMatched()
                        return
                    }
                }
                // The current selection is cleared before the group keyed by the new step's id is
                // updated.
                model.selectedIds.clear()
                model.updateSelectedGroup(step.stepId, LambdaDispatcher(step, 10) as (NameRulePreset) -> NameRulePreset)
                dialog.dismiss()
                return
            }

            2 -> {
                val fragment = this.first as EpgFragment
                val dialog = this.callback as AlertDialog
                val nameInput = this.second as TextInputEditText?
                val currentName = this.third as String?
                val channelKey = this.fourth as String?
                val schedule = this.fifth as ProgramGuideSchedule?
                val inputManager = this.sixth as InputMethodManager?
                if (!EpgFragment.canEditChannels()) {
                    // When channel editing is not allowed, the dialog closes without reading the
                    // name.
                    EpgFragment.hideKeyboard(nameInput, inputManager)
                    dialog.dismiss()
                } else {
                    // A missing field or null text gives an empty string, which counts as blank.
                    val trimmed = nameInput?.text?.toString()?.trim() ?: ""
                    // A blank name shows a toast and keeps the dialog open. A name equal to
                    // currentName only closes the dialog and launches no work.
                    if (trimmed.isBlank()) {
                        kotlin.collections.unsigned.CommonHelpers.toast(fragment, R.string.toast_channel_name_empty, 0)
                    } else if (trimmed == currentName) {
                        dialog.dismiss()
                    } else {
                        if (EpgFragment.canEditChannels()) {
                            // If reading the guide's current date throws, the current system time
                            // is used instead.
                            val currentDateMillis = runCatching { fragment.guideState.currentDateMillis }
                                .getOrDefault(System.currentTimeMillis())
                            val snapshot = fragment.guideSnapshot
                            // The rename runs as a coroutine job in a scope taken from the
                            // fragment. The dialog closes right after the launch, without waiting
                            // for the job to finish.
                            CoroutineLauncher.launch(
                                kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment),
                                null,
                                ChannelRenameJob(
                                    fragment,
                                    trimmed,
                                    snapshot,
                                    currentDateMillis,
                                    channelKey,
                                    schedule
                                ),
                                3
                            )
                        }
                        // The keyboard is hidden and the dialog closed.
                        EpgFragment.hideKeyboard(nameInput, inputManager)
                        dialog.dismiss()
                    }
                }
                return
            }

            else -> {
                val activity = this.first as VideoPlayerActivity
                val anchor = this.second as View
                val stateHolder = this.third as PlayerSettings
                val labelView = this.fourth as TextView
                val firstView = this.fifth as View
                val secondView = this.sixth as View
                val thirdView = this.callback as View
                // Any mode other than 0, 1 or 2 lands here. The settings holder and the views are
                // bundled into a deferred task that showPremiumGate receives together with the
                // anchor and title.
                activity.showPremiumGate(
                    anchor,
                    R.string.player_clock_overlay_title,
                    DeferredTask2(
                        activity,
                        stateHolder,
                        labelView,
                        firstView,
                        secondView,
                        thirdView,
                        3
                    )
                )
                return
            }
        }
    }
}
