package app.storage

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Passed to SQLiteDatabase as a cursor factory. It reports each query to the listener, then builds
 * the standard SQLiteCursor.
 */
class CursorFactory(val callback: SupportSQLiteQuery) : Function4<SQLiteDatabase, SQLiteCursorDriver, String, SQLiteQuery, SQLiteCursor> {
	override fun invoke(db: SQLiteDatabase, maybeDriver: SQLiteCursorDriver, table: String, query: SQLiteQuery): SQLiteCursor {
		// The listener is told before the cursor exists, so it sees the query even if reading rows
		// later fails.
		callback.onQuery(DownloadResult(query))
		return SQLiteCursor(maybeDriver, table, query)
	}
}
