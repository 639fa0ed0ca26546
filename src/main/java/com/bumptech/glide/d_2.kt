/*
 * Declares an abstract base whose subclasses supply drag, fling, settling and margin-offset
 * queries, plus a companion object of independent static helpers. The helpers cover
 * overflow-checked long and int arithmetic, argument and null checks, theme attribute lookup, view
 * ancestry, JSON string lists, merging followed sports entries, awaiting Play Services tasks from
 * coroutines, binding SQLite arguments, hex conversion and mapping error codes to string
 * resources. The companion holds no fields, so the helpers share no state and need no call order.
 * A few helpers build on others: resolveBoolean and resolveRequired both go through
 * resolveThemeAttribute, and mergeEntries goes through toUpdateRecord.
 */
package com.bumptech.glide

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.common.base.Preconditions
import androidx.recyclerview.widget.ThrowHelpers
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.protobuf.ThrowHelper
import com.albevo.wavetvplayer.R
import dagger.hilt.internal.GeneratedComponent
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlinx.coroutines.suspendCancellableCoroutine
import com.google.common.base.Strings
import org.json.JSONObject
import dagger.hilt.internal.GeneratedComponentManager
import app.sports.SportsFollowUi
import app.sports.SportsSearchResult
import app.sports.groupDuplicateEvents
import androidx.sqlite.db.SupportSQLiteProgram
import app.sync.SyncImporter

public abstract class d_2 {
  /**
   * Both hooks have empty bodies, so a subclass may override either, both or neither; every other
   * member is abstract and each concrete subclass must supply it.
   */
  public open fun onSetup(context: Context?, delegate: GlideBuilder) {}
  public open fun onPrepare(context: Context?, glide: Glide, registry: Registry) {}

  public abstract fun shouldSettle(slideOffset: Float): Boolean

  public abstract fun canDragView(child: View): Boolean

  public abstract fun onFling(velocityX: Float, velocityY: Float): Boolean

  public abstract fun onDragPosition(child: View?, dx: Float): Boolean

  public abstract fun setEdgeOffset(layoutParams: ViewGroup.MarginLayoutParams?, left: Int)
  public abstract fun setOffsets(layoutParams: ViewGroup.MarginLayoutParams?, right: Int, top: Int)
  public abstract fun getEdgeOffset(layoutParams: ViewGroup.MarginLayoutParams?): Int
  public abstract fun getRatio(view: Int): Float

  public abstract fun getOuterSize(layoutParams: ViewGroup.MarginLayoutParams?): Int
  public abstract val minSize: Int
  public abstract val maxSize: Int
  public abstract val minOffset: Int
  public abstract val maxOffset: Int
  public abstract fun getViewOffset(container: View?): Int
  public abstract fun getParentSize(parent: CoordinatorLayout?): Int
  public abstract fun getCurrentState(): Int

