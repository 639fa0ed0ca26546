package insets

/** Keeps the window insets it is given and applies them to its views. */
interface InsetsHolder {
    var leftInset: Int
    var topInset: Int
    var rightInset: Int

    fun applyInsets()
}
