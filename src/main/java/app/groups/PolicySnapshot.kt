/*
 * Pairs a user id with a parental filter, exposed as plain JVM fields.
 */
package app.groups

data class PolicySnapshot(
    @JvmField val userId: Long,
    @JvmField val policy: ParentalFilter
)
