package pair

/** Two values kept together, such as a track group and a track index, or two scores. */
class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
