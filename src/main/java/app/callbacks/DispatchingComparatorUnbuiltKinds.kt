// Kinds of DispatchingComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import app.film.ClassOrder
import app.sports.ScoredProgram
import kotlin.comparisons.compareValues
import java.util.Locale

/**
 * Comparator whose rule is picked by kind. payload holds that rule's data, and p1 and p2 are cast
 * to each kind's own types, so a mismatched kind, payload or element throws ClassCastException.
 * Any kind without a branch treats every pair as equal.
 */
class DispatchingComparatorUnbuiltKinds(
                val payload: Any?,
                val kind: Int) : Comparator<Any?> {
    override fun compare(p1: Any?, p2: Any?): Int = when (kind) {
        14 ->
            (p1 as ScoredProgram).let {
                // Kind 14 orders by a map from item name to Int. A name that is missing or mapped
                // to null counts as Int.MAX_VALUE, so it sorts after every listed name; for
                // example, 2 against a missing name gives a negative result.
                val t1 = ((payload as Map<*, *>).get((p1 as ScoredProgram).item.name) as Int?) ?: Int.MAX_VALUE
                val t2 = ((payload as Map<*, *>).get((p2 as ScoredProgram).item.name) as Int?) ?: Int.MAX_VALUE
                compareValues(t1, t2)
            }

        15 -> {
            // Kinds 15 and 16 wrap another DispatchingComparator and only break its ties: kind 15
            // by sortIndex, and kind 16 by title.
            var c = (payload as DispatchingComparator).compare(p1, p2)
            if (c == 0) {
                c = compareValues(
                    (p1 as ScoredProgram).item.sortIndex,
                    (p2 as ScoredProgram).item.sortIndex,
                )
            }
            c
        }

        16 -> {
            var c = (payload as DispatchingComparator).compare(p1, p2)
            if (c == 0) {
                val title1 = (p1 as ScoredProgram).item.title
                val locale1 = Locale.ROOT
                // Titles are lowercased with Locale.ROOT, so case alone never decides the order
                // and the result does not depend on the device locale.
                val lower1 = title1.lowercase(locale1)
                val title2 = (p2 as ScoredProgram).item.title
                val locale2 = Locale.ROOT
                val lower2 = title2.lowercase(locale2)
                c = compareValues(lower1, lower2)
            }
            c
        }

        26 -> {
            val classOrder = payload as ClassOrder
            // Kind 26 subtracts ClassOrder ranks; for example, ranks 3 and 1 give 2, so p1 sorts
            // after p2. Equal ranks fall back to the class name.
            var c = classOrder.rankOf(p1) - classOrder.rankOf(p2)
            if (c == 0) {
                c = p1!!.javaClass.name compareTo p2!!.javaClass.name
            }
            c
        }

        else -> 0
    }
}
