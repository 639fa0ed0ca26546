package app.sports

/** How two events' team pairs line up: same order, home/away swapped, or not comparable. */
enum class CompareResult {
    SAME,
    REVERSED,
    UNKNOWN,
}
