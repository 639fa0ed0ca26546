// Kinds of KeyComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import java.util.Comparator
import kotlin.comparisons.compareValues

class KeyComparatorUnbuiltKinds(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            4 -> {
                val ka = (a as Pair<*, *>).first
                val kb = (b as Pair<*, *>).first
                // False sorts before true, so keys in preferredKeys come ahead of all others;
                // order among equal keys is otherwise left unchanged.
                val wba = !KeyPriority.preferredKeys.contains(ka)
                val wbb = !KeyPriority.preferredKeys.contains(kb)
                return compareValues(wba, wbb)
            }
        }
        return 0
    }
}
