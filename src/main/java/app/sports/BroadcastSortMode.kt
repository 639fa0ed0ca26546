package app.sports

/**
 * Order of the broadcasts list in the event details dialog. key is the value stored under
 * "broadcast_sort_mode" in the sports preferences.
 */
enum class BroadcastSortMode(val key: String) {
    CHANNEL("channel"),
    COUNTRY("country"),
}
