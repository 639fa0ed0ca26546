// Kinds of EpgSortComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg2

import com.albevo.wave_iptv.EpgFragment

class EpgSortComparatorUnbuiltKinds(
    val receiver: Any,
    val helperKind: Int
) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        return when (helperKind) {
            // There is no base comparator here: entries are ordered only by fragment.tb of their
            // key. Every key must be a Number.
            11 -> {
                val fragment = receiver as EpgFragment
                val k1 = ((o1 as Map.Entry<*, *>).key as Number).toLong()
                val e1 = fragment.tb(k1)
                val k2 = ((o2 as Map.Entry<*, *>).key as Number).toLong()
                val e2 = fragment.tb(k2)
                compareValues(e1, e2)
            }
            else -> 0
        }
    }
}
