/*
 * Handles clicks in the name-rules editor, with the role fixed by the arity given at construction.
 * Arity 0 builds the add or edit step dialog. It seeds Ref holders and a key set from the first
 * rule and passes those same objects to the type button listener, the field updater, the show
 * listener and the dismiss callback, so they all share one mutable state. Arity 1 picks a content
 * type or opens the scope dialog. Arity 2 edits the selected preset's three boolean options, and
 * any other arity requests a preview by writing a new request id into the view model state.
 */
package app.clicks

import app.callbacks.DispatchingFunction0
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.OptionsConfirmListener
import app.callbacks2.DialogClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import kotlin.jvm.internal.Ref
import app.sports.SportsActionClickListener
import app.sports.DismissDispatcher
import app.namerules.ContentType
import app.namerules.ContextScope
import app.namerules.NameRuleStep
import app.namerules.NameRuleType

class EditorClickListener(
    private val fragment: NameRulesEditorFragment,
    private val arity: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (arity) {
            // Arity 0: getFirstRule decides add or edit. A null rule selects the add title, omits
            // the delete button and leaves the inputs empty.
            0 -> {
                val editorFragment = fragment
                val existingRule = editorFragment.getFirstRule()
                // Inflated with a null parent because the dialog attaches the view itself through
                // setView below.
                val dialogView = editorFragment.layoutInflater.inflate(
                    R.layout.dialog_name_rule_step,
                    null as android.view.ViewGroup?
                )
                val ruleTypeButton = dialogView.findViewById<MaterialButton>(R.id.btnNameRuleStepType)
                val primaryInput = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
                val primaryValue = dialogView.findViewById<TextInputEditText>(
                    R.id.dialogInputEditText
                )
                val secondaryInput = dialogView.findViewById<TextInputLayout>(R.id.dialogSecondaryInputLayout)
                val secondaryValue =
                    dialogView.findViewById<TextInputEditText>(
                        R.id.dialogSecondaryInputEditText
                    )
                val nestedRulesSection = dialogView.findViewById<View>(R.id.layoutNameRuleSmartSuggestionsSection)
                val nestedRulesHint = dialogView.findViewById<TextView>(
                    R.id.tvNameRuleSmartSuggestionsHint
                )
                val nestedRulesProgress = dialogView.findViewById<ProgressBar>(
                    R.id.pbNameRuleSmartSuggestions
                )
                val nestedRulesEmpty = dialogView.findViewById<TextView>(
                    R.id.tvNameRuleSmartSuggestionsEmpty
                )
                val nestedRulesContainer = dialogView.findViewById<LinearLayout>(
                    R.id.layoutNameRuleSmartSuggestionsItems
                )
                // Ref holders let later callbacks reassign these values after this method returns,
                // and every callback sees the same reassignment. Plain locals could not be
                // reassigned from those objects.
                val selectedRuleType = Ref.ObjectRef<NameRuleType>()
                // With no existing rule the type starts as PREFIX.
                selectedRuleType.element = existingRule?.type ?: NameRuleType.PREFIX
                val nestedRuleItems = Ref.ObjectRef<List<NameRuleStep>>()
                nestedRuleItems.element = emptyList<NameRuleStep>()
                // loadingNestedRules starts false by the Ref default. finished starts true, and
                // the nested-rule list callbacks set it to false when they apply a load result.
                val loadingNestedRules = Ref.BooleanRef()
                val finished = Ref.BooleanRef()
                finished.element = true
                // Insertion-ordered set of ruleKey strings, so a nested rule that appears twice
                // leaves one entry.
                val selectedNestedRuleKeys = LinkedHashSet<String>()
                existingRule?.nestedRules?.forEach { nestedRule ->
                    selectedNestedRuleKeys.add(NameRulesEditorFragment.ruleKey(nestedRule))
                }
                ruleTypeButton.setOnClickListener(
                    SportsActionClickListener(
                        nestedRulesSection,
                        nestedRulesContainer,
                        nestedRulesProgress,
                        nestedRulesHint,
                        nestedRulesEmpty,
                        ruleTypeButton,
                        primaryInput,
                        secondaryInput,
                        editorFragment,
                        selectedNestedRuleKeys,
                        loadingNestedRules,
                        finished,
                        selectedRuleType,
                        nestedRuleItems
                    )
                )
                // Fills both inputs from the rule, or with empty text when adding, and puts the
                // cursor at the end. text?.length falls back to 0 when the field has no text.
                primaryValue.setText(existingRule?.value.orEmpty())
                primaryValue.setSelection(primaryValue.text?.length ?: 0)
                secondaryValue.setText(existingRule?.replacementValue.orEmpty())
                secondaryValue.setSelection(secondaryValue.text?.length ?: 0)
                // Run once here so the dialog opens with fields that match the starting type.
                NameRulesEditorFragment.updateEditorFields(
                    nestedRulesSection,
                    nestedRulesContainer,
                    nestedRulesProgress,
                    nestedRulesHint,
                    nestedRulesEmpty,
                    ruleTypeButton,
                    primaryInput,
                    secondaryInput,
                    editorFragment,
                    selectedNestedRuleKeys,
                    loadingNestedRules,
                    finished,
                    selectedRuleType,
                    nestedRuleItems
                )

                val dialogBuilder = DialogUtils.createBuilder(editorFragment.requireContext())
                dialogBuilder.setTitle(
                    if (existingRule == null) R.string.name_rules_dialog_add_step_title else R.string.name_rules_dialog_edit_step_title
                )
                // The buttons get null listeners here. The positive and neutral clicks are set on
                // the buttons themselves in EditorDialogShowListener after show, which replaces
                // the dialog's automatic dismiss on those buttons.
                val confirmBuilder = dialogBuilder.setView(dialogView)
                    .setNegativeButton(R.string.text_annuler, null as DialogInterface.OnClickListener?)
                    .setPositiveButton(
                        R.string.btn_confirmer,
                        null as DialogInterface.OnClickListener?
                    )
                // Delete is offered only when an existing rule is being edited.
                if (existingRule != null) {
                    confirmBuilder.setNeutralButton(
                        R.string.name_rules_action_delete_step,
                        null as DialogInterface.OnClickListener?
                    )
                }

                // The show listener gets the same holders and key set, so changes made through the
                // other listeners stay visible to it.
                val dialog = DialogUtils.buildDialog(
                    confirmBuilder,
                    EditorDialogShowListener(
                        selectedRuleType,
                        nestedRuleItems,
                        editorFragment,
                        primaryValue,
                        secondaryValue,
                        selectedNestedRuleKeys
                    )
                )
                // The dismiss callback shares the finished flag with the list callbacks.
                DialogUtils.setDismissCallback(
                    dialog,
                    DismissDispatcher(finished, editorFragment, 6)
                )
                dialog.show()
                return
            }

            // Arity 1: a content type picker in GROUPS scope, otherwise the scope dialog.
            1 -> {
                val contextScope = fragment.state.context.targetMode
                if (contextScope == ContextScope.GROUPS) {
                    val onTypeSelected = DispatchingFunction0(fragment, 8)
                    if (contextScope == ContextScope.GROUPS) {
                        // Labels are built from every ContentType entry in declaration order. A
                        // checked index therefore maps back to the same list that
                        // DialogClickListener receives.
                        val contentTypes = ContentType.entries.toList()
                        val options = Array(contentTypes.size) { index ->
                            fragment.getString(contentTypes[index].labelRes)
                        }
                        // indexOf gives -1 when the stored type is not in the list. coerceAtLeast
                        // turns that into 0, so the first option is checked instead of none.
                        val currentIndex = contentTypes.indexOf(fragment.state.context.selectedContentType).coerceAtLeast(0)
                        val dialogBuilder = DialogUtils.createBuilder(fragment.requireContext())
                        dialogBuilder.setTitle(R.string.name_rules_dialog_select_type_title)
                        // The picker has no confirm button. DialogClickListener handles a
                        // selection with the type list and onTypeSelected, and the only button is
                        // cancel.
                        dialogBuilder.setSingleChoiceItems(
                            options,
                            currentIndex,
                            DialogClickListener(fragment, contentTypes, onTypeSelected, 2)
                        )
                        DialogUtils.buildDialog(
                            dialogBuilder.setNegativeButton(
                                R.string.text_annuler,
                                null as DialogInterface.OnClickListener?
                            ),
                            null
                        ).show()
                    }
                } else {
                    fragment.showScopeDialog()
                }
                return
            }

            // Arity 2: does nothing when no preset is selected.
            2 -> {
                val selectedGroup = fragment.findSelectedPreset(fragment.state)
                if (selectedGroup != null) {
                    val optionLabels = arrayOf(
                        fragment.getString(R.string.name_rules_option_ignore_case),
                        fragment.getString(R.string.name_rules_option_trim_spaces),
                        fragment.getString(R.string.name_rules_option_block_empty)
                    )
                    // This array is in the same order as optionLabels. MultiChoiceListener updates it,
                    // and the confirm listener reads the same array.
                    val checkedItems = booleanArrayOf(
                        selectedGroup.ignoreCaseForRemoval,
                        selectedGroup.trimWhitespace,
                        selectedGroup.blockEmptyResults
                    )
                    val dialogBuilder = DialogUtils.createBuilder(fragment.requireContext())
                    dialogBuilder.setTitle(R.string.ui_options)
                    dialogBuilder.setMultiChoiceItems(
                        optionLabels,
                        checkedItems,
                        MultiChoiceListener(checkedItems, 0)
                    )
                    // Cancel has no listener, so the preset keeps its values. Confirm passes the
                    // toggled array to OptionsConfirmListener.
                    DialogUtils.buildDialog(
                        dialogBuilder.setNegativeButton(
                            R.string.text_annuler,
                            null as DialogInterface.OnClickListener?
                        ).setPositiveButton(
                            R.string.btn_confirmer,
                            OptionsConfirmListener(fragment, checkedItems, 11)
                        ),
                        null
                    ).show()
                    return
                }
                return
            }

            else -> {
                // Any other arity asks for a preview only when a group is selected and has at
                // least one step.
                val model = fragment.viewModel
                val selectedGroup = model.findSelectedGroup()
                if (selectedGroup != null && selectedGroup.steps.isNotEmpty()) {
                    // The current time in milliseconds becomes a new request id, and copy keeps
                    // every other state field. Two clicks within the same millisecond would
                    // produce an equal id.
                    model.state.value = model.currentState().copy(
                        previewRequestId = System.currentTimeMillis()
                    )
                }
                return
            }
        }
    }
}
