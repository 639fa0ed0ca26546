// The SMART_CLEANUP rule load of NameRulesEditorFragment.updateEditorFields, which cannot compile here: it calls NameRulesViewModel.loadSmartCleanupRules, which the view model has under no name, and the collector it needs (which leading/trailing pieces count as tags, the flag minimum, the order of the suggestions, the remove-start/remove-end label strings) is shown nowhere in the tree; set apart as it is (only the lines that moved, with their check of an empty list and no running load), out of the build.
// Running code reaches it: SettingsActivity builds GroupManagementFragment, whose tab 1004 passes the premium gate to ChannelBridge kind 24, which starts NameRulesManagementActivity; that adds NameRulesEditorFragment, and choosing the SMART_CLEANUP type (EditorRuleTypeCallback, EditorClickListener) calls updateEditorFields. The branch that stays renders the rule list (empty) with the screen's own updateRuleList.
package com.albevo.wave_iptv.ui.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.namerules.NameRuleStep
import app.namerules.NameRuleType
import app.namerules.NameRulesUiState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal object NameRulesEditorFragmentUnbuiltKinds {
    // In the companion's updateEditorFields, branch 9 (SMART_CLEANUP), after the two value layouts
    // are hidden and before the list render that stays.
    fun smartCleanupLoad(
        operationView: View,
        ruleLoadingView: LinearLayout,
        ruleListProgress: ProgressBar,
        ruleCountText: TextView,
        emptyRulesText: TextView,
        fragment: NameRulesEditorFragment,
        selectedTargets: LinkedHashSet<String>,
        isRuleListLoading: Ref.BooleanRef,
        ruleListLoaded: Ref.BooleanRef,
        currentRuleType: Ref.ObjectRef<NameRuleType>,
        ruleList: Ref.ObjectRef<List<NameRuleStep>>
    ) = with(NameRulesEditorFragment) {
                // Rules are loaded only when the list is empty and no load is running. The loading
                // flag is set before the first render so the spinner shows and repeat calls do not
                // start a second load.
                    if (ruleList.element.isEmpty() && !isRuleListLoading.element) {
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
                        // Any earlier load is cancelled so only the newest result writes into the
                        // shared refs.
                        fragment.collectJob?.cancel()
                        val model = fragment.viewModel
                        // Every loaded rule starts checked, because the old selection is replaced
                        // by the keys of the new list.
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
                        // On failure the list stays empty and ruleListLoaded stays false; the
                        // empty text shows, and a later SMART_CLEANUP call starts a new load.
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
                        // The context is read before launching, so the load uses the scope in
                        // effect at the call.
                        val ruleContext = (model.state.value ?: NameRulesUiState()).context
                        fragment.collectJob = model.viewModelScope.launch {
                            runCatching {
                                model.loadSmartCleanupRules(ruleContext)
                            }.onSuccess(onRulesLoaded)
                                .onFailure(onRulesFailed)
                        }
                    }
    }
}
