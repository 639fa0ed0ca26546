/*
 * Runs one update view model job picked by type: 0 copies the state flow into the status, 1
 * forwards repository events as UI events, 2 pushes a bound, running service's progress or
 * requests binding before syncing, and any other type only syncs service state. Types 0 and 1
 * suspend until their flow completes.
 */
package app.update2

import app.update.UpdateManager
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Background work of the update view model; `type` selects which job runs.
 */
class UpdateViewModelTask(

    val viewModel: UpdateViewModel,
    val type: Int
) : suspend (CoroutineScope) -> Any? {

    /** The callers' (view model, completion, kind) shape; the continuation comes from the coroutine that invokes this. */
    constructor(viewModel: UpdateViewModel, completion: Continuation<*>?, type: Int) : this(viewModel, type)

    /**
     * Ignores the scope and returns Unit after run finishes.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        run()
        return Unit
    }

    suspend fun run() {
        when (type) {
            0  -> viewModel.stateFlow.collect(UpdateFlowCollector(viewModel, 0))
            1  -> viewModel.repository.eventsFlow.collect(UpdateFlowCollector(viewModel, 1))
            2  -> {
                val manager = viewModel.repository

                val canService = manager.bound
                val candidate = manager.service

                // When the repository is unbound or holds no service, binding is requested
                // instead; the sync at the end runs on both branches.
                if (canService && candidate != null) {
                    if (UpdateManager.isServiceRunning(candidate)) {
                        val status = UpdateManager.getServiceStatus(candidate)
                        val progress = UpdateManager.getServiceProgress(candidate)
                        val threadName = Thread.currentThread().name

                        manager.onServiceProgress(progress, status)
                    }
                } else {
                    manager.bindPrepareService()
                }

                manager.syncServiceState()
            }
            else -> viewModel.repository.syncServiceState()
        }
    }
}
