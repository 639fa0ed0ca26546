/*
 * Clamps numbers to a fixed 0–100 range or a given range, and steps an int range.
 */
@file:JvmName("RangesKt")
@file:JvmMultifileClass

package app.ranges

public fun a(d: Double): Double = d.coerceIn(0.0, 100.0)

public fun b(i: Int, range: IntRange): Int = i.coerceIn(range)

public fun c(l: Long, range: LongRange): Long = l.coerceIn(range)

public fun d(i: Int, range: IntRange): IntProgression = range step i
