package database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject
import playlists.PlaylistStorage

/**
 * The store that e_2.d() hands its DatabaseSource: one row per change kept for a profile
 * (owner_id), keyed as PlaylistStorage.entryKey names it; loadPlaylist gives a profile's rows back.
 */
class PlaylistDatabase private constructor(@JvmField val context: Context) :
    SQLiteOpenHelper(context, "playlist_store.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE content_state (owner_id INTEGER NOT NULL, content_key TEXT NOT NULL, " +
                "playlist_id INTEGER NOT NULL, watched INTEGER NOT NULL, reset INTEGER NOT NULL, " +
                "file_backup INTEGER NOT NULL, updated_at INTEGER NOT NULL, PRIMARY KEY (owner_id, content_key))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS content_state")
        onCreate(db)
    }

    fun hasPlaylist(id: Long): Boolean =
        DatabaseUtils.queryNumEntries(readableDatabase, "content_state", "owner_id = ?", arrayOf(id.toString())) > 0L

    /** The profile's store as {"id": id, "entries": {key: change}}; empty entries when nothing was kept yet. */
    @Throws(DatabaseException::class)
    fun loadPlaylist(id: Long): JSONObject {
        val playlist = JSONObject().put("id", id).put("entries", JSONObject())
        try {
            readableDatabase.query(
                "content_state", arrayOf("content_key", "playlist_id", "watched", "reset", "file_backup", "updated_at"),
                "owner_id = ?", arrayOf(id.toString()), null, null, null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    PlaylistStorage.putEntry(
                        playlist, cursor.getString(0), JSONObject()
                            .put("playlist", cursor.getLong(1))
                            .put("watched", cursor.getInt(2) != 0)
                            .put("reset", cursor.getInt(3) != 0)
                            .put("fileBackup", cursor.getInt(4) != 0)
                            .put("at", cursor.getLong(5))
                    )
                }
            }
        } catch (e: SQLiteException) {
            throw DatabaseException(e)
        }
        return playlist
    }

    /** Keeps [entry] (as built by DatabaseSource) under [key] for profile [id], replacing the earlier one. */
    fun save(id: Long, key: String, entry: JSONObject) {
        val values = ContentValues()
        values.put("owner_id", id)
        values.put("content_key", key)
        values.put("playlist_id", entry.getLong("playlist"))
        values.put("watched", entry.getBoolean("watched"))
        values.put("reset", entry.getBoolean("reset"))
        values.put("file_backup", entry.getBoolean("fileBackup"))
        values.put("updated_at", entry.getLong("at"))
        writableDatabase.insertWithOnConflict("content_state", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        @Volatile
        private var instance: PlaylistDatabase? = null

        /** One per application context, so a new application (as each test starts) opens its own. */
        @JvmStatic
        fun getInstance(context: Context): PlaylistDatabase {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app }?.let { return it }
            synchronized(this) {
                return instance?.takeIf { it.context === app } ?: PlaylistDatabase(app).also { instance = it }
            }
        }
    }
}
