/*
 * Summarises the selected name-rule preset from the activity-scoped NameRulesViewModel and wires
 * the four editor buttons. Every state emission is copied into state and drawn by renderSummary.
 * Each button gets an EditorClickListener that differs only in its index. The companion helpers
 * drive a rule form from Ref holders and a LinkedHashSet owned by the caller, so their callbacks
 * and the caller share one mutable state. For SMART_CLEANUP, the form loads rules asynchronously
 * into collectJob, and updateRuleList renders them as checkboxes whose ticks live in the set of
 * rule keys. The load is cancelled when a new load starts or the view is destroyed.
 */
package com.albevo.wave_iptv.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope

import app.clicks.EditorClickListener
import app.clicks.EditorViews

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wavetvplayer.R

import ui.DialogUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.namerules.ContextScope
import app.namerules.NameRuleContext
import app.namerules.NameRulePreset
import app.namerules.NameRuleStep
import app.namerules.NameRuleType
import app.namerules.NameRulesUiState
import app.namerules.PlaylistSource

import app.theme2.ThemeHelper

class NameRulesEditorFragment : Fragment(R.layout.fragment_name_rules_editor) {

    /**
     * Activity-scoped, so this is the same instance the host activity seeded in onCreate.
     */
    val viewModel: NameRulesViewModel by activityViewModels()
    /**
     * Set in onViewCreated and cleared in onDestroyView. renderSummary does nothing while it is
     * null.
     */
    private var views: EditorViews? = null
    /**
     * The smart-cleanup load runs in viewModelScope, which outlives this view, so it has to be
     * cancelled explicitly.
     */
    var collectJob: Job? = null

    /**
     * Latest observed snapshot, used by the dialogs and getFirstRule. It holds defaults until the
     * first emission arrives.
     */
    var state: NameRulesUiState = NameRulesUiState()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val editorViews = EditorViews(
            headerTitle = view.findViewById<TextView>(R.id.tvNameRulesEditorHeaderTitle),
            headerSubtitle = view.findViewById<TextView>(R.id.tvNameRulesEditorHeaderSubtitle),
            createRuleButton = view.findViewById<MaterialButton>(R.id.btnNameRulesEditorCreateRule),
            targetButton = view.findViewById<MaterialButton>(R.id.btnNameRulesEditorTarget),
            optionsButton = view.findViewById<MaterialButton>(R.id.btnNameRulesEditorOptions),
            ruleValueView = view.findViewById<TextView>(R.id.tvNameRulesEditorRuleValue),
            targetValueView = view.findViewById<TextView>(R.id.tvNameRulesEditorTargetValue),
            optionsValueView = view.findViewById<TextView>(R.id.tvNameRulesEditorOptionsValue),
            previewButton = view.findViewById<MaterialButton>(R.id.btnNameRulesSeeImpacts)
        )
        views = editorViews

        // The four listeners share one class and differ only in the index argument.
        editorViews.createRuleButton.setOnClickListener(EditorClickListener(this, 0))
        editorViews.targetButton.setOnClickListener(EditorClickListener(this, 1))
        editorViews.optionsButton.setOnClickListener(EditorClickListener(this, 2))
        editorViews.previewButton.setOnClickListener(EditorClickListener(this, 3))

