package app.sports

/**
 * Source family of a sports event id (MatchUtils.providerOf). Declaration order is the merge
 * preference: a lower ordinal is preferred.
 */
enum class ProviderFamily {
    SPORTS_API_PRO,
    SOCCERS_API,
    THE_SPORTS_DB,
}
