/*
 * A directory entry pairing a display name with its address, compared by value on both fields.
 */
package app.recording

data class Directory(
    val name: String,
    val address: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Directory &&
            name == other.name &&
            address == other.address
    }

    /**
     * Combines the two hashes with the usual 31 multiplier, so equal directories always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + address.hashCode()
        return result
    }

    override fun toString(): String {
        return "Directory(name=" + name + ", address=" + address + ")"
    }
}
