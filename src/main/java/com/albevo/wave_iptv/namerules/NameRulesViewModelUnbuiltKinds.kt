// Members of NameRulesViewModel that only code nothing in this tree builds calls (loadRules: only NameRulesPreviewFragment, which only app/dispatch/LambdaDispatcherUnbuiltKinds.kt creates) and that cannot compile here (NameRulesUiState has no collectionGeneration, NameRuleEngine no collectEpgRules); set apart as they are, out of the build.
package com.albevo.wave_iptv.namerules

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class NameRulesViewModelUnbuiltKinds {
    fun loadRules(
        force: Boolean,
    ) {
        val currentState = currentState()
        // Without force, reloads only after an edit has marked the state dirty.
        if (!force && !currentState.isPreviewDirty) return
        val group = findSelectedGroup() ?: return
        val generation = currentState.collectionGeneration
        // Each call takes a new id so that only the latest request applies its result.
        val requestId = ++requestCounter
        _state.value = currentState.copy(
            isLoadingPreview = true,
            errorMessage = null,
        )
        viewModelScope.launch {
            val collectedRules = repository.collectEpgRules(group)
            // Drops the result if a newer load started or the collection generation changed while
            // collecting.
            if (requestCounter != requestId || currentState().collectionGeneration != generation) return@launch
            rules = collectedRules
            rebuildRules()
        }
    }
}
