/*
 * A GuideUiState carrying an optional error message; equality, hash code and text form depend only
 * on that message, with a null message hashing to 0.
 */
package app.epg3

class Error(val errorMessage: String?) : GuideUiState() {
    override fun equals(other: Any?): Boolean {
        return this === other || (other is Error && this.errorMessage == other.errorMessage)
    }

    override fun hashCode(): Int {
        return errorMessage?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Error(errorMessage=" + this.errorMessage + ")"
    }
}
