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
import app.namerules.NameRuleContext
import app.namerules.NameRuleEngine
import app.namerules.NameRuleStep
import app.namerules.NameRuleType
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
        // The selected preset is replaced by the transformed one, and isPreviewDirty makes the next
        // non-forced loadRules reload.
        _state.value = currentState.copy(
            presets = currentState.presets.map { if (it.id == currentState.selectedPresetId) transformed else it },
            selectedPresetId = transformed.id,
            selectedStepId = selectedStepId ?: transformed.steps.firstOrNull()?.stepId,
            isPreviewDirty = true,
            toastMessage = null,
        )
    }

    /**
     * The SMART_CLEANUP suggestions for the names the context selects (read off the main thread): a
     * country code leading the names becomes a flag step, other tags at the start or the end of the
     * names (a word, or a word in brackets, up to a separator) become "remove at start" / "remove at
     * end" steps, each labelled with how many names carry it. Flags come first (codes seen at least
     * the minimum number of times the engine's suggestions use, most frequent first), then the start
     * tags, then the end tags, each in the engine's order.
     */
    suspend fun loadSmartCleanupRules(context: NameRuleContext): List<NameRuleStep> = withContext(Dispatchers.IO) {
        val names = repository.collectEpgRules(context, NameRulePreset("", "", emptyList(), false, false, false))
            .map { it.originalName }
            .filter { it.isNotBlank() }
        val leading = LinkedHashMap<String, Int>()
        val trailing = LinkedHashMap<String, Int>()
        val countries = LinkedHashMap<String, Int>()
        for (name in names) {
            edgeTag(name, true)?.let { tag ->
                leading[tag] = (leading[tag] ?: 0) + 1
                if (NameRuleEngine.normalizeCountryCode(tag) != null) countries[tag] = (countries[tag] ?: 0) + 1
            }
            edgeTag(name, false)?.let { tag -> trailing[tag] = (trailing[tag] ?: 0) + 1 }
        }
        val out = LinkedHashMap<String, Any>()
        val flagMinimum = if (names.size <= 12) 1 else 2
        countries.entries.filter { it.value >= flagMinimum }.sortedByDescending { it.value }
            .forEach { repository.addCountryFlag(out, it.key, it.value) }
        repository.addSuggestions(out, leading, names.size, NameRuleType.REMOVE_START,
            com.albevo.wavetvplayer.R.string.name_rules_smart_remove_start_format, true)
        repository.addSuggestions(out, trailing, names.size, NameRuleType.REMOVE_END,
            com.albevo.wavetvplayer.R.string.name_rules_smart_remove_end_format, false)
        out.values.map { (it as Pair<*, *>).first as NameRuleStep }
    }

    /**
     * The tag at the start (or end) of a name, uppercased: the letters and digits up to the first
     * separator, or inside a leading "[..]" / "(..)". Null when the name is nothing but that tag or
     * the piece is no plausible tag. "FR: TF1 HD" gives "FR" at the start and "HD" at the end.
     */
    fun edgeTag(name: String, atStart: Boolean): String? {
        val text = (if (atStart) name else name.reversed()).trimStart { NameRules.isSeparator(it) }
        val open = if (atStart) "[(" else "])"
        val close = if (atStart) "])" else "[("
        val bracket = text.isNotEmpty() && text[0] in open
        var end = if (bracket) 1 else 0
        while (end < text.length && text[end].isLetterOrDigit()) end++
        val tag = text.substring(if (bracket) 1 else 0, end)
        if (bracket) {
            if (end >= text.length || text[end] != close[open.indexOf(text[0])]) return null
            end++
        } else if (end < text.length && !NameRules.isSeparator(text[end])) {
            return null
        }
        if (text.substring(end).trimStart { NameRules.isSeparator(it) }.isEmpty()) return null
        val value = (if (atStart) tag else tag.reversed()).uppercase()
        return value.takeIf { NameRuleEngine.isPlausibleTag(it) }
    }
}