        // Tied to the view lifecycle, so no render happens after onDestroyView. LiveData sends the
        // current value when the observer becomes active, so the summary fills in on first
        // display.
        viewModel.state.observe(viewLifecycleOwner) { nextState ->
            state = nextState
            renderSummary()
        }
    }

    override fun onDestroyView() {
        // Cancelling stops a pending load from writing to views that are about to be dropped.
        collectJob?.cancel()
        collectJob = null
        // Removing the listeners releases their references to this fragment before the views are
        // released.
        views?.createRuleButton?.setOnClickListener(null)
        views?.targetButton?.setOnClickListener(null)
        views?.optionsButton?.setOnClickListener(null)
        views?.previewButton?.setOnClickListener(null)
        views = null
        super.onDestroyView()
    }

    private fun renderSummary() {
        val views = views ?: return
        val preset = findSelectedPreset(state)
        val firstStep = preset?.steps?.firstOrNull()

        // A missing or blank preset name shows the "pick a preset" prompt.
        views.headerSubtitle.text = preset?.name.orEmpty().ifBlank { getString(R.string.name_rules_pick_preset) }

        // Only the first step is summarised. Later steps do not appear in this row.
        views.ruleValueView.text = if (firstStep == null) {
            getString(R.string.name_rules_section_rule)
        } else {
            describeRule(firstStep)
        }

        val selectedScopeLabel = getString(state.context.scopeKind.labelRes)
        views.targetValueView.text = selectedScopeLabel

        // Example: with both flags true the row reads "ignore-case label • trim label". With
        // neither flag it falls back to the default text.
        val optionLabels = buildList {
            if (preset?.ignoreCaseForRemoval == true) add(getString(R.string.name_rules_option_ignore_case))
            if (preset?.trimWhitespace == true) add(getString(R.string.name_rules_option_trim_edges))
        }
        views.optionsValueView.text = optionLabels.joinToString(" • ").orEmpty().ifBlank { getString(R.string.text_defaut) }

        // With no preset or no steps, the preview button is disabled and dimmed to 45%. This
        // covers the empty default preset the activity seeds.
        if (preset == null || preset.steps.isEmpty()) {
            views.previewButton.isEnabled = false
            views.previewButton.alpha = .45f
        } else {
            views.previewButton.isEnabled = true
            views.previewButton.alpha = 1f
        }
    }

    /**
     * Output depends on the enum ordinal, so reordering NameRuleType entries changes it. A
     * search/replace step with value "HD" and replacement "SD" gives "label: HD -> SD". In the
     * else branch an empty value shows the label alone.
     */
    fun describeRule(rule: NameRuleStep): String {
        val type = rule.type
        val value = rule.value
        // NameRuleType ordinals: 4 is search/replace, 5..8 take no value
        return when (type.ordinal) {
            4 -> {
                "${getString(type.labelRes)}: $value -> ${rule.replacementValue}"
            }

            5, 6, 7, 8 -> {
                getString(type.labelRes)
            }

            else -> {
                buildString {
                    append(getString(type.labelRes))
                    if (value.isNotEmpty()) {
                        append(": ")
                        append(value)
                    }
                }
            }
        }
    }

    /**
     * Offers the two scopes that match the current target mode and writes the chosen one into the
     * context. The preview is marked dirty and any pending preview request id and toast are
     * dropped. A single-choice list does not close the dialog, so it stays open until Cancel.
     */
    fun showScopeDialog() {
        val availableScopes = if (state.context.targetMode == ContextScope.GROUPS) {
            listOf(
                PlaylistSource.GROUP_CURRENT_PLAYLIST,
                PlaylistSource.GROUP_ALL_PLAYLISTS
            )
        } else {
            listOf(
                PlaylistSource.CHANNEL_CURRENT_PLAYLIST,
                PlaylistSource.CHANNEL_ALL_PLAYLISTS
            )
        }

        val labels = availableScopes.map { getString(it.labelRes) }.toTypedArray()
        // A scope missing from the list, such as CHANNEL_CURRENT_GROUP, gives -1. That is raised
        // to 0, so the first entry is preselected.
        val currentIndex = availableScopes.indexOf(state.context.scopeKind).coerceAtLeast(0)

        val builder = DialogUtils.createBuilder(requireContext())
        builder.setTitle(R.string.name_rules_dialog_select_scope_title)
        builder.setSingleChoiceItems(labels, currentIndex) { _, which ->
            viewModel.updateState {
                // `which` indexes labels, which were built in the same order as availableScopes.
                val selected = availableScopes[which]
                it.copy(
                    context = NameRuleContext.copy(it.context, it.context.selectedContentType, selected, 2),
                    isPreviewDirty = true,
                    toastMessage = null,
                    previewRequestId = null
                )
            }
        }
        DialogUtils.buildDialog(builder.setNegativeButton(R.string.text_annuler, null), null).show()
    }

    /**
     * Returns null when no preset id matches, including when selectedPresetId is null.
     */
    fun findSelectedPreset(state: NameRulesUiState): NameRulePreset? {
        return state.presets.firstOrNull { it.id == state.selectedPresetId }
    }

    fun getFirstRule(): NameRuleStep? {
        return findSelectedPreset(state)?.steps?.firstOrNull()
    }

    companion object {

        /**
         * Identifies a step by type name, value and replacement. For example, a SMART_CLEANUP step
         * with value "a" and replacement "b" gives "SMART_CLEANUP|a|b". Steps with equal fields
         * share a key and therefore one tick state.
         */
        fun ruleKey(it: NameRuleStep) = listOf(
            it.type.name,
            it.value,
            it.replacementValue
        ).joinToString("|")

        /**
         * Shows the value fields the current rule type needs and labels the trigger button with
         * that type. For SMART_CLEANUP it also starts the rule load when needed and renders the
         * list. The Ref parameters are the caller's own holders, so the callbacks below change the
         * caller's state directly.
         */
        fun updateEditorFields(
            operationView: View,
            ruleLoadingView: LinearLayout,
            ruleListProgress: ProgressBar,
            ruleCountText: TextView,
            emptyRulesText: TextView,
            triggerButton: MaterialButton,
            primaryValueLayout: TextInputLayout,
            replacementValueLayout: TextInputLayout,
            fragment: NameRulesEditorFragment,
            selectedTargets: LinkedHashSet<String>,
            isRuleListLoading: Ref.BooleanRef,
            ruleListLoaded: Ref.BooleanRef,
            currentRuleType: Ref.ObjectRef<NameRuleType>,
            ruleList: Ref.ObjectRef<List<NameRuleStep>>
        ) {
            triggerButton.setText(currentRuleType.element.labelRes)
            // NameRuleType ordinals: 0..1 one value, 2..3 several values, 4 search/replace,
            // 5..8 no value, 9 SMART_CLEANUP
            when (currentRuleType.element.ordinal) {
                0, 1 -> {
                    primaryValueLayout.visibility = View.VISIBLE
                    replacementValueLayout.visibility = View.GONE
                    primaryValueLayout.hint = fragment.getString(R.string.name_rules_step_value_hint)
                    // operationView is hidden for every type except SMART_CLEANUP, which
                    // updateRuleList shows.
                    operationView.visibility = View.GONE
                }

                2, 3 -> {
                    primaryValueLayout.visibility = View.VISIBLE
                    replacementValueLayout.visibility = View.GONE
                    primaryValueLayout.hint = fragment.getString(R.string.name_rules_step_multi_value_hint)
                    operationView.visibility = View.GONE
                }

                4 -> {
                    primaryValueLayout.visibility = View.VISIBLE
                    replacementValueLayout.visibility = View.VISIBLE
                    primaryValueLayout.hint = fragment.getString(R.string.name_rules_step_search_value_hint)
                    replacementValueLayout.hint = fragment.getString(R.string.name_rules_step_replace_value_hint)
                    operationView.visibility = View.GONE
                }

                // These types carry no value, so both inputs are hidden.
                5, 6, 7, 8 -> {
                    primaryValueLayout.visibility = View.GONE
                    replacementValueLayout.visibility = View.GONE
                    operationView.visibility = View.GONE
                }

                9 -> {
                    primaryValueLayout.visibility = View.GONE
                    replacementValueLayout.visibility = View.GONE
                    // ruleListLoaded is not checked, so a load that returned no rules runs again
                    // the next time this type is shown.
                    if (ruleList.element.isEmpty() && !isRuleListLoading.element) {
                        // Set before the first render so the spinner appears right away.
                        isRuleListLoading.element = true
                        updateRuleList(
                            ruleLoadingView,
                            ruleListProgress,
                            isRuleListLoading,
                            ruleCountText,
                            currentRuleType,
                            operationView,
                            emptyRulesText,
                            ruleList,
                            fragment,
                            selectedTargets
                        )
                        // Only the newest load may write ruleList and the selection.
                        fragment.collectJob?.cancel()
                        val model = fragment.viewModel
                        // On success every loaded rule starts ticked, because each key goes into
                        // selectedTargets.
                        val onRulesLoaded: (List<NameRuleStep>) -> Unit = { loadedRules ->
                            ruleList.element = loadedRules
                            selectedTargets.clear()
                            selectedTargets.addAll(loadedRules.map { ruleKey(it) })
                            isRuleListLoading.element = false
                            ruleListLoaded.element = true
                            updateRuleList(
                                ruleLoadingView,
                                ruleListProgress,
                                isRuleListLoading,
                                ruleCountText,
                                currentRuleType,
                                operationView,
                                emptyRulesText,
                                ruleList,
                                fragment,
                                selectedTargets
                            )
                        }
                        // On failure the current list is kept and the spinner is hidden. If the
                        // list is still empty, the empty message appears.
                        val onRulesFailed: (Throwable) -> Unit = {
                            isRuleListLoading.element = false
                            updateRuleList(
                                ruleLoadingView,
                                ruleListProgress,
                                isRuleListLoading,
                                ruleCountText,
                                currentRuleType,
                                operationView,
                                emptyRulesText,
                                ruleList,
                                fragment,
                                selectedTargets
                            )
                        }
                        // The context is read once at launch, so a later scope change does not
                        // reach a load already in flight.
                        val ruleContext = (model.state.value ?: NameRulesUiState()).context
                        // viewModelScope runs on the main thread, so the callbacks can touch views
                        // directly.
                        fragment.collectJob = model.viewModelScope.launch {
                            // runCatching also catches CancellationException. It is rethrown so
                            // that cancelling the job is not reported as a load failure.
                            runCatching {
                                model.loadSmartCleanupRules(ruleContext)
                            }.onSuccess(onRulesLoaded)
                                .onFailure { if (it is CancellationException) throw it else onRulesFailed(it) }
                        }
                    }
                        // Runs every time, so the list matches the flags whether a load is
                        // running, has finished or was never needed.
                        updateRuleList(
                            ruleLoadingView,
                            ruleListProgress,
                            isRuleListLoading,
                            ruleCountText,
                            currentRuleType,
                            operationView,
                            emptyRulesText,
                            ruleList,
                            fragment,
                            selectedTargets
                        )
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Rebuilds the whole checkbox list from scratch on each call, so tick state has to live in
         * selectedTargets, not in the views. The count text and operationView are shown only for
         * SMART_CLEANUP.
         */
        fun updateRuleList(
            ruleLoadingView: LinearLayout,
            ruleListProgress: ProgressBar,
            isRuleListLoading: Ref.BooleanRef,
            ruleCountText: TextView,
            currentRuleType: Ref.ObjectRef<NameRuleType>,
            operationView: View,
            emptyRulesText: TextView,
            ruleList: Ref.ObjectRef<List<NameRuleStep>>,
            fragment: NameRulesEditorFragment,
            selectedTargets: LinkedHashSet<String>
        ) {
            ruleLoadingView.removeAllViews()
            ruleListProgress.visibility = if (isRuleListLoading.element) View.VISIBLE else View.GONE
            val smartCleanup = NameRuleType.SMART_CLEANUP
            ruleCountText.visibility = if (currentRuleType.element == smartCleanup) View.VISIBLE else View.GONE
            operationView.visibility = if (currentRuleType.element == smartCleanup) View.VISIBLE else View.GONE
            if (currentRuleType.element == smartCleanup) {
                // While loading, no rows and no empty message are shown. Only the spinner is
                // visible.
                if (isRuleListLoading.element) {
                    emptyRulesText.visibility = View.GONE
                    return
                }
                if (ruleList.element.isEmpty()) {
                    emptyRulesText.visibility = View.VISIBLE
                    return
                }
                emptyRulesText.visibility = View.GONE
                val spacing = fragment.resources.getDimensionPixelSize(R.dimen.player_dialog_row_gap)
                ruleList.element.forEach { rule ->
                    val ruleKey = ruleKey(rule)
                    val checkBox = MaterialCheckBox(fragment.requireContext()).apply {
                        DialogUtils.styleChoiceText(this)
                        // Falls back to describeRule when the rule has a blank display label.
                        text = rule.displayLabel.takeIf { it.isNotBlank() } ?: fragment.describeRule(rule)
                        // Reading ticks from the set keeps the user's unticks across rebuilds.
                        isChecked = ruleKey in selectedTargets
                        setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, context))
                        // The listener is attached after isChecked is set, so the initial
                        // assignment does not change the set.
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                selectedTargets.add(ruleKey)
                            } else {
                                selectedTargets.remove(ruleKey)
                            }
                        }
                    }
                    val checkBoxParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The gap is placed only between rows, so the first row has no top margin.
                        if (ruleLoadingView.childCount > 0) {
                            topMargin = spacing
                        }
                    }
                    ruleLoadingView.addView(checkBox, checkBoxParams)
                }
            }
        }
    }
}
