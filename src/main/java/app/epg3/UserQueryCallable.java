/*
 * Runs one prepared Room query on the calling thread and maps its first row; kind picks the
 * mapping and the database. Kind 0 reads column 0 of the EpgRoomDao's primary database as a
 * Boolean. Other kinds build a UserEntity from the UserProgressDaoImpl's database, or return null.
 * The cursor is closed in finally in every path. The statement is released only when this object
 * is finalized.
 */
package app.epg3;

import android.database.Cursor;

import app.core.StringUtils;
import app.database.dao.UserProgressDaoImpl;
import androidx.room.util.CursorUtil;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.UserEntity;
import wave.epg.EpgRoomDao;

import java.util.concurrent.Callable;

public final class UserQueryCallable implements Callable {
   public final int kind;
   public final Object dao;
   public final androidx.room.RoomSQLiteQuery statement;

   public UserQueryCallable(Object dao, androidx.room.RoomSQLiteQuery statement, int kind) {
      this.kind = kind;
      this.dao = dao;
      this.statement = statement;
   }

   public final Object call() {
      switch (this.kind) {
         case 0: {
            // dao must be an EpgRoomDao whose primary is an AppDatabase_Impl, or the casts throw
            // ClassCastException.
            Cursor cursor = ((AppDatabase_Impl) ((EpgRoomDao) this.dao).primary).query(statement);

            Boolean result;
            try {
               if (cursor.moveToFirst()) {
                  Integer value;
                  // Column 0 is read by position, so the query must put its value first.
                  if (cursor.isNull(0)) {
                     value = null;
                  } else {
                     value = cursor.getInt(0);
                  }

                  // The three outcomes differ: a row holding SQL NULL gives null, 0 gives FALSE,
                  // and any other integer, such as 1 or -3, gives TRUE.
                  result = null;
                  if (value != null) {
                     if (value != 0) {
                        result = Boolean.TRUE;
                     } else {
                        result = Boolean.FALSE;
                     }
                  }
               } else {
                  // No row at all gives FALSE rather than null.
                  result = Boolean.FALSE;
               }
            } finally {
               // Closed even when a read throws, so a failed query does not leave the cursor open.
               cursor.close();
            }

            return result;
         }
         default: {
            Cursor cursor = ((AppDatabase_Impl) ((UserProgressDaoImpl) this.dao).database).query(statement);

            UserEntity user;
            // The labelled block lets the mapped row skip the null assignment below; every path
            // that reaches that assignment means no row was found.
            found: {
               try {
                  // Each index lookup throws if the query omits the column, before any row is
                  // read.
                  int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                  int clonePendingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clonePending");
                  int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                  int avatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
                  int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
                  int lastActiveAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_active_at");
                  if (cursor.moveToFirst()) {
                     UserEntity entity = new UserEntity();
                     entity.userId = cursor.getLong(userIdIndex);
                     // Any nonzero stored value maps to true.
                     entity.clonePending = cursor.getInt(clonePendingIndex) != 0;
                     entity.name = cursor.getString(nameIndex);
                     entity.avatar = cursor.getString(avatarIndex);
                     Long timestamp;
                     if (cursor.isNull(createdAtIndex)) {
                        timestamp = null;
                     } else {
                        timestamp = cursor.getLong(createdAtIndex);
                     }

                     // SQL NULL in created_at goes through as a null Long;
                     // StringUtils.fromTimestamp decides the result for it.
                     entity.createdAt = StringUtils.fromTimestamp(timestamp);
                     if (cursor.isNull(lastActiveAtIndex)) {
                        timestamp = null;
                     } else {
                        timestamp = cursor.getLong(lastActiveAtIndex);
                     }

                     entity.lastActiveAt = StringUtils.fromTimestamp(timestamp);
                     user = entity;
                     break found;
                  }
               } finally {
                  cursor.close();
               }

               // Reached only when the cursor had no first row; extra rows are ignored in both
               // kinds.
               user = null;
            }

            return user;
         }
      }
   }

   /**
    * Both kinds release the statement the same way, so the switch does not change behaviour.
    */
   public final void finalize() {
      switch (this.kind) {
         case 0:
            statement.release();
            break;
         default:
            statement.release();
      }

   }
}
