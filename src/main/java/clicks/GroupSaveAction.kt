package clicks

/**
 * The tabs of the name-rules preview: items the rules change, items they exclude, items left
 * empty, and items that end up duplicated.
 */
enum class GroupSaveAction {
    IMPACTED,
    EXCLUDED,
    EMPTY,
    DUPLICATES,
}
