package app.namerules

/**
 * The outcome of applying name rules, kept in NameRulesUiState.lastApplyResult. No code in this tree
 * reads anything from it: the apply step (set apart in app/callbacks/SuspendTaskUnbuiltKinds.kt)
 * only stores it in the state, so it has no members.
 */
class ApplyResult
