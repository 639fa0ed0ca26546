// Methods of ChannelBridge that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members); set apart as they are, out of the build.
package app.core

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.media.tv.TvContract
import android.net.Uri
import android.view.MenuItem
import android.view.View
import com.albevo.wave_iptv.SettingsActivity
import o.NavigationView
import data.ChannelGroup
import data.ChannelListProcessor
import model.Channel
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects
import kotlin.reflect.KClass

/**
 * Works on the rows of the Android TV provider through the content resolver, plus a few small
 * helpers. Each method casts delegate to the one type it needs, so an instance only works for the
 * methods that match what it was built with, and type is read only by onMenuItemSelected. The
 * update methods share one pattern: read the stored row, compare each key, and write only when a
 * value differs. insertChannel and updateChannel both rely on saveChannelLogo for the logo step.
 */
class ChannelBridgeUnbuiltKinds(val delegate: Any, val type: Int) {

    companion object {
        /**
         * Keeps channels with an id above 0 and a non-blank stream URL before processing, so an id
         * of 0 or an empty URL drops the channel.
         */
        @JvmStatic
        fun filterValidChannels(context: Context, group: ChannelGroup): List<*> =
            (group.channels as Iterable<*>).filter { (it as Channel).id > 0 && !it.streamUrl.isNullOrBlank() }.let { list -> ChannelListProcessor.process(context, list) }
    }

    /**
     * The view is hidden only while it is attached, but the delegate's a(0) call runs either way.
     */
    fun hideView(view: View) {
        if (view.parent != null) view.visibility = View.GONE
        (delegate as n8.e_2).a(0)
    }

    fun getAllChannels(): ArrayList<f3.e_2> {
        val channels = ArrayList<f3.e_2>()
        // A null cursor leaves the list empty.
        val cursor = (delegate as Context).contentResolver.query(f3.h_2.a, f3.d_2.a, null, null, null)
        cursor?.use {
            // Rows that f3.e_2.a maps to null are skipped, so the list can be shorter than the
            // cursor.
            if (it.moveToFirst()) do { f3.e_2.a(cursor)?.let { ch -> channels.add(ch) } } while (it.moveToNext())
        }
        return channels
    }

    /**
     * Prefers the first valid channel whose key equals the map's entry for this group, falls back
     * to the first valid channel, and gives null when none is valid.
     */
    fun findChannel(context: Context, group: ChannelGroup): Channel? {
        val valid = filterValidChannels(context, group)
        return (valid.firstOrNull { Objects.equals(com.bumptech.glide.e_2.E(it as Channel), (delegate as LinkedHashMap<*, *>)[com.bumptech.glide.e_2.C(group)]) } ?: valid.firstOrNull()) as Channel?
    }

    fun saveChannelLogo(id: Long, channel: f3.e_2): Boolean {
        if (!channel.c) return false
        val ctx = delegate as Context
        // The stored logo is read at most once, because d is set after the attempt even when
        // decoding failed.
        if (!channel.d && channel.b == null) {
            try { channel.b = ctx.contentResolver.openInputStream(TvContract.buildChannelLogoUri(channel.b()))?.use { BitmapFactory.decodeStream(it) } }
            catch (_: FileNotFoundException) { channel.b() } catch (_: SQLiteException) { channel.b() }
            channel.d = true
        }
        val bmp = channel.b ?: return false
        val uri = TvContract.buildChannelLogoUri(id)
        var result = false
        try {
            // A null stream makes s!! throw, and the catch below turns that into false; the logo
            // is always written as PNG at quality 100.
            ctx.contentResolver.openOutputStream(uri).use { s -> result = bmp.compress(Bitmap.CompressFormat.PNG, 100, s!!); s.flush() }
        } catch (_: SQLiteException) { } catch (_: IOException) { } catch (_: NullPointerException) { }
        return result
    }

    @Throws(IOException::class)
    fun insertChannel(channel: f3.e_2): Long {
        val ctx = delegate as Context
        return try {
            var uri: Uri? = null
            uri = ctx.contentResolver.insert(f3.h_2.a, ContentValues(channel.a))
            // Uri.EMPTY counts as a failed insert, the same as null.
            if (uri?.takeIf { it != Uri.EMPTY } == null) throw NullPointerException("Channel insertion failed")
            val id = ContentUris.parseId(uri!!)
            if (!saveChannelLogo(id, channel)) {
                ctx.contentResolver.delete(TvContract.buildChannelUri(id), null, null)
                throw IOException("Failed to add logo, so channel (ID=$id) was not created")
            }
            id
        } catch (_: SecurityException) { -1L }
    }

