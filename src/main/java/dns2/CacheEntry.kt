/*
 * Pairs a resolved address list with the monotonic-clock time it expires.
 */
package dns2

import java.net.InetAddress

data class CacheEntry(val addresses: List<InetAddress>, val expiresAtMs: Long)
