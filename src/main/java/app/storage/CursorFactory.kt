package app.storage

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Passed to SQLiteDatabase as a cursor factory. It binds the query's arguments to the compiled
 * SQLiteQuery, then builds the standard SQLiteCursor.
 */
class CursorFactory(val callback: SupportSQLiteQuery) : Function4<SQLiteDatabase, SQLiteCursorDriver, String, SQLiteQuery, SQLiteCursor> {
	override fun invoke(db: SQLiteDatabase, maybeDriver: SQLiteCursorDriver, table: String, query: SQLiteQuery): SQLiteCursor {
		// The arguments are bound before the cursor exists, so the cursor runs the bound query.
		callback.bindTo(DownloadResult(query))
		return SQLiteCursor(maybeDriver, table, query)
	}
}
