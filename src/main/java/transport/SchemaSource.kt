package transport

/** Gives the event store's database helper, built for the current schema. */
interface SchemaSource {
    fun get(): Any
}
