/*
 * Pairs an item list with an AdapterHolder and gives the pair value equality and a matching hash.
 */
package app.sports

import app.adapter.AdapterHolder

internal class ItemsSnapshot(val items: ArrayList<Any?>, val index: AdapterHolder) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemsSnapshot) return false
        return items == other.items && index == other.index
    }

    override fun hashCode(): Int {
        var h = items.hashCode()
        // Combining both hashes with 31 keeps equal snapshots hashing alike, as equals requires.
        h = 31 * h + index.hashCode()

        return h
    }

    override fun toString(): String = "Snapshot(items=$items, index=$index)"
}
