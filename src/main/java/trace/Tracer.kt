package trace

/**
 * Task tracing of the stream code (a PerfMark-style facade). No tracing implementation is
 * installed in the app, so [impl] is the disabled one and a started task records nothing.
 */
object Tracer {
    @JvmField
    val impl: Any = Any()

    @JvmStatic
    fun startTask() {
    }
}
