package app.namerules

/**
 * A country code read at the start of a name (alpha-2, already normalised) and the text left
 * after it, as returned by NameRules.matchBracketed and the bare-code match in prependCountryFlag.
 */
class CountryCodeMatch(val countryCode: String, val remainder: String)