  companion object {
    @JvmStatic
    public fun addExact(a: Long, b: Long): Long {
      val result = a + b
      // Overflow happens only when a and b share a sign and the result's sign differs from a. For
      // example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE: a xor result is negative and a xor b
      // is not, so this throws.
      if ((a xor result) < 0 && (a xor b) >= 0) {
        throw ArithmeticException("Addition overflows a long: $a + $b")
      }
      return result
    }

    @JvmStatic
    public fun subtractExact(a: Long, b: Long): Long {
      val result = a - b
      // Subtraction overflows only when a and b have opposite signs and the result's sign differs
      // from a. For example, Long.MIN_VALUE - 1 wraps to Long.MAX_VALUE, and both tests are
      // negative.
      if ((a xor result) < 0 && (a xor b) < 0) {
        throw ArithmeticException("Subtraction overflows a long: $a - $b")
      }
      return result
    }

    @JvmStatic
    public fun decrementExact(value: Int): Int {
      val result = value - 1
      // The same sign test as subtractExact with b fixed at 1, so only Int.MIN_VALUE throws; for 0
      // the result is -1, but 0 xor 1 is positive, so nothing is thrown.
      if ((value xor result) < 0 && (value xor 1) < 0) {
        throw ArithmeticException("Subtraction overflows an int: $value - 1")
      }
      return result
    }

    @JvmStatic
    public fun toIntExact(value: Long): Int {
      // The bounds are Int.MAX_VALUE and Int.MIN_VALUE written as longs, so any value outside the
      // int range throws instead of being truncated by toInt.
      if (value > 2147483647L || value < -2147483648L) {
        throw ArithmeticException("Calculation overflows an int: $value")
      }
      return value.toInt()
    }

    @JvmStatic
    public fun multiplyExact(a: Long, b: Long): Long {
      // The early returns for 1 and 0 skip the division check, which also keeps a zero b from ever
      // reaching the division below.
      if (b == 1L) return a
      if (a == 1L) return b
      if (a == 0L || b == 0L) return 0L
      val result = a * b
      // Dividing the product by b recovers a unless the product wrapped. Long.MIN_VALUE * -1 wraps
      // back to Long.MIN_VALUE, and Long.MIN_VALUE / -1 gives Long.MIN_VALUE again, so the
      // division alone would miss that case; it is tested explicitly.
      if (result / b != a || (a == Long.MIN_VALUE && b == -1L) || (b == Long.MIN_VALUE && a == -1L)) {
        throw ArithmeticException("Multiplication overflows a long: $a * $b")
      }
      return result
    }

    /** Throws with the formatted [template] when [expression] is false. */
    @JvmStatic
    public fun checkArgument(reference: Any?, template: String?, expression: Boolean) {
      // The reference is the single argument substituted into the template, and it is formatted
      // only when the check fails.
      if (!expression) {
        throw IllegalArgumentException(Strings.lenientFormat(template, reference))
      }
    }

    /** Appends `count` comma-separated placeholders to `sb`. */
    @JvmStatic
    public fun appendPlaceholders(count: Int, sb: StringBuilder) {
      // A count of 3 appends "?,?,?"; a count of zero or less appends nothing.
      for (i in 0..<count) {
        sb.append("?")
        if (i < count - 1) {
          sb.append(",")
        }
      }
    }

    /**
     * Copies the followed event's identity and display fields into a search result marked as
     * already followed, keeping the event's id as followedId so the result can be matched back to
     * its source.
     */
    @JvmStatic
    public fun toUpdateRecord(event: SportsFollowUi): SportsSearchResult =
      SportsSearchResult(
        provider = event.provider,
        providerType = event.providerType,
        providerId = event.providerId,
        sport = event.sport,
        displayName = event.displayName,
        alternateNames = event.alternateNames,
        badgeUrl = event.badgeUrl,
        countryName = event.countryName,
        leagueName = event.leagueName,
        alreadyFollowed = true,
        followedId = event.id,
      )

    /**
     * Returns the result of calling [get][Future.get] on [future][Future]. If the wait is
     * interrupted, it keeps waiting and restores the thread's interrupted status afterwards.
     */
    @JvmStatic
    @Throws(ExecutionException::class)
    public fun <T> awaitUninterruptibly(future: Future<T>): T {
      // The flag survives the retries, so the finally block restores the interrupt once, whether
      // get returns or throws ExecutionException.
      var interrupted = false
      try {
        while (true) {
          try {
            return future.get()
          } catch (e: InterruptedException) {
            interrupted = true
          }
        }
      } finally {
        if (interrupted) {
          Thread.currentThread().interrupt()
        }
      }
    }

    @JvmStatic
    public fun checkNotNull(reference: Any?, errorMessage: String?) {
      if (reference != null) {
        return
      }
      // A null errorMessage still concatenates, giving the text "null must not be null".
      ThrowHelpers.throwNullPointer(errorMessage + " must not be null")
    }

    @JvmStatic
    public fun multiplyExactByInt(int: Int, long: Long): Long {
      when (int) {
        0 -> return 0
        1 -> return long
        -1 -> {
          if (long == Long.MIN_VALUE) {
            throw ArithmeticException("Multiplication overflows a long: $long * $int")
          }
          return -long
        }
        else -> {
          val result = long * int
          if (result / int != long) {
            throw ArithmeticException("Multiplication overflows a long: $long * $int")
          }
          return result
        }
      }
    }

    @JvmStatic
    public fun resolveThemeAttribute(attrRes: Int, context: Context): TypedValue? {
      val tv = TypedValue()
      // Passing true resolves references, so an attribute that points to another resource yields
      // the final value rather than the reference.
      val resolved: Boolean = context.theme.resolveAttribute(attrRes, tv, true)

      return if (resolved) tv else null
    }

    @JvmStatic
    public fun resolveBoolean(context: Context, attrRes: Int, defaultValue: Boolean): Boolean {
      val tv = resolveThemeAttribute(attrRes, context)
      // Only a value typed as a boolean counts, and any nonzero data means true; a missing
      // attribute or one of another type falls back to defaultValue.
      return if (tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN) tv.data != 0 else defaultValue
    }

    @JvmStatic
    public fun resolveRequired(context: Context, attrRes: Int, componentName: String?): TypedValue? {
      val tv = resolveThemeAttribute(attrRes, context)
      if (tv != null) {
        return tv
      }
      // The message names the component and the attribute's full resource name, taken from
      // getResourceName.
      ThrowHelper.throwFormattedIllegalArgument(
        "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
        arrayOf<Any?>(componentName, context.resources.getResourceName(attrRes))
      )
      return null
    }

    /** Returns whether [view] is [layout] or lies inside it. */
    @JvmStatic
    public fun containsView(layout: LinearLayout?, view: View?): Boolean {
      // Climbs the parent chain by identity; the safe cast ends the walk at the first parent that
      // is not a View. A null view, or a null layout that is never matched, gives false.
      var current = view
      while (current != null) {
        if (current === layout) {
          return true
        }
        current = current.parent as? View
      }
      return false
    }

    @JvmStatic
    public fun optStringList(obj: JSONObject?, key: String?): ArrayList<String> {
      val out = ArrayList<String>()
      // A null object or a missing or non-array key gives an empty list, never null.
      val arr = obj?.optJSONArray(key) ?: return out
      for (i in 0..<arr.length()) {
        val raw = arr.optString(i, "")
        // Empty strings and repeats are dropped, and the first occurrence keeps its place, so
        // ["a", "", "a", "b"] becomes ["a", "b"].
        if (raw.isNotEmpty() && !out.contains(raw)) out.add(raw)
      }
      return out
    }

    @JvmStatic
    public fun mergeEntries(events: ArrayList<SportsFollowUi>): ArrayList<SportsFollowUi> {
      // The key joins provider, providerType and providerId; if two events share a key,
      // associateBy keeps the later one.
      val byKey = events.associateBy { event ->
        "${event.provider}:${event.providerType}:${event.providerId}"
      }
      // Each group returned by groupDuplicateEvents is matched back to its event by the same key.
      // Groups with no matching event are dropped, and a matched event is copied with the group's
      // alternate names, badge, country and league.
      return groupDuplicateEvents(events.map { toUpdateRecord(it) })
        .mapNotNullTo(ArrayList()) { group ->
          byKey["${group.provider}:${group.providerType}:${group.providerId}"]?.copy(
            alternateNames = group.alternateNames,
            badgeUrl = group.badgeUrl,
            countryName = group.countryName,
            leagueName = group.leagueName,
          )
        }
    }

    @JvmStatic
    public suspend fun <T> Task<T>.await(): T {
      // fast path
      if (this.isComplete) {
        // On a completed task, an exception is checked before cancellation, so a task that carries
        // an exception rethrows it rather than a CancellationException.
        val e = this.exception
        return if (e == null) {
          if (this.isCanceled) {
              throw CancellationException("Task $this was cancelled normally.")
          } else {
            this.result
          }
        } else {
          throw e
        }
      }

      // The direct executor runs the completion listener on whichever thread completes the task,
      // and the listener is given the continuation to resume.
      return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(MoreExecutors.directExecutor(), SyncImporter(cont) as OnCompleteListener<T>)
      }
    }

