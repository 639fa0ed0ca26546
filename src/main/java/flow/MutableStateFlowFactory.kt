package flow

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds a view model's state and one-shot event flows.
 */
object MutableStateFlowFactory {
    @JvmStatic
    fun <T> createState(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)

    /**
     * The argument is the default-argument mask of MutableSharedFlow(replay, extraBufferCapacity,
     * onBufferOverflow): 5 leaves replay and overflow at their defaults and gives the events an
     * extra buffer, so tryEmit does not fail while a collector is busy. The buffer size of the
     * original call is not known; 64, the coroutines library's default channel buffer, is used.
     */
    @JvmStatic
    fun createEvents(defaultsMask: Int): MutableSharedFlow<Any?> {
        require(defaultsMask == 5) { "unsupported defaults mask $defaultsMask" }
        return MutableSharedFlow(extraBufferCapacity = 64)
    }
}
