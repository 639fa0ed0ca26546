package contentmanagement

/** What a content row's action button does, kept in the button's tag: delete the content or enable it again. */
enum class ButtonAction {
    DELETE,
    REENABLE
}
