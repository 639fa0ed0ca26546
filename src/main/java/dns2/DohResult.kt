/*
 * Carries the addresses from a DNS-over-HTTPS query and the smallest TTL found.
 */
package dns2

import java.net.InetAddress

data class DohResult(val addresses: List<InetAddress>, val ttlSeconds: Long)
