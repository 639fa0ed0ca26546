package app.groups

/**
 * Pairs a parental filter with the user it was built for.
 */
data class PolicySnapshot(
    val userId: Long,
    val policy: ParentalFilter
)
