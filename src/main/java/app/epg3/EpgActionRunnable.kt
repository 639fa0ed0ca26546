/*
 * Runs one deferred text action on an EPG fragment, chosen by kind. Kind 0 applies the text as a
 * query, kind 1 highlights it, and any other kind passes it to the grid adapter's filter.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

class EpgActionRunnable(val fragment: EpgFragment, val text: String, val kind: Int) : Runnable
{
    override fun run() {
        val action = kind
        val value = text
        val epg = fragment
        when(action) {
            0 -> {
                epg.applyQuery(value)
            }
            1 -> {
                epg.highlightText(value)
            }

            else -> {
                val gridAdapter = epg.gridAdapter

                gridAdapter.updateFilter(value)
            }
        }
    }
}
