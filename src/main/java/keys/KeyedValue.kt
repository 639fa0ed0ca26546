package keys

/** A value with the id it is stored under; e_2.C turns it into the key "id:value". */
interface KeyedValue {
    val id: Any?

    fun getValue(): Any?
}