    fun updateChannel(channelId: Long, channel: f3.e_2) {
        val values = channel.a
        val uri = TvContract.buildChannelUri(channelId)
        var dbChannel: f3.e_2? = null
        val ctx = delegate as Context
        val cursor = ctx.contentResolver.query(uri, f3.d_2.a, null, null, null)
        cursor?.use { if (it.moveToFirst()) dbChannel = f3.e_2.a(cursor) }
        // Deep equality also compares array values by content. For example, new title "A" against
        // stored "B" triggers the update, and all-equal values skip the write. A missing row is
        // never updated.
        if (dbChannel?.let { ch -> values.keySet().any { k -> !Objects.deepEquals(values.get(k), ch.a.get(k)) } } == true) {
            ctx.contentResolver.update(TvContract.buildChannelUri(channelId), ContentValues(values), null, null)
        }
        // The logo is written only when c is set, and a failed write is reported with the channel
        // id in the message.
        if (channel.c && !saveChannelLogo(channelId, channel)) com.google.protobuf.ThrowHelper.throwIomError(androidx.media3.exoplayer.analytics.ConcatAndHash.wrap(channelId, "Fail to update channel (ID=", ") logo."))
    }

    /**
     * Same compare-then-update pattern as updateChannel, but for the row at f3.i_2.a, and without
     * the logo step.
     */
    fun updateEntry(programId: Long, program: f3.g_2) {
        val values = program.a
        val uri = ContentUris.withAppendedId(f3.i_2.a, programId)
        var dbProgram: f3.c_2? = null
        val ctx = delegate as Context
        val cursor = ctx.contentResolver.query(uri, null, null, null, null)
        cursor?.use { if (it.moveToFirst()) dbProgram = f3.g_2.b(cursor) }
        if (dbProgram?.let { p -> values.keySet().any { k -> !Objects.deepEquals(values.get(k), p.a.get(k)) } } == true) {
            ctx.contentResolver.update(ContentUris.withAppendedId(f3.i_2.a, programId), program.c(), null, null)
        }
    }

    /**
     * Same pattern for the row at f3.k.a with the given id.
     */
    fun updateRecord(watchedProgram: f3.m_2, id: Long) {
        val values = watchedProgram.a
        val uri = ContentUris.withAppendedId(f3.k.a, id)
        var dbProgram: f3.c_2? = null
        val ctx = delegate as Context
        val cursor = ctx.contentResolver.query(uri, null, null, null, null)
        cursor?.use { if (it.moveToFirst()) dbProgram = f3.m_2.b(cursor) }
        if (dbProgram?.let { p -> values.keySet().any { k -> !Objects.deepEquals(values.get(k), p.a.get(k)) } } == true) {
            ctx.contentResolver.update(ContentUris.withAppendedId(f3.k.a, id), watchedProgram.c(), null, null)
        }
    }

    fun applyTypeface(tf: Typeface) {
        val v = (delegate as b8.e_2)
        // h(false) runs only when j accepts the typeface.
        if (v.j(tf)) v.h(false)
    }

    fun writeEncoded(encoder: si.c_2) {
        // Any failure while encoding or writing goes to the helper with its message and cause.
        try { (delegate as ByteArrayOutputStream).write(encoder.getEncoded()) } catch (e: Exception) { androidx.recyclerview.widget.ThrowHelpers.throwRuntime(e.message, e) }
    }

    /**
     * Registers through reflection, using a Consumer proxy loaded from delegate's class loader.
     * The returned object holds the remove method, the tracker and that same proxy, since removal
     * needs the exact proxy instance that was added.
     */
    fun addWindowLayoutListener(windowInfoTracker: Any, aClass: KClass<*>, activity: Activity, consumer: p3.b_2): m3.d_2 {
        val args = arrayOfNulls<Any>(2)
        args[0] = activity
        val handler = m3.c_2(aClass, consumer)
        val parameterTypes = arrayOfNulls<Class<*>>(2)
        parameterTypes[0] = Activity::class.java
        val proxyInterfaces = arrayOfNulls<Class<*>>(1)
        val loader = delegate as ClassLoader
        proxyInterfaces[0] = loader.loadClass("java.util.function.Consumer")
        val proxy = Proxy.newProxyInstance(loader, proxyInterfaces, handler)
        val trackerClass = windowInfoTracker.javaClass
        parameterTypes[1] = loader.loadClass("java.util.function.Consumer")
        args[1] = proxy
        trackerClass.getMethod("addWindowLayoutInfoListener", *parameterTypes).invoke(windowInfoTracker, *args)
        val consumerClass = loader.loadClass("java.util.function.Consumer")
        val removeMethod = windowInfoTracker.javaClass.getMethod("removeWindowLayoutInfoListener", consumerClass)
        return m3.d_2(removeMethod, windowInfoTracker, proxy)
    }

    /**
     * Only type 8 handles clicks. A locked navigation answers false, and otherwise the drawer's
     * a() runs before handleNavigationItem decides the result. Any other type, or a null listener,
     * gives false.
     */
    fun onMenuItemSelected(menu: androidx.appcompat.view.menu.MenuBuilder, item: MenuItem): Boolean {
        when (type) {
            8 -> {
                val listener = (delegate as NavigationView).u
                var handled = false
                if (listener != null) {
                    val activity = listener as SettingsActivity
                    val selected: Boolean
                    if (activity.isNavigationLocked()) {
                        selected = false
                    } else {
                        activity.navigationDrawer.a()
                        selected = activity.handleNavigationItem(item, false)
                    }
                    if (selected) handled = true
                }
                return handled
            }
            else -> return false
        }
    }
}
