package app.recording

import android.net.Uri

object ChannelNameFilter {
    @JvmField
    val hostPattern = Regex("(?:\\[[0-9a-fA-F:.%]+\\]|[^\\s/:@?#%\\[\\]]+)(?::[0-9]+)?")
    // Matches a '%' that does not start a valid escape sequence.
    private val percentPattern = Regex("%(?![0-9a-fA-F]{2})")

    @JvmStatic
    fun normalizeSmbUrl(input: String?, allowRoot: Boolean): String? {
        val trimmed = input?.trim()?.replace('\\', '/') ?: return null
        if (trimmed.isBlank()) return null
        val withoutScheme = when {
            trimmed.startsWith("smb://") -> trimmed.substring(6)
            // Any scheme other than smb is rejected.
            trimmed.contains("://") -> return null
            else -> trimmed.removePrefix("//")
        }
        val hostPart = withoutScheme.substringBefore('/')
        if (!hostPattern.matches(hostPart)) return null
        // "[fe80::1]:445" yields "445" from after ']', and "host:445" yields "445". A bracketed
        // IPv6 host is not split on its inner colons.
        val portPart = if (hostPart.contains('[')) {
            hostPart.substringAfter(']').removePrefix(":")
        } else {
            hostPart.substringAfter(':', "")
        }
        if (portPart.isNotEmpty()) {
            // The pattern allows only digits here, so this fails only on Int overflow. The range
            // check then rejects 0 and anything above 65535.
            val port = portPart.toIntOrNull() ?: return null
            if (port !in 1..65535) return null
        }
        val path = withoutScheme.substringAfter('/', "")
        val rawSegments = path.split('/').filter { it.isNotEmpty() }
        val segments = rawSegments.map { segment ->
            val safe = percentPattern.replace(segment, "%25")
            Uri.decode(safe)
        }
        if (!allowRoot && segments.isEmpty()) return null
        if (segments.isNotEmpty() && segments.any { segment -> !isValidFileName(segment) }) {
            return null
        }
        val tail = segments.joinToString("") { segment ->
            "${segment}/"
        }
        return "smb://$hostPart/$tail"
    }

    @JvmStatic
    fun parentSmbUrl(input: String): String? {
        val normalized = normalizeSmbUrl(input, true) ?: return null

        return normalized.dropLast(1).substringBeforeLast('/') + "/"
    }

    fun encodePathSegments(p: SmbConfig): String {
        if (p.decodePath) return p.address
        val i = p.address.indexOf('/', 6)
        if (i < 0) return p.address
        return p.address.substring(0, i) + p.address.substring(i)
            .split('/').joinToString("/") { Uri.encode(it) }
    }

    @JvmStatic
    fun isValidFileName(value: String): Boolean {
        if (value.isBlank() || value == "." || value == "..") return false
        value.forEach { ch ->
            if (ch.code < 32 || ch == '\uFFFD') return false
        }
        val invalid = "/\\:*?\"<>|"
        return value.none { it in invalid }
    }
}
