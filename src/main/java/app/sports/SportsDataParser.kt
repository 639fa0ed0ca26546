/*
 * Turns sports JSON into event and broadcast lists and binds an event's artwork to its image
 * views. The parsing helpers trim strings, treat blank or literal "null" values as absent, keep
 * only https image URLs and drop duplicates, so one bad entry is skipped rather than failing the
 * whole list. Artwork binding first resets the views to the placeholder. It then stores an
 * ArtworkBinder on the container's tag and chains loads of the primary images, the home logos and
 * the away logos, ending at the placeholder.
 */
package app.sports

import android.view.View
import android.widget.ImageView
import app.namerules.NameRules
import com.bumptech.glide.Glide
import com.albevo.wavetvplayer.R
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

object SportsDataParser {

    fun bindSportsArtwork(
        container: View,
        primaryImage: ImageView,
        placeholderView: View,
        sportSymbol: ImageView,
        homeTeamSymbol: ImageView,
        thumbUrl: String?,
        artworkUrls: List<String>,
        homeTeamLogoUrls: List<String>,
        awayTeamLogoUrls: List<String>,
        placeholderRes: Int,
        sportKeys: List<String> = emptyList(),
        placeholderPadding: Int = 0,
    ) {
        // Clearing the Glide requests and the tag first means a reused container does not keep the
        // previous event's images while the new loads run.
        resetArtwork(container, primaryImage, placeholderView, sportSymbol, homeTeamSymbol, placeholderRes, placeholderPadding)
        val bindState = ArtworkBinder(
            container,
            primaryImage,
            placeholderView,
            sportSymbol,
            homeTeamSymbol,
            sportKeys.distinctNonNull(),
            placeholderRes,
            placeholderPadding,
        )
        container.setTag(R.id.tag_sports_artwork_bind_state, bindState)
        // The thumbnail goes first and a null thumbUrl is filtered out; with thumbUrl " a" and
        // artworkUrls ["a", ""] the list becomes just ["a"].
        val primaryUrls = listOf(thumbUrl).plus(artworkUrls).distinctNonNull()
        val homeUrls = homeTeamLogoUrls.distinctNonNull()
        val awayUrls = awayTeamLogoUrls.distinctNonNull()
        // The nested lambdas set the order: each is passed to loadImage as the next step, with
        // home logos inside the primary load, away logos inside that, and the placeholder
        // innermost.
        bindState.loadImage(primaryUrls, 0) { bindState.loadImage(homeUrls, 0) { bindState.loadImage(awayUrls, 0) { bindState.showPlaceholder() } } }
    }

    fun parseBroadcasts(json: JSONObject): ArrayList<SportsBroadcast> {
        // Deduplication ignores channel-name case but not country, so ESPN/UK and espn/UK keep
        // only the first, while ESPN/US stays.
        return ArrayList(json.optJSONArray("broadcasts").parseObjects().mapNotNull { j ->
            // channel names made only of digits are skipped
            val channelName = j.optTrimmedString("channelName")?.takeUnless { it.all(Char::isDigit) }
                ?: return@mapNotNull null
            SportsBroadcast(
                channelId = j.optTrimmedString("channelId"),
                channelName = channelName,
                countryName = j.optTrimmedString("countryName"),
            )
        }.distinctBy { broadcast ->
            "${broadcast.channelName.lowercase()}:${broadcast.countryName}"
        })
    }

    fun List<String?>.distinctNonNull(): List<String> = asSequence().filterNotNull().map(String::trim).filter(String::isNotBlank).distinct().toList()

    fun JSONArray?.parseObjects(): List<JSONObject> {
        return this?.let { j -> (0 until j.length()).mapNotNull { j.optJSONObject(it) } }.orEmpty()
    }

    fun parseStringSet(array: JSONArray?): Set<String> {
        return array?.let { j -> (0 until j.length()).mapNotNull { NameRules.normalizeCountryCode(j.optString(it)) } }.orEmpty().toSet()
    }