    /**
     * Binds [params] to the statement according to its runtime class. Nulls are bound as
     * null, byte arrays as blob, floats and doubles as doubles, longs, integers, shorts and
     * bytes as longs, booleans as long (1 or 0), and strings as strings. Any other type will
     * throw an [IllegalArgumentException].
     */
    @JvmStatic
    public fun SupportSQLiteProgram.bindArgs(params: Array<out Any?>?) {
      // A null array binds nothing. SQLite argument positions start at 1, so the first element, at
      // index 0, binds to position 1.
      params?.forEachIndexed { index, any ->
        val position = index + 1
        when (any) {
          null -> bindNull(position)
          is ByteArray -> bindBlob(position, any)
          is Float -> bindDouble(position, any.toDouble())
          is Double -> bindDouble(position, any)
          is Long -> bindLong(position, any)
          is Int -> bindLong(position, any.toLong())
          is Short -> bindLong(position, any.toLong())
          is Byte -> bindLong(position, any.toLong())
          is String -> bindString(position, any)
          is Boolean -> bindLong(position, if (any) 1L else 0L)
          else -> throw IllegalArgumentException(
            "Cannot bind $any at index $position " +
              "Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
          )
        }
      }
    }

    @JvmStatic
    public fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
      // The infix or binds tighter than the comparison, so a negative offset or byteCount makes
      // the ORed value negative. Comparing size - offset with byteCount avoids computing offset +
      // byteCount. With size 10, offset 4 and byteCount 7, only 6 bytes remain, so this throws.
      if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount)
      }
    }

    @JvmStatic
    public fun <T> unwrapComponent(clazz: Class<T>, holder: Any): T {
      if (holder is GeneratedComponent) {
        return clazz.cast(holder)
      }
      // Any holder that is neither a component nor a component manager ends the recursion with an
      // IllegalStateException.
      if (holder !is GeneratedComponentManager<*>) {
        throw IllegalStateException(
          "Given component holder ${holder.javaClass} does not implement ${GeneratedComponent::class.java} or ${GeneratedComponentManager::class.java}"
        )
      }
      // This recurses through nested providers until it reaches a GeneratedComponent. cast()
      // throws if that component is not a clazz.
      return unwrapComponent(clazz, holder.generatedComponent())
    }

    @JvmStatic
    public fun getErrorMessageRes(errorCode: String): Int {
      // Several codes share one message, and any code not listed here, including an empty one,
      // maps to the generic operation-failed string.
      return when (errorCode) {
        "invalid_grant",
        "expired_token",
        "reauthentication_required",
        "write_scope_required",
        "http_401" -> R.string.simkl_reconnect
        "premium_only" -> R.string.simkl_paid_lists
        "history_protected" -> R.string.simkl_history_protected
        "sync_cooldown" -> R.string.simkl_cooldown
        "ambiguous_media_identity", "missing_media_id", "anime_episode_mapping_required" ->
          R.string.simkl_identity_unresolved
        "unknown_playback_duration", "previous_playback_pending" -> R.string.simkl_unknown_terminal
        "feature_disabled", "configuration_required" -> R.string.simkl_unavailable
        "integration_conflict" -> R.string.simkl_conflict
        else -> R.string.simkl_operation_failed
      }
    }

    /** Narrows [int] to a byte; it must fit in an unsigned byte. */
    @JvmStatic
    public fun toByteExact(int: Long): Byte {
      // shr 8 equals zero only for values from 0 to 255, so 200 passes and becomes the signed byte
      // -56, while -1 or 256 fails.
      Preconditions.checkArgument(int shr 8 == 0L, "out of range: %s", int)
      return int.toByte()
    }

    @JvmStatic
    public fun compare(a: Long, b: Long): Int = if (a < b) -1 else if (a > b) 1 else 0

    @JvmStatic
    public fun compare(a: Double, b: Double): Int =
      if (a < b) -1 else if (a > b) 1 else if (a == b) 0 else if (!b.isNaN()) 1 else if (!a.isNaN()) -1 else 0

    @JvmStatic
    public fun equal(a: Any?, b: Any?): Boolean {
      // Two nulls are equal, a single null is never equal, and otherwise equality is decided by
      // a's equals.
      if (a == null) {
        return b == null
      }
      if (b == null) {
        return false
      }
      return a == b
    }

    @JvmStatic
    public fun floorDiv(numerator: Long, denominator: Long): Long =
      if (numerator >= 0) numerator / denominator else (numerator + 1) / denominator - 1

    @JvmStatic
    public fun floorMod(numerator: Int, modulus: Int): Int =
      (numerator % modulus + modulus) % modulus

    @JvmStatic
    public fun floorMod(modulus: Int, numerator: Long): Int {
      val divisor = modulus.toLong()
      return ((numerator % divisor + divisor) % divisor).toInt()
    }

    @JvmStatic
    public fun hexToBytes(hex: String): ByteArray? {
      // Each byte needs two hex digits, so an odd length is rejected before any output is
      // allocated.
      if (hex.length % 2 != 0) {
        ThrowHelper.throwIllegalArgument("Expected a string of even length")
        return null
      }
      val out = ByteArray(hex.length / 2)
      for (i in out.indices) {
        // Character.digit with radix 16 accepts upper and lower case and returns -1 for any other
        // character, so "0aFF" gives bytes 10 and -1.
        val hi = Character.digit(hex[i * 2], 16)
        val lo = Character.digit(hex[i * 2 + 1], 16)
        if (hi == -1 || lo == -1) {
          ThrowHelper.throwIllegalArgument("input is not hexadecimal")
          return null
        }
        out[i] = (hi * 16 + lo).toByte()
      }
      return out
    }

    @JvmStatic
    public fun bytesToHex(bytes: ByteArray): String {
      val hexCode = "0123456789abcdef"
      val result = StringBuilder(bytes.size * 2)

      for (octet in bytes) {
        // Masking with 0xff turns a negative byte into 0 to 255, so byte -1 becomes 255 and is
        // written as "ff", high digit first.
        val i = octet.toInt() and 0xff
        result.append(hexCode[i / 16])
        result.append(hexCode[i % 16])
      }

      return result.toString()
    }
  }
}
