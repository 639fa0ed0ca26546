package com.albevo.wave_iptv.namerules

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.AppDatabase
import java.util.LinkedHashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.namerules.ApplyResult
import app.namerules.ChannelListItem
import app.namerules.NameRules
import app.namerules.NamePreviewSummary
import app.namerules.NameRuleEngine
import app.namerules.NameRulePreset
import app.namerules.NameRulesUiState

/**
 * Builds the name-rule preview for the selected preset and tracks which rows are excluded, empty
 * or duplicate.
 */
class NameRulesViewModel(application: Application) : AndroidViewModel(application) {
    val repository = NameRuleEngine(
        application.applicationContext,
        AppDatabase.getInstance(application.applicationContext),
    )
    private val _state = MutableLiveData(NameRulesUiState())
    val state = _state

    /**
     * Rows last collected for the selected preset; rebuildRules derives the preview from these.
     */
    private var rules: List<ChannelListItem> = emptyList()
    /**
     * Ids the user excluded; excluded rows are never flagged as duplicates.
     */
    var selectedIds: LinkedHashSet<String> = LinkedHashSet()
    private var requestCounter: Int = 0

    fun currentState(): NameRulesUiState = _state.value ?: NameRulesUiState()

    fun updateState(transform: (NameRulesUiState) -> NameRulesUiState) {
        _state.value = transform(currentState())
    }

    fun findSelectedGroup(): NameRulePreset? {
        val currentState = currentState()
        return currentState.presets.firstOrNull { it.id == currentState.selectedPresetId }
    }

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
            toastMessage = null,
        )
        viewModelScope.launch {
            val collectedRules = withContext(Dispatchers.IO) { repository.collectEpgRules(currentState.context, group) }
            // Drops the result if a newer load started or the collection generation changed while
            // collecting.
            if (requestCounter != requestId || currentState().collectionGeneration != generation) return@launch
            rules = collectedRules
            rebuildRules()
        }
    }

    /** A preview row's "exclude"/"restore": an excluded row keeps its name when the preview is applied. */
    fun toggleExcluded(id: String) {
        if (!selectedIds.remove(id)) selectedIds.add(id)
        rebuildRules()
    }

    /**
     * Stores the new names of the modified rows (changed, not excluded, not empty), then publishes the
     * result (the screen's observer tells the guide and the lists) and collects the preview again.
     */
    fun applyPreview() {
        val currentState = currentState()
        val rows = currentState.previewRows.filter { it.enabled && !it.selected && !it.empty }
        if (rows.isEmpty() || currentState.isApplying) return
        _state.value = currentState.copy(isApplying = true, collectionGeneration = currentState.collectionGeneration + 1)
        viewModelScope.launch {
            val affected = try {
                withContext(Dispatchers.IO) { repository.applyRules(currentState.context, rows) }
            } catch (e: Exception) {
                _state.value = currentState().copy(
                    isApplying = false,
                    toastMessage = e.message ?: getApplication<Application>().getString(com.albevo.wavetvplayer.R.string.name_rules_error_apply),
                )
                return@launch
            }
            selectedIds.clear()
            _state.value = currentState().copy(
                isApplying = false,
                applyResult = ApplyResult(System.currentTimeMillis(), affected, rows.size),
            )
            loadRules(force = true)
        }
    }

    fun rebuildRules() {
        val group = findSelectedGroup() ?: return
        val blockEmptyResults = group.blockEmptyResults
        // Names that normalize to an empty key are never counted as duplicates.
        val duplicateGroupKeys = rules
            .filter { it.enabled && !(blockEmptyResults && it.name.isBlank()) && it.id !in selectedIds }
            .groupingBy { NameRules.collapseWhitespace(it.name).lowercase() }
            .eachCount()
            .filterKeys { it.isNotEmpty() }
        val previewRows = rules.map { item ->
            val isEmpty = blockEmptyResults && item.name.isBlank()
            val isSelected = item.id in selectedIds
            // A row is a duplicate only if its key occurs at least twice, e.g. "News" and "NEWS"
            // both give "news" with count 2.
            val isDuplicate = item.enabled && !isEmpty && !isSelected &&
                duplicateGroupKeys[NameRules.collapseWhitespace(item.name).lowercase()]?.let { count -> count > 1 } == true
            ChannelListItem(
                id = item.id,
                groupTitle = item.groupTitle,
                streamUrl = item.streamUrl,
                logo = item.logo,
                epgId = item.epgId,
                tvgId = item.tvgId,
                name = item.name,
                category = item.category,
                sortOrder = item.sortOrder,
                enabled = item.enabled,
                selected = isSelected,
                empty = isEmpty,
                duplicate = isDuplicate,
                originalName = item.originalName,
            )
        }
        val currentState = currentState()
        // Keeps the chosen step if the preset still has it, else falls back to the first step, or
        // null when there are none.
        val selectedStepId = currentState.selectedStepId.takeIf { id -> group.steps.any { it.stepId == id } }
            ?: group.steps.firstOrNull()?.stepId
        // Counts can overlap: a disabled selected row is both unchanged and excluded, and
        // duplicates are also counted as modified.
        _state.value = currentState.copy(
            previewRows = previewRows,
            selectedStepId = selectedStepId,
            summary = NamePreviewSummary(
                previewRows.size,
                previewRows.count { it.enabled && !it.selected && !it.empty },
                previewRows.count { !it.enabled },
                previewRows.count { it.selected },
                previewRows.count { it.empty },
                previewRows.count { it.duplicate },
            ),
            isLoadingPreview = false,
            isPreviewDirty = false,
        )
    }

    fun showMessage(resId: Int) {
        val currentState = currentState()
        _state.value = currentState.copy(
            toastMessage = getApplication<Application>().getString(resId),
        )
    }

    fun updateSelectedGroup(
        selectedStepId: String? = null,
        transform: (NameRulePreset) -> NameRulePreset,
    ) {
        // Does nothing when no preset matches selectedPresetId.
        val transformed = listOfNotNull(
            findSelectedGroup()?.let(transform),
        ).firstOrNull() ?: return
        val currentState = currentState()
        // presets is replaced by the single transformed preset, and isPreviewDirty makes the next
        // non-forced loadRules reload.
        _state.value = currentState.copy(
            presets = listOf(transformed),
            selectedPresetId = transformed.id,
            selectedStepId = selectedStepId ?: transformed.steps.firstOrNull()?.stepId,
            isPreviewDirty = true,
            toastMessage = null,
        )
    }
}
