package app.update2

import app.ui.state.UiEvent
import app.ui.state.UpdateState
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards update states (type 0) or UI events (any other type) into the view model.
 */
class UpdateFlowCollector(

    val viewModel: UpdateViewModel,
    val type: Int,
): FlowCollector<Any?> {

    override suspend fun emit(update: Any?) {
        when (type) {
            // Type 0 expects UpdateState. Any other type casts to UiEvent, so a mismatched value
            // throws ClassCastException.
            0 -> viewModel.mutableStatus.setValue(update as UpdateState)
            else -> collectUpdate(update as UiEvent)
        }
    }

    suspend fun collectUpdate(update: UiEvent) {
        // The event is sent to the channel first, then also kept as the latest message.
        viewModel.eventChannel.emit(update)
        viewModel.mutableMessage.setValue(update)
    }
}
