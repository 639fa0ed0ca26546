/*
 * Returns a JSON payload for one request, using a fresh cached copy when there is one and
 * otherwise calling the network through the repository's HTTP client. A 429 response moves
 * repository.lastFetchMs into the future, so calls that share that repository skip the network
 * until then. A successful body is cached with a lifetime picked by endpoint. On any failure, the
 * cached payload is returned if one exists.
 */
package app.sports

import com.albevo.wave_iptv.entity.SportsApiCacheEntity
import kotlinx.coroutines.ensureActive
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class SportsApiCacheFetch(
    private val repository: SportsApiRepository,
    private val endpoint: String,
    private val path: String,
    private val cacheKey: String,
    private val networkAllowed: Boolean
) {
    // A fresh cache entry wins; a stale one (up to seven days old) is the fallback when the network is off,
    // rate-limited or failing.
    suspend fun fetchCached(): JSONObject {
        val now = System.currentTimeMillis()
        val cached = runCatching { repository.cacheDao?.get(cacheKey) }.getOrNull()
        // An entry older than seven days, or one whose JSON fails to parse, counts as no payload
        // at all.
        val payload = cached
            ?.takeIf { it.fetchedAtUtcMillis > now - HARD_TTL_MS }
            ?.payloadJson
            ?.let { raw -> runCatching { JSONObject(raw) }.getOrNull() }
        if (payload != null && cached != null && cached.expiresAtUtcMillis > now) return payload
        // Returns an empty object when there is neither network access nor a usable cache entry.
        if (!networkAllowed || repository.lastFetchMs > now) return payload ?: JSONObject()
        try {
            val request = Request.Builder().url(path).header("Accept", "application/json").build()
            val body = with(repository) { httpClient.newCall(request).awaitCallback() }.use { response ->
                if (response.code == 429) {
                    // Only a numeric seconds value is read, clamped to 60..86400; a date or a
                    // missing header gives 15 minutes, so "10" blocks the network for 60000 ms.
                    val retryAfter = response.header("Retry-After")?.toLongOrNull()?.coerceIn(60, 86_400) ?: 15 * 60L
                    repository.lastFetchMs = now + retryAfter * 1000L
                }
                check(response.isSuccessful) { "SportsAPIPro HTTP ${response.code}" }
                // An empty body, or one that carries an error key, throws here and ends up in the
                // fallback below.
                JSONObject(response.body?.string().orEmpty()).also { check(!it.has("error")) { "Check failed." } }
            }
            coroutineContext.ensureActive()
            val ttlMs = when (endpoint) {
                "/broadcasts" -> {
                    val unresolved = body.optJSONArray("unresolved")?.length() ?: 0
                    // Broadcasts with unresolved entries are refetched after 5 seconds, an empty
                    // broadcast list after 5 minutes, and anything else after 15 minutes.
                    if (unresolved > 0) 5_000L else if ((body.optJSONArray("broadcasts")?.length() ?: 0) == 0) 5 * 60_000L else 15 * 60_000L
                }
                "/sports" -> 24 * 3_600_000L
                "/search" -> 6 * 3_600_000L
                else -> 15 * 60_000L
            }
            // A failed cache write is ignored, so the fresh body is still returned.
            runCatching {
                repository.cacheDao?.saveCache(SportsApiCacheEntity().apply {
                    this.cacheKey = this@SportsApiCacheFetch.cacheKey
                    payloadJson = body.toString()
                    fetchedAtUtcMillis = now
                    expiresAtUtcMillis = now + ttlMs
                })
                repository.cacheDao?.deleteById(now - HARD_TTL_MS)
            }
            return body
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A cancelled coroutine throws here instead of returning stale data.
            coroutineContext.ensureActive()
            return payload ?: throw error
        }
    }

    private companion object {
        const val HARD_TTL_MS = 604_800_000L
    }
}
