/*
 * Builds a sports API URL from a base, a path and query parameters, then answers from a cached
 * JSON response or, with forceRefresh, fetches under a lock keyed by the URL's cache key.
 */
package app.sports

import android.net.Uri

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

class FetchSportsApiJob(
    val path: String,
    val forceRefresh: Boolean,
    val repository: SportsApiRepository,
    vararg val queryParams: Pair<String, String>
) {
    suspend operator fun invoke(scope: CoroutineScope): JSONObject? {
        check("https://feed-index.example".isNotBlank()) { "Sports Center disabled" }
        val normalizedBase = "https://feed-api.example".trim()
            .trimEnd('/')
            .takeIf { it.startsWith("https://") }
            ?: return JSONObject()
            
        val urlBuilder = Uri.parse(normalizedBase + path)
            .buildUpon()
            .apply {
                // Blank values are dropped and pairs are sorted by key, so the same parameters in
                // any order give the same URL and cache key.
                queryParams.filter { (_, value) -> !value.isBlank() }
                    .sortedWith { first, second -> first.first.compareTo(second.first) }
                    .forEach { (key, value) ->
                        appendQueryParameter(key, value)
                    }
            }
            
        val fullUrl = urlBuilder.build().toString()
        val cacheKey = "sportsapipro:v2:" + fullUrl
        
        // Without forceRefresh no request is made; a missing, stale or unparseable cached payload,
        // or a DAO error, yields an empty JSONObject.
        return if (!forceRefresh) {
            val currentTime = System.currentTimeMillis()
            
            // Cached responses stay valid for seven days
            val cachedEntity = kotlin.runCatching { repository.cacheDao?.get(cacheKey) }.getOrNull()
                ?.takeIf { it.fetchedAtUtcMillis > currentTime - 604800000L }
                
            if (cachedEntity != null) {
                val payload = cachedEntity.payloadJson
                if (payload != null) {
                    kotlin.runCatching { 
                        JSONObject(payload) 
                    }.getOrNull() ?: JSONObject()
                } else JSONObject()
            } else JSONObject()
        } else {
            // Locking per cache key keeps concurrent refreshes of the same URL from running at
            // once.
            repository.requestLimiter.withKeyLock(cacheKey) {
                SportsApiCacheFetch(repository, path, fullUrl, cacheKey, forceRefresh).fetchCached()
            }
        }
    }
}
