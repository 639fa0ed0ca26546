package app.update

/**
 * The type of UpdateManager's serviceCallbacks field. Nothing reads that field or calls a member
 * of it, so the class holds only its manager.
 */
class UpdateServiceCallbacks(val manager: UpdateManager)
