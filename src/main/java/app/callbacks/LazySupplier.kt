/*
 * Builds one of several values on demand, chosen by kind: UTC date formats for a fixed timestamp
 * pattern, lookup tables that turn country or language names into ISO codes, fixed booleans or
 * Unit, a system timeout, and an EPG default state. invoke() caches nothing, so each call
 * constructs a new object and any reuse is up to the caller. Several kinds give equal results,
 * such as 0, 1, 8 and 9.
 */
package app.callbacks

import android.view.ViewConfiguration
import app.sports.SportsMatcher
import app.sports.TeamNameMatcher
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.format.DateTimeFormatterBuilder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Lazy value factory; [kind] selects which value [invoke] builds. */
class LazySupplier(val kind: Int) : Function0<Any?> {
    /**
     * Secondary form that selects kind 15, whose value comes from EpgFragment.buildDefaultState().
     */
    constructor(epgFragment: EpgFragment) : this(kind = 15)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // The pattern reads 14 digits followed by a numeric offset, and Locale.US keeps
                // parsing independent of the device locale. Parsing uses the offset in the text,
                // so +0200 yields an instant two hours before the same digits read as UTC. The UTC
                // zone governs formatting, which prints +0000.
                val parsed: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                parsed.timeZone = TimeZone.getTimeZone("UTC")
                return parsed
            }

            1 -> {
                // Same format as kind 0, built anew on each call.
                val parsed: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                parsed.timeZone = TimeZone.getTimeZone("UTC")
                return parsed
            }

            2 -> {
                return Unit
            }

            3 -> {
                val allCodes = Locale.getISOCountries()
                // Maps each ISO country code to its English display name after normalizeName, the
                // reverse direction of kind 4.
                return allCodes.associateWith { code ->
                    TeamNameMatcher.run { Locale("", code).getDisplayCountry(Locale.ENGLISH).normalizeName() }
                }
            }

            4 -> {
                return buildMap<String, String> {
                    val countries = Locale.getISOCountries()
                    for (code in countries) {
                        // The normalized code and the normalized English name both point to the
                        // code, so either form can be looked up.
                        val cc = TeamNameMatcher.run { code.normalizeName() }
                        put(cc, code)
                        put(TeamNameMatcher.run { Locale("", code).getDisplayCountry(Locale.ENGLISH).normalizeName() }, code)
                    }
                    // Aliases go in last, so these fixed mappings overwrite any generated key with
                    // the same text.
                    put("usa", "US")
                    put("united states of america", "US")
                    put("uk", "GB")
                    put("england", "GB")
                    put("scotland", "GB")
                    put("wales", "GB")
                    put("northern ireland", "GB")
                    put("great britain", "GB")
                    put("czech republic", "CZ")
                    put("en", "GB")
                    put("gb eng", "GB")
                    put("gb sct", "GB")
                    put("gb wls", "GB")
                    put("gb nir", "GB")
                    put("south korea", "KR")
                    put("korea republic", "KR")
                    put("turkiye", "TR")
                    put("russia", "RU")
                }
            }

            5 -> {
                return buildMap<String, String> {
                    val countryCodes = Locale.getISOCountries()
                    for (code in countryCodes) {
                        // TV gets no lowercase code key, though its display names are still added
                        // below.
                        if (code != "TV") {
                            put(code.lowercase(Locale.ROOT), code)
                        }
                        // Names in seven languages all map to the code. Because put replaces, a
                        // name shared by two countries keeps whichever code comes later in
                        // getISOCountries order.
                        val variants = listOf("en", "fr", "nl", "de", "es", "it", "pt")
                        for (language in variants) {
                            val displayCountry = Locale("", code).getDisplayCountry(Locale(language))
                            // Spaces are removed after normalizing, which is why the aliases below
                            // are written without spaces, as in greatbritain.
                            put(SportsMatcher.normalizeName(displayCountry).replace(" ", ""), code)
                        }
                    }
                    // Adjectives and aliases are added last and override generated keys with the
                    // same text.
                    putAll(
                        mapOf(
                            "uk" to "GB", "england" to "GB", "english" to "GB", "british" to "GB",
                            "scotland" to "GB", "greatbritain" to "GB", "usa" to "US", "american" to "US",
                            "belgian" to "BE", "french" to "FR", "german" to "DE", "italian" to "IT",
                            "spanish" to "ES", "portuguese" to "PT", "dutch" to "NL", "canadian" to "CA",
                            "turkish" to "TR", "czechrepublic" to "CZ", "czech" to "CZ", "danish" to "DK",
                            "croatian" to "HR", "greek" to "GR", "unitedstatesofamerica" to "US"
                        )
                    )
                }
            }

            6 -> {
                return buildMap<String, String> {
                    val countryCodes = Locale.getISOCountries()
                    for (code in countryCodes) {
                        val locales = listOf(
                            Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN,
                            Locale("es"), Locale("pt"), Locale("nl"), Locale("tr")
                        )
                        for (locale in locales) {
                            val localizedName = TeamNameMatcher.run { Locale("", code).getDisplayCountry(locale).normalizeName() }
                            // Values carry a country: prefix, for example country:DE, and eight
                            // display locales feed the keys.
                            put(localizedName, "country:$code")
                        }
                    }
                    // Fixed alternative spellings follow and overwrite any generated key they
                    // share.
                    val trs = listOf("turkey", "turkiye")
                    for (tr in trs) {
                        put(tr, "country:TR")
                    }
                    val bas = listOf("bosnia herzegovina", "bosnia and herzegovina")
                    for (ba in bas) {
                        put(ba, "country:BA")
                    }
                    val uss = listOf("usa", "united states", "united states of america")
                    for (us in uss) {
                        put(us, "country:US")
                    }
                    val czs = listOf("czech republic", "czechia")
                    for (cz in czs) {
                        put(cz, "country:CZ")
                    }
                    val cis = listOf("ivory coast", "cote d ivoire")
                    for (ci in cis) {
                        put(ci, "country:CI")
                    }
                    val krs = listOf("south korea", "korea republic", "republic of korea")
                    for (kr in krs) {
                        put(kr, "country:KR")
                    }
                }
            }

            7 -> {
                return false
            }

            8 -> {
                val sdf: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf
            }

            9 -> {
                val sdf: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf
            }

            10 -> {
                return true
            }

            11 -> {
                return Unit
            }

            12 -> {
                val codes = Locale.getISOLanguages()
                val out: MutableList<Pair<String, String>> = ArrayList()
                for (code in codes) {
                    // Languages without an ISO 639-2 code are skipped.
                    val pair = runCatching {
                        // getISO3Language throws MissingResourceException when no three-letter
                        // code exists, and runCatching turns that into null. Example: de gives the
                        // pair deu to de, so the map goes from ISO 639-2 to ISO 639-1 codes.
                        Locale(code).getISO3Language() to code
                    }.getOrNull()
                    if (pair != null) out.add(pair)
                }
                // toMap keeps the last pair for a repeated three-letter key.
                return out.toMap()
            }

            13 -> {
                // Boxed Int in milliseconds, read from the system on each call.
                return ViewConfiguration.getLongPressTimeout()
            }

            14 -> {
                return true
            }

            15 -> {
                return EpgFragment.buildDefaultState()
            }

            16 -> {
                return Unit
            }

            17 -> {
                return Unit
            }

            18 -> {
                val inputFormatter = DateTimeFormatterBuilder()
                // ThreeTenBP counterpart of the kind 0 pattern. No override zone is set, so only
                // the offset in the text fixes the zone.
                inputFormatter.appendPattern("yyyyMMddHHmmss Z")
                return inputFormatter.toFormatter(Locale.US)
            }

            else -> {
                // Unlike kinds 0, 1, 8 and 9, this one uses the default locale and no UTC zone, so
                // formatted text follows the device's locale and time zone.
                return SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
            }
        }
    }
}
