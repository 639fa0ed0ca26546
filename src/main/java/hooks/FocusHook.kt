package hooks

/** Called when a guided step's focus changes. */
interface FocusHook {
    fun b()
}