    /**
     * optString gives an empty string for a missing key, and a JSON null prints as "null", so both
     * produce a null result here.
     */
    fun JSONObject.optTrimmedString(key: String): String? = optString(key)?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

    fun upcomingDates(hours: Int, singleDay: Boolean): ArrayList<LocalDate> {
        val today = LocalDate.now()
        // Only 24, 48, 72 or 168 hours are honoured: 48 gives two days, 168 gives seven, and any
        // other value falls back to three. singleDay overrides all of these with one day, and the
        // days start from today.
        val days = if (singleDay) 1 else hours.takeIf { it in setOf(24, 48, 72, 168) }?.div(24) ?: 3
        return (0 until days).mapTo(ArrayList(days)) { index ->
            today.plusDays(index.toLong())
        }
    }

    fun parseEvents(json: JSONObject): ArrayList<SportsEvent> {
        // An event needs a provider id with the sportsapipro: prefix, a title, and positive start
        // and end times; optLong reads a missing time as 0, so such events are dropped. Among
        // events that share a provider id, only the first is kept.
        return ArrayList(json.optJSONArray("events").parseObjects().mapNotNull { jSONObject ->
            val providerId = jSONObject.optTrimmedString("providerId")
                ?.takeIf { it.startsWith("sportsapipro:") }
                ?: return@mapNotNull null
            val title = jSONObject.optTrimmedString("title") ?: return@mapNotNull null
            val startUtcMillis = jSONObject.optLong("startUtcMillis")
            val endUtcMillis = jSONObject.optLong("endUtcMillis")
            if (startUtcMillis <= 0L || endUtcMillis <= 0L) {
                return@mapNotNull null
            }
            SportsEvent(
                providerId = providerId,
                title = title,
                sport = jSONObject.optTrimmedString("sport"),
                league = jSONObject.optTrimmedString("league"),
                homeTeam = jSONObject.optTrimmedString("homeTeam"),
                awayTeam = jSONObject.optTrimmedString("awayTeam"),
                startUtcMillis = startUtcMillis,
                endUtcMillis = endUtcMillis,
                thumbUrl = jSONObject.optTrimmedString("thumbUrl")?.takeIf { it.startsWith("https://") },
                broadcasts = parseBroadcasts(jSONObject),
                artworkUrls = jSONObject.parseUrlList("artworkUrls"),
                homeTeamLogoUrls = jSONObject.parseUrlList("homeTeamLogoUrls"),
                awayTeamLogoUrls = jSONObject.parseUrlList("awayTeamLogoUrls"),
                competitionCountry = jSONObject.optTrimmedString("competitionCountry"),
                competitionCategory = jSONObject.optTrimmedString("competitionCategory"),
            )
        }.distinctBy(SportsEvent::providerId))
    }

    fun JSONObject.parseUrlList(key: String): List<String> {
        val array = optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).mapNotNull {
            // Only https entries survive, which also rules out blank and missing ones, and
            // duplicates are removed after trimming.
            array.optString(it)?.trim()?.takeIf { url -> url.startsWith("https://") }
        }.distinct()
    }

    fun resetArtwork(container: View, primaryImage: ImageView, placeholderView: View, sportSymbol: ImageView, homeTeamSymbol: ImageView, placeholderRes: Int, placeholderPadding: Int) {
        container.setTag(R.id.tag_sports_artwork_bind_state, null)
        Glide.with(container.context.applicationContext).run {
            clear(primaryImage)
            clear(sportSymbol)
            clear(homeTeamSymbol)
        }
        sportSymbol.setImageDrawable(null)
        homeTeamSymbol.setImageDrawable(null)
        // placeholderPadding is in dp; a value of 8 at a density of 2.0 gives 16 px on every side.
        val padding = (placeholderPadding * primaryImage.resources.displayMetrics.density).toInt()
        primaryImage.setPadding(padding, padding, padding, padding)
        primaryImage.scaleType = ImageView.ScaleType.FIT_CENTER
        primaryImage.setImageResource(placeholderRes)
        primaryImage.visibility = View.VISIBLE
        placeholderView.visibility = View.INVISIBLE
    }
}
