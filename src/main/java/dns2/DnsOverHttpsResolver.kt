/*
 * Answers lookups for two fixed host names from a cache or from JSON DNS-over-HTTPS queries, and
 * hands any other name, or any failed or empty result, to the system resolver. lookup checks the
 * shared companion cache first; on a miss, queryProviders tries each provider in order, calling
 * queryRecords once for A and once for AAAA records. It keeps the first provider that returns any
 * address, together with the smallest TTL it saw. lookup then clamps that TTL and caches the
 * address list under the lowercased name.
 */
package dns2

import android.os.SystemClock
import java.io.InputStream
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import kotlin.math.min
import okhttp3.Dns
import org.json.JSONObject

// Resolves the OpenSubtitles API hosts over DNS-over-HTTPS with a TTL-bounded cache;
// every other host goes to the default resolver.
class DnsOverHttpsResolver : Dns {
    private val delegate: Dns = Dns.SYSTEM

    override fun lookup(host: String): List<InetAddress> {
        // The lowercased name is used for matching and as the cache key, while the fallback calls
        // pass the original host unchanged.
        val normalizedHost =
            host.lowercase(Locale.ROOT)
        if (normalizedHost != "api.opensubtitles.com" &&
            normalizedHost != "vip-api.opensubtitles.com"
        ) {
            return delegate.lookup(host)
        }

        // elapsedRealtime counts from boot, so changes to the wall clock cannot extend or cut
        // short an entry's lifetime.
        val now = SystemClock.elapsedRealtime()
        // Expired entries are never removed, only overwritten after a later successful query.
        cache[normalizedHost]?.let { cached ->
            if (now < cached.expiresAtMs) {
                return cached.addresses
            }
        }

        // Any exception becomes null here, which sends the lookup to the system resolver.
        val dohResult =
            runCatching {
                queryProviders(normalizedHost)
            }.getOrNull()

        val resolved =
            dohResult
                ?.addresses
                ?.takeIf { it.isNotEmpty() }
                ?.distinctBy { it.hostAddress }
                ?: return delegate.lookup(host)

        // A TTL of 5 s becomes 30 s (30000 ms) and a TTL of 3600 s becomes 900 s (900000 ms).
        val ttlMs = (dohResult.ttlSeconds.coerceIn(30, 900) * 1000)
        cache[normalizedHost] =
            CacheEntry(
                addresses = resolved,
                expiresAtMs = now + ttlMs,
            )
        return resolved
    }

    private fun queryProviders(host: String): DohResult {
        val encodedName = URLEncoder.encode(host, "UTF-8")
        val providerBases =
            listOf(
                "https://dns.google/resolve?name=$encodedName&type=",
                "https://cloudflare-dns.com/dns-query?ct=application/dns-json&name=$encodedName&type=",
            )
        val addresses = mutableListOf<InetAddress>()
        var minTtlSeconds: Long? = null

        // The second provider is only queried when the first returns no address of either type.
        for (base in providerBases) {
            val aResult = runCatching { queryRecords(type = 1, urlPrefix = base + "A") }.getOrNull()
            if (aResult != null && aResult.addresses.isNotEmpty()) {
                addresses += aResult.addresses
                minTtlSeconds = minTtlSeconds?.let { min(it, aResult.ttlSeconds) } ?: aResult.ttlSeconds
            }

            // AAAA records are queried even when A records succeeded, so a result can mix IPv4 and
            // IPv6.
            val aaaaResult = runCatching { queryRecords(type = 28, urlPrefix = base + "AAAA") }.getOrNull()
            if (aaaaResult != null && aaaaResult.addresses.isNotEmpty()) {
                addresses += aaaaResult.addresses
                minTtlSeconds = minTtlSeconds?.let { min(it, aaaaResult.ttlSeconds) } ?: aaaaResult.ttlSeconds
            }

            if (addresses.isNotEmpty()) break
        }

        // The 60-second default applies when neither record query contributed addresses.
        return DohResult(addresses = addresses, ttlSeconds = minTtlSeconds ?: 60)
    }

    private fun queryRecords(type: Int, urlPrefix: String): DohResult {
        val url = URL(urlPrefix)
        val conn = url.openConnection() as HttpsURLConnection
        try {
            // Each request gets 900 ms to connect and 900 ms to read.
            conn.connectTimeout = 900
            conn.readTimeout = 900
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Accept", "application/dns-json")
            conn.setRequestProperty("User-Agent", "WaveIPTV v2.2.4")

            // When no response code can be read, -1 selects the error stream, and that body is
            // still parsed.
            val code = runCatching { conn.responseCode }.getOrDefault(-1)
            val stream: InputStream? =
                if (code in 200..299) conn.inputStream else conn.errorStream
            val payload = stream?.use { input -> input.readBytes().toString(Charsets.UTF_8) } ?: ""
            if (payload.isBlank()) return DohResult(emptyList(), ttlSeconds = 60)

            // Malformed JSON throws here, and the caller's runCatching turns that record type into
            // no result.
            val root = JSONObject(payload)
            val status = root.optInt("Status", -1)
            // In the DNS JSON format, Status 0 means the query completed without error.
            if (status != 0) {
                return DohResult(emptyList(), ttlSeconds = 60)
            }
            val answers = root.optJSONArray("Answer") ?: return DohResult(emptyList(), ttlSeconds = 60)
            val ips = mutableListOf<InetAddress>()
            var minTtlSeconds: Long? = null

            for (i in 0 until answers.length()) {
                val answer = answers.optJSONObject(i) ?: continue
                // Answer entries of any other record type, such as aliases in a chain, are
                // skipped.
                if (answer.optInt("type", -1) != type) continue
                val data = answer.optString("data", "").trim()
                if (data.isBlank()) continue

                val ttl = answer.optLong("TTL", -1)
                // Missing or non-positive TTLs do not lower the minimum.
                if (ttl > 0) {
                    minTtlSeconds = minTtlSeconds?.let { min(it, ttl) } ?: ttl
                }

                // An entry whose data does not parse as an address is dropped, but its TTL has
                // already been counted.
                runCatching { InetAddress.getByName(data) }.getOrNull()?.let { ips += it }
            }

            return DohResult(ips, ttlSeconds = minTtlSeconds ?: 60)
        } finally {
            // This runs on every return and every exception.
            conn.disconnect()
        }
    }

    private companion object {
        /**
         * One map is shared by all resolver instances. Concurrent misses on the same host may each
         * query, and the last write wins.
         */
        val cache = ConcurrentHashMap<String, CacheEntry>()
    }
}
