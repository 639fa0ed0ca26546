/*
 * Runs one of two deferred actions, selected by `kind`, over untyped fields whose meaning depends
 * on that kind. Kind 3 refocuses a sidebar group row, but only if the panel, adapter and row
 * position have not changed since scheduling. Every other kind reads the fields as a
 * `PrivaViaSyncManager`, a pending future and a `DeviceCode`. It starts an asynchronous step on
 * the repository's IO executor and chains a `PollCallback` to its completion.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import app.tasks.DispatchingCallback
import com.albevo.wave_iptv.EpgFragment
import app.privavia.sync.DeviceCode
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.PollCallback
import app.privavia.PrivaViaSyncManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService

class EpgViewRunnable : Runnable {

    /**
     * The type depends on `kind`, and a mismatched kind makes the casts in `run` throw
     * `ClassCastException`.
     */
    private val fragment: Any?
    private val kind: Int
    private val view: Any?
    private val extra: Any?
    private val id: Long
    private val position: Int

    /**
     * The caller picks `kind` here. Kind 0 expects `view` as a Long? channel id and `extra` as an
     * Int? program index. Any kind without its own branch goes to the PrivaViaSyncManager branch.
     */
    constructor(fragment: Any?, view: Any?, id: Long, extra: Any?, position: Int, kind: Int) {
        this.fragment = fragment
        this.kind = kind
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    internal constructor(fragment: EpgFragment, view: RecyclerView, extra: SidebarGroupListAdapter, id: Long, position: Int) {
        this.fragment = fragment
        this.kind = 3
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    override fun run() {
        when (kind) {
            3 -> {
                val wrapper2 = fragment as EpgFragment
                val container = view as RecyclerView
                val adapter = extra as SidebarGroupListAdapter
                // Every condition must still hold, so a stale runnable does nothing. For example,
                // if the header for `id` moved from index 4 to 5, `indexOfHeader` returns 5, which
                // is not 4, and focus is skipped.
                if (wrapper2.isGroupPanelOpen && wrapper2.isContentReady(false) && container.adapter === adapter && adapter.indexOfHeader(id) == position) {
                    wrapper2.focusGroupRow(container, position)
                }
            }
            else -> {
                val ownerComponent = fragment as PrivaViaSyncManager
                val future = view as CompletableFuture<*>
                val deviceCode = extra as DeviceCode
                // A future that is already completed ends the chain, so no further step is
                // scheduled.
                if (future.isDone) return
                val capturedOwner2 = id
                val repository = ownerComponent.repository as PrivaViaRepository

                val executor = repository.ioExecutor as ExecutorService
                val callback = DispatchingCallback(ownerComponent, capturedOwner2, deviceCode, future, 14)
                val newFuture = PrivaViaRepository.runAsync(executor, callback)

                // `whenComplete` fires whether `newFuture` completes normally or exceptionally,
                // handing the original future and `position` to `PollCallback`.
                newFuture.whenComplete(PollCallback(ownerComponent, future, capturedOwner2, deviceCode, position))
                return
            }
        }
    }
}
