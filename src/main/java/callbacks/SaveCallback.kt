package callbacks

/** Asked to let the user pick where something is saved. */
interface SaveCallback {
    fun onPromptRequested()
}
