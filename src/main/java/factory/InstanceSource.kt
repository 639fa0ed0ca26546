package factory

/** Gives an instance each time it is asked. */
interface InstanceSource {
    fun get(): Any
}
