/*
 * Tests a value against expected in a way chosen by kind: trimmed case-insensitive equality of a
 * group's type, a substring check, equality of a channel's videoUrl, a file-name exclusion, or a
 * prefix match. Each branch casts its argument, so passing the wrong type for a kind throws
 * ClassCastException.
 */
package app.callbacks2

import app.content.CustomGroupContent
import app.epg3.GuideChannelItem
import app.epg3.SimpleChannel
import java.io.File

class MatchFilter(private val kind: Int, private val expected: String) : Function1<Any, Boolean> {
    override fun invoke(p1: Any): Boolean {
        return when (kind) {
            0 -> {
                val groupType = (p1 as CustomGroupContent).type.trim()
                val upperCase = groupType.toString().uppercase()
                val upperCaseExpected = expected.trim().toString().uppercase()
                upperCase == upperCaseExpected
            }
            1 -> {
                val p1 = p1 as String
                p1.contains(expected)
            }
            2 -> {
                val p1 = p1 as GuideChannelItem
                (p1 as SimpleChannel).videoUrl == expected
            }
            3 -> {
                val p1 = p1 as GuideChannelItem
                (p1 as SimpleChannel).videoUrl == expected
            }
            // This test is inverted: it returns true for every file whose name differs from
            // expected and false only for an exact match.
            4 -> (p1 as File).name != expected
            5 -> (p1 as String).startsWith(expected)
            else -> (p1 as String).startsWith(expected)
        }
    }
}
