package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One Migration class for the schema steps 15 to 26 of AppDatabase; step, not the version pair,
 * chooses the body. The statements of these ten steps are not in the recovered sources, so
 * migrate stops with an error naming the step instead of running made-up SQL: opening a database
 * of version 15 to 25 then fails as it would with no migration registered for the step.
 */
class IndexedMigration(startVersion: Int, endVersion: Int, @JvmField val step: Int) :
    Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        throw IllegalStateException(
            "No recovered SQL for schema step $step ($startVersion -> $endVersion)"
        )
    }
}
