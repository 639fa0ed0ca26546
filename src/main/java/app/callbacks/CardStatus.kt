/*
 * Declares four fixed card statuses, with DEFAULT first in declaration order.
 */
package app.callbacks

enum class CardStatus {
    DEFAULT, LIVE, REMINDER, SUCCESS
}
