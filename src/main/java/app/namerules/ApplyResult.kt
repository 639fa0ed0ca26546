package app.namerules

/**
 * The outcome of applying name rules, kept in NameRulesUiState.applyResult: [applyId] tells one apply
 * from the next, [affectedIds] are the renamed channels or groups, [changedCount] how many names changed.
 */
class ApplyResult(val applyId: Long, val affectedIds: List<Long>, val changedCount: Int)
