package app.contentmanagement

/**
 * The delete preset a confirmation request may carry (ConfirmationRequest.preset) and the screen
 * state keeps as selectedPreset. Nothing builds one and no caller reads a member of it, so its
 * members can't be told; it has none.
 */
interface ContentFilter
