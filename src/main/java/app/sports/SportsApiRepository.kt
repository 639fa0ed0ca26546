/*
 * Fetches sports data as JSON over HTTP and turns it into sports, broadcasts, events and search
 * results. Each request runs through FetchSportsApiJob on the IO dispatcher and is handed this
 * repository. A null result becomes an empty JSON object, so the parsers produce nothing.
 * fetchEventsForDates sends one team-events request per distinct date, runs them at the same time
 * and merges the parsed events. awaitCallback turns OkHttp's asynchronous enqueue into a
 * suspension that can be cancelled.
 */
package app.sports

import androidx.leanback.app.p_2
import com.albevo.wave_iptv.dao.SportsApiCacheDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import app.sports.SportsDataParser.optTrimmedString
import app.sports.SportsDataParser.parseObjects
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SportsApiRepository(val cacheDao: SportsApiCacheDao) {
    /**
     * Volatile so a write from one thread is visible to reads on any other thread.
     */
    @Volatile
    var lastFetchMs: Long = 0

    /**
     * Connects within 5 s, reads within 25 s and writes within 30 s, and does not retry a failed
     * connection by itself.
     */
    val httpClient = OkHttpClient.Builder().apply {
            connectTimeout(5, TimeUnit.SECONDS)
            retryOnConnectionFailure(false)
            readTimeout(25, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    val requestLimiter = p_2(4)

    /** Espera la respuesta de la llamada; si se cancela la corrutina, se cancela la llamada. */
    suspend fun Call.awaitCallback(): Response =
        suspendCancellableCoroutine { continuation ->
            val self = this
            continuation.invokeOnCancellation { self.cancel() }
            val cb = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }
                override fun onResponse(call: Call, response: Response) {
                    // If the coroutine was already cancelled when the response arrives, the
                    // response is closed so its body is not leaked.
                    continuation.resume(response) { response.close() }
                }
            }
            self.enqueue(cb)
        }

    suspend fun fetchJson(path: String, params: Array<Pair<String, String>> = emptyArray()): JSONObject {
        return withContext(Dispatchers.IO) {
            FetchSportsApiJob(path, true, this@SportsApiRepository, *params).invoke(this) ?: JSONObject()
        }
    }

    suspend fun getSports(): List<SportsLeagueKey> {
        val body = fetchJson("/sports")
        return body.optJSONArray("sports").parseObjects()
            .mapNotNull { obj ->
                val name = obj.optString("name").trim()
                // Entries whose name is blank or the literal text null are dropped.
                if (name.isEmpty() || name == "null") return@mapNotNull null
                // The id falls back to the name, so an entry with name Tennis and no id gets the
                // id Tennis.
                SportsLeagueKey(
                    id = obj.optString("id").trim().takeIf { it.isNotEmpty() && it != "null" } ?: name,
                    name = name,
                    subtitle = null
                )
            }
    }

    suspend fun getBroadcasts(id: String, useMemoryCache: Boolean): List<SportsBroadcast> {
        val params = arrayOf("id" to id)
        val body = withContext(Dispatchers.IO) {
            // Unlike fetchJson, which always passes true, this lets the caller set the
            // memory-cache flag.
            FetchSportsApiJob("/broadcasts", useMemoryCache, this@SportsApiRepository, *params).invoke(this) ?: JSONObject()
        }
        return SportsDataParser.parseBroadcasts(body)
    }

    suspend fun getParticipantEvents(id: String): List<SportsEvent> {
        return SportsDataParser.parseEvents(fetchJson("/events/participant", arrayOf("id" to id)))
    }

    suspend fun fetchEventsForDates(
        providerId: String?,
        dates: List<LocalDate>,
        parse: (obj: JSONObject, date: LocalDate) -> List<SportsEvent>
    ): List<SportsEvent> {
        // A null or blank provider id returns an empty list without sending any request.
        if (providerId.isNullOrBlank()) return emptyList()
        // Duplicate dates would repeat the same request, so each date is fetched only once.
        val distinctDates = dates.distinct()
        // Una tarea por fecha; se ejecutan en paralelo y luego se interpretan.
        val tasks = distinctDates.map { date ->
            suspend {
                val body = fetchJson("/events/team", arrayOf("id" to providerId, "date" to date.toString()))
                body to date
            }
        }
        val results = coroutineScope {
            // All requests start before any is awaited, and results are parsed in the order of
            // distinctDates; if one fails, coroutineScope cancels the rest and rethrows.
            tasks.map { task -> async { task() } }.map { deferred ->
                val (body, date) = deferred.await()
                parse(body, date)
            }
        }
        // distinctBy keeps the first copy, so an event returned for two dates is kept from the
        // date listed first.
        return results.flatten().distinctBy { it.providerId }
    }

    suspend fun search(query: String, sport: String?): List<SportsSearchResult> {
        // A null sport is sent as an empty parameter rather than left out.
        val params = arrayOf("q" to query, "sport" to (sport ?: ""))
        val body = fetchJson("/search", params)
        return body.optJSONArray("results").parseObjects()
            .mapNotNull { obj ->
                // Solo se aceptan resultados del proveedor sportsapipro.
                val providerId = obj.optTrimmedString("providerId")
                    ?.takeIf { it.startsWith("sportsapipro:") }
                    ?: return@mapNotNull null
                SportsSearchResult(
                    provider = "sportsapipro",
                    providerType = if (obj.optTrimmedString("providerType") == "PLAYER") EntityKind.PLAYER else EntityKind.TEAM,
                    providerId = providerId,
                    sport = obj.optTrimmedString("sport") ?: return@mapNotNull null,
                    displayName = obj.optTrimmedString("displayName") ?: return@mapNotNull null,
                    alternateNames = obj.optTrimmedString("alternateNames"),
                    badgeUrl = obj.optTrimmedString("badgeUrl")?.takeIf { it.startsWith("https://") },
                    countryName = obj.optTrimmedString("countryName"),
                    leagueName = obj.optTrimmedString("leagueName")
                )
            }
            .distinctBy { it.providerId }
    }
}
