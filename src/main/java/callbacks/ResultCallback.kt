package callbacks

/**
 * Callback told whether an operation succeeded. Merged lambda class: [kind] selects the body.
 * Kind 21 (the name-rules editor's persist callback) carries no captured state, so its body
 * can't be read from the call site.
 */
class ResultCallback(val kind: Int) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        when (kind) {
            // Other kinds: no caller shows their work, so they do nothing.
            else -> {}
        }
    }
}
