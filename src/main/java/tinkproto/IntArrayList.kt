/*
 * Stores ints in a backing array where only the first length slots count; the boxed List methods
 * delegate to getInt, setInt and add, so both views share one array. setInt, add and removeAt
 * first check the modifiable flag, which makeImmutable clears for good. Structural changes bump
 * modCount for the base class's iterators.
 */
package tinkproto

import com.google.crypto.tink.shaded.protobuf.Internal

/**
 * A repeated int32 field that e_2's decoder s appends to. Tink's shaded IntArrayList is
 * package-private; this one is a plain growable int list behind the public Internal.IntList.
 */
class IntArrayList private constructor(private var values: IntArray, private var length: Int) :
    AbstractMutableList<Int>(), Internal.IntList {

    private var modifiable = true

    constructor() : this(IntArray(10), 0)

    override val size: Int
        get() = length

    override fun get(index: Int): Int = getInt(index)

    override fun getInt(index: Int): Int {
        checkIndex(index)
        return values[index]
    }

    override fun set(index: Int, element: Int): Int = setInt(index, element)

    override fun setInt(index: Int, element: Int): Int {
        checkModifiable()
        checkIndex(index)
        val previous = values[index]
        values[index] = element
        return previous
    }

    override fun add(index: Int, element: Int) {
        checkModifiable()
        if (index < 0 || index > length) throw IndexOutOfBoundsException("Index:$index, Size:$length")
        // When full, it grows to length*3/2+1 slots, so the default 10 becomes 16, then 25.
        if (length == values.size) values = values.copyOf(length * 3 / 2 + 1)
        // Shifts the tail right by one to open the slot; when index equals length, nothing moves.
        System.arraycopy(values, index, values, index + 1, length - index)
        values[index] = element
        length++
        modCount++
    }

    override fun addInt(element: Int) = add(length, element)

    override fun removeAt(index: Int): Int {
        checkModifiable()
        checkIndex(index)
        val removed = values[index]
        // Shifts later elements left over the gap; the stale last slot falls outside length.
        System.arraycopy(values, index + 1, values, index, length - index - 1)
        length--
        modCount++
        return removed
    }

    override fun makeImmutable() {
        modifiable = false
    }

    override fun isModifiable(): Boolean = modifiable

    override fun mutableCopyWithCapacity(capacity: Int): Internal.IntList {
        // The copy starts modifiable; a capacity below length throws IllegalArgumentException.
        require(capacity >= length)
        return IntArrayList(values.copyOf(capacity), length)
    }

    private fun checkIndex(index: Int) {
        if (index < 0 || index >= length) throw IndexOutOfBoundsException("Index:$index, Size:$length")
    }

    private fun checkModifiable() {
        if (!modifiable) throw UnsupportedOperationException()
    }
}
