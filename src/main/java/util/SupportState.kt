/*
 * A three-way support answer: yes, no, or UNKNOWN besides those two.
 */
package util

enum class SupportState {
    SUPPORTED,
    UNSUPPORTED,
    UNKNOWN
}
