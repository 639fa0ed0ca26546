/*
 * Orders objects by a rule chosen through kind, which is fixed at construction. Most rules share
 * one shape: the comparator held in payload decides first, and a field of the two objects is
 * compared only when that comparator returns 0. Payload is cast to a different type per kind, such
 * as SortComparator, KeyComparator, ChainedComparator, a plain Comparator or another
 * DispatchingComparator, so kinds 1 and 20 can stack one tie-break on top of another. Kinds 3, 5
 * and 12 use no tie-break at all. If a kind's payload or elements don't match its casts, it fails
 * with ClassCastException on the first compare, not at construction.
 */
package app.callbacks

import app.media.model.OpenSubtitleCandidate
import app.namerules.NameRuleStep
import app.sports.ChainedComparator
import app.sports.DayUtils
import app.sports.EventGuideRepository
import app.sports.KeyComparator
import app.sports.Prepared
import app.sports.ScoredChannel
import app.sports.ScoredProgram
import app.sports.SportLocalizer
import app.sports.SportsEvent
import app.sports.SportsEventUi
import app.sports.SportsBroadcast
import app.sports.SportsLeagueKey
import app.sports.SportsSearchResult
import app.sync3.SyncManager
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlin.comparisons.compareValues
import java.util.Locale

class DispatchingComparator(
                val payload: Any?,
                val kind: Int) : Comparator<Any?> {
    /**
     * Kinds without their own branch, including 14 to 16 and 26, fall to the else branch and are
     * treated as subtitle candidates.
     */
    override fun compare(p1: Any?, p2: Any?): Int = when (kind) {
        0 -> {
            var c = (payload as SortComparator).compare(p1, p2)
            if (c == 0) {
                // The arguments are swapped, so this tie-break is descending: with p1.updatedAt
                // 100 and p2.updatedAt 200 the result is positive and the newer p2 sorts first.
                c = (p2 as RecordingEntity).updatedAt compareTo(p1 as RecordingEntity).updatedAt
            }
            c
        }

        1 -> {
            // Payload is another DispatchingComparator, so its own tie-break runs before this one.
            // A tie there puts the latest programEndUtcMillis first.
            var c = (payload as DispatchingComparator).compare(p1, p2)
            if (c == 0) {
                c = (p2 as RecordingEntity).programEndUtcMillis compareTo(p1 as RecordingEntity).programEndUtcMillis
            }
            c
        }

        2 -> {
            // Same ordering as kind 0: on a tie, the newest updatedAt comes first.
            var c = (payload as SortComparator).compare(p1, p2)
            if (c == 0) {
                c = (p2 as RecordingEntity).updatedAt compareTo(p1 as RecordingEntity).updatedAt
            }
            c
        }

        3 ->
            (p1 as ReminderEntity).let {
                // A reminder without a trigger time counts as Long.MAX_VALUE, so it sorts after
                // every timed reminder, and two such reminders compare equal.
                val t1 = SyncManager.triggerTimeOf(it) ?: Long.MAX_VALUE
                val t2 = SyncManager.triggerTimeOf((p2 as ReminderEntity)) ?: Long.MAX_VALUE
                compareValues(t1, t2)
            }

        4 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                // Ties break on the broadcast's channelName in its natural order.
                c = compareValues((p1 as Prepared).broadcast.channelName, (p2 as Prepared).broadcast.channelName)
            }
            c
        }

        // Only the second member of each Pair is compared, using payload as the comparator. First
        // members are ignored, so pairs with equal seconds tie.
        5 ->
            (payload as Comparator<Any?>).compare(
                (p1 as Pair<*, *>).second,
                (p2 as Pair<*, *>).second,
            )
        6 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                // Ties break on both channel names after each is passed through
                // DayUtils.removeDiacritics, then compared in natural String order.
                val plain1 = DayUtils.removeDiacritics((p1 as TvMyWaveItem).channelName)
                val plain2 = DayUtils.removeDiacritics((p2 as TvMyWaveItem).channelName)
                c = compareValues(plain1, plain2)
            }
            c
        }

        7 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                c = compareValues((p1 as SportsEvent).providerId, (p2 as SportsEvent).providerId)
            }
            c
        }

        8 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                // Here the elements are plain Strings, and the tie-break is their natural,
                // case-sensitive order, so "B" sorts before "a".
                c = compareValues(p1 as String, p2 as String)
            }
            c
        }

        9 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                c = compareValues((p1 as SportsSearchResult).providerId, (p2 as SportsSearchResult).providerId)
            }
            c
        }

        10 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                // Titles are lowercased with Locale.ROOT, so the tie-break ignores case the same
                // way on every device locale: "Final" and "final" tie.
                val title1 = (p1 as SportsEventUi).title
                val locale1 = Locale.ROOT
                val lower1 = title1.lowercase(locale1)
                val title2 = (p2 as SportsEventUi).title
                val locale2 = Locale.ROOT
                val lower2 = title2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        11 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                val name1 = (p1 as ScoredChannel).channel.name
                // A null channel name becomes the empty string, which sorts before any non-empty
                // name.
                val text1 = if (name1 != null) name1 else ""
                val locale1 = Locale.ROOT
                val lower1 = text1.lowercase(locale1)
                val name2 = (p2 as ScoredChannel).channel.name
                val locale2 = Locale.ROOT
                val text2 = if (name2 != null) name2 else ""
                val lower2 = text2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        12 -> {
            val eventGuideRepository = payload as EventGuideRepository
            // There is no wrapped comparator here. League keys are ordered only by their localized
            // sport name, lowercased with the device's default locale, so the order can change
            // with the device language, and equal names return 0.
            val s1 = SportLocalizer.localizeSport(
                    eventGuideRepository.appContext,
                    p1 as SportsLeagueKey,
                )
            val t1 = s1.lowercase(Locale.getDefault())
            val s2 = SportLocalizer.localizeSport(
                eventGuideRepository.appContext,
                p2 as SportsLeagueKey,
            )
            val t2 = s2.lowercase(Locale.getDefault())
            compareValues(t1, t2)
        }

        13 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                val title1 = (p1 as SportsEvent).title
                val locale1 = Locale.ROOT
                val lower1 = title1.lowercase(locale1)
                val title2 = (p2 as SportsEvent).title
                val locale2 = Locale.ROOT
                val lower2 = title2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        17 -> {
            var c = (payload as ChainedComparator).compare(p1, p2)
            if (c == 0) {
                // The operands are swapped, so the higher score comes first: with scores 0.9 and
                // 0.4, the 0.9 program is placed ahead.
                c = (p2 as ScoredProgram).score compareTo (p1 as ScoredProgram).score
            }
            c
        }

        18 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                val country1 = (p1 as SportsBroadcast).countryName
                // A null country becomes empty, and every country is trimmed and lowercased, so "
                // Spain", "spain" and "SPAIN" all tie, while a null or blank country sorts before
                // named ones.
                val text1 = if (country1 != null) country1 else ""
                val trimmed1 = text1.trim().toString()
                val locale1 = Locale.ROOT
                val lower1 = trimmed1.lowercase(locale1)
                val country2 = (p2 as SportsBroadcast).countryName
                val text2 = if (country2 != null) country2 else ""
                val trimmed2 = text2.trim().toString()
                val locale2 = Locale.ROOT
                val lower2 = trimmed2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        19 -> {
            var c = (payload as KeyComparator).compare(p1, p2)
            if (c == 0) {
                // Kind 19 uses the same country tie-break as kind 18.
                val country1 = (p1 as SportsBroadcast).countryName
                val text1 = if (country1 != null) country1 else ""
                val trimmed1 = text1.trim().toString()
                val locale1 = Locale.ROOT
                val lower1 = trimmed1.lowercase(locale1)
                val country2 = (p2 as SportsBroadcast).countryName
                val text2 = if (country2 != null) country2 else ""
                val trimmed2 = text2.trim().toString()
                val locale2 = Locale.ROOT
                val lower2 = trimmed2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        20 -> {
            // Payload is another DispatchingComparator whose rule runs first. Only on a tie are
            // the channel names trimmed and compared without regard to case.
            var c = (payload as DispatchingComparator).compare(p1, p2)
            if (c == 0) {
                val trimmed1 = (p1 as SportsBroadcast).channelName.trim().toString()
                val locale1 = Locale.ROOT
                val lower1 = trimmed1.lowercase(locale1)
                val trimmed2 = (p2 as SportsBroadcast).channelName.trim().toString()
                val locale2 = Locale.ROOT
                val lower2 = trimmed2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        21,
        22,
        23,
        24 -> {
            // Kinds 21 to 24 share one body: entries tie-break on their keys cast to Comparable.
            // compareValues puts a null key before any non-null one, and a key that isn't
            // Comparable throws ClassCastException.
            var c = (payload as SortComparator).compare(p1, p2)
            if (c == 0) {
                c = compareValues(
                    (p1 as Map.Entry<*, *>).key as Comparable<*>?,
                    (p2 as Map.Entry<*, *>).key as Comparable<*>?,
                )
            }
            c
        }

        25 -> {
            var c = (payload as SortComparator).compare(p1, p2)
            if (c == 0) {
                // Elements are Pairs whose first member is a NameRuleStep. Ties break on its
                // displayLabel, compared without regard to case.
                val label1 = ((p1 as Pair<*, *>).first as NameRuleStep).displayLabel
                val locale1 = Locale.ROOT
                val lower1 = label1.lowercase(locale1)
                val label2 = ((p2 as Pair<*, *>).first as NameRuleStep).displayLabel
                val locale2 = Locale.ROOT
                val lower2 = label2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        27 -> {
            var c = (payload as Comparator<Any?>).compare(p1, p2)
            if (c == 0) {
                // A candidate counts as translated only when aiTranslated or machineTranslated is
                // exactly true, so null counts as false. Because false orders before true,
                // untranslated candidates come first on a tie.
                val translated1 = (p1 as OpenSubtitleCandidate).aiTranslated == true ||
                        (p1 as OpenSubtitleCandidate).machineTranslated == true
                val translated2 = (p2 as OpenSubtitleCandidate).aiTranslated == true ||
                        (p2 as OpenSubtitleCandidate).machineTranslated == true
                c = compareValues(translated1, translated2)
            }
            c
        }

        28 -> {
            var c = (payload as Comparator<Any?>).compare(p1, p2)
            if (c == 0) {
                // Ties break on ascending fileId.
                c = (p1 as OpenSubtitleCandidate).fileId compareTo (p2 as OpenSubtitleCandidate).fileId
            }
            c
        }

        else -> {
            // Any kind without its own branch lands here and treats the elements as subtitle
            // candidates.
            var c = (payload as SortComparator).compare(p1, p2)
            if (c == 0) {
                val ratings2 = (p2 as OpenSubtitleCandidate).ratings
                // Missing ratings count as 0.0 and the operands are swapped, so higher ratings
                // come first: a candidate rated 4.5 sorts ahead of one with no rating.
                val value2 = if (ratings2 != null) ratings2 else 0.0
                val ratings1 = (p1 as OpenSubtitleCandidate).ratings
                val value1 = if (ratings1 != null) ratings1 else 0.0
                c = compareValues(value2, value1)
            }
            c
        }
    }
}
