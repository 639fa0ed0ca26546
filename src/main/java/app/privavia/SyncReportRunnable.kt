/*
 * Runs paging and info actions for the report dialog, with kind choosing the action. pageIndex is
 * an item offset moved by pageSize steps. A page change clears stateData and then refreshes, and
 * it is skipped while a load is running.
 */
package app.privavia

import app.privavia.sync.ReportState
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wavetvplayer.R

class SyncReportRunnable(private val fragment: PrivaViaSyncReportDialogFragment, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // previous page
            0 -> {
                // pendingScroll is set even when the page change below is skipped.
                fragment.pendingScroll = true
                val vm = fragment.model
                // Clamped at zero, e.g. pageIndex 10 with pageSize 25 gives 0.
                val prevPage = (vm.pageIndex - vm.pageSize).coerceAtLeast(0)
                if (vm.loadingData.value != true) {
                    vm.pageIndex = prevPage
                    // Clearing state first drops the old page before the refresh loads the new
                    // offset.
                    vm.stateData.setValue(null)
                    vm.refresh()
                }
            }
            // next page, only when the current state reports more items
            1 -> {
                fragment.pendingScroll = true
                val vm = fragment.model
                val cur = vm.stateData.value as ReportState?
                if (cur != null && cur.hasMore) {
                    // For example, pageIndex 25 with pageSize 25 moves to 50.
                    val nextPage = vm.pageIndex + vm.pageSize
                    if (vm.loadingData.value != true) {
                        vm.pageIndex = nextPage
                        vm.stateData.setValue(null)
                        vm.refresh()
                    }
                }
            }
            2 -> {
                val head = fragment.getString(R.string.privavia_report_title)
                val desc = fragment.getString(R.string.privavia_report_scope)
                fragment.showMessage(head, desc)
            }
            else -> {
                // Kinds 3 and above reload the current page without moving the offset.
                fragment.model.refresh()
            }
        }
    }
}
