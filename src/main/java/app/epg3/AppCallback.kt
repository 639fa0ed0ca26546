/*
 * Forwards a one-argument function call to one of three MyApplication session handlers, picked by
 * kind, passing along the application, the ref and the cast value.
 */
package app.epg3

import com.albevo.wave_iptv.MyApplication
import kotlin.jvm.internal.Ref

class AppCallback(
    val application: MyApplication,
    val ref: Ref.ObjectRef<*>,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // Kind 0 or 1 casts the value to Long?, and any other kind casts it to Boolean?; null
        // passes either cast, and a value of the wrong type throws ClassCastException.
        val result: Any? = when (kind) {
            0 -> MyApplication.onSessionUserChanged(application, ref, value as Long?)
            1 -> MyApplication.onSessionPlaylistChanged(application, ref, value as Long?)
            else -> MyApplication.onSessionEntitlementChanged(application, ref, value as Boolean?)
        }
        return result
    }
}
