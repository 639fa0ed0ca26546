package app.flow

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Builds the view models' event flows. The argument is the default-argument mask of
 * MutableSharedFlow(replay, extraBufferCapacity, onBufferOverflow): 7 leaves all three at their
 * defaults (no replay, no extra buffer, suspend on overflow).
 */
object MutableStateFlowFactory {
    @JvmStatic
    fun create(defaultsMask: Int): MutableSharedFlow<Any?> {
        require(defaultsMask == 7) { "unsupported defaults mask $defaultsMask" }
        return MutableSharedFlow()
    }
}
