/*
 * Describes one renaming step: its kind, its main value, and an optional replacement, label and
 * nested steps.
 */
package app.namerules

import java.util.UUID

/**
 * replacementValue is read only by REPLACE, and nestedRules only by SMART_CLEANUP, which applies them
 * in order.
 */
class NameRuleStep(
    val type: NameRuleType,
    val value: String,
    val replacementValue: String = "",
    val displayLabel: String = "",
    val nestedRules: List<NameRuleStep> = emptyList()
) {
    /**
     * Generated fresh for each instance and included in equals and hashCode, so two steps built
     * from identical arguments are never equal.
     */
    val stepId = UUID.randomUUID().toString()
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NameRuleStep) return false

        if (stepId != other.stepId) return false
        if (type != other.type) return false
        if (value != other.value) return false
        if (replacementValue != other.replacementValue) return false
        if (displayLabel != other.displayLabel) return false
        // List equality compares nested steps element by element, which recurses into this same
        // equals and so also requires matching stepIds at every level.
        if (nestedRules != other.nestedRules) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stepId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + replacementValue.hashCode()
        result = 31 * result + displayLabel.hashCode()
        result = 31 * result + nestedRules.hashCode()
        return result
    }

    override fun toString(): String {
        return "NameRuleStep(id=$stepId, type=$type, value=$value, replacementValue=$replacementValue, displayLabel=$displayLabel, nestedRules=$nestedRules)"
    }
}
