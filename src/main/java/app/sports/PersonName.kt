/*
 * Holds a surname and given names; toString labels the value as Person.
 */
package app.sports

data class PersonName(
    val surname: String,
    val given: List<String>
) {
    override fun toString(): String = "Person(surname=$surname, given=$given)"
}
