package tinkproto

/**
 * The out-values that e_2's array decoders hand back alongside the next read position. Tink's
 * shaded protobuf keeps its own ArrayDecoders.Registers package-private.
 */
class Registers {
    /** The last decoded varint32 or tag. */
    @JvmField
    var int1 = 0

    /** The last decoded varint64. */
    @JvmField
    var long1 = 0L

    /** The last decoded bytes, string or message. */
    @JvmField
    var object1: Any? = null
}
