// Stand-in for androidx.tvprovider (not served by Maven Central): the column values shared by preview and watch-next programs.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.Objects;

public abstract class BasePreviewProgram {
    private static final String[] LONG_COLUMNS = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS,
    };
    private static final String[] INT_COLUMNS = {
            TvContract.PreviewPrograms.COLUMN_TYPE,
            TvContract.PreviewPrograms.COLUMN_WEIGHT,
            TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS,
            TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
            TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
            TvContract.PreviewPrograms.COLUMN_BROWSABLE,
    };
    private static final String[] STRING_COLUMNS = {
            TvContract.PreviewPrograms.COLUMN_PACKAGE_NAME,
            TvContract.PreviewPrograms.COLUMN_TITLE,
            TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION,
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            TvContract.PreviewPrograms.COLUMN_INTENT_URI,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
    };

    final ContentValues values;

    BasePreviewProgram(ContentValues values) {
        this.values = values;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
    }

    /** A copy, so a caller may drop columns without changing this program. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /** True when a value set on this program differs from the same column of the other one. */
    boolean hasAnyUpdatedValues(BasePreviewProgram other) {
        for (String key : values.keySet()) {
            if (!Objects.deepEquals(values.get(key), other.values.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** Reads the known columns present in the cursor's current row, with the types the builders write. */
    static ContentValues readRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Only the columns in these three lists are read back, each with the type of its list,
        // whereas the androidx.tvprovider program classes' fromCursor reads every program column
        // they define; any other column in the row is left out here.
        for (String column : LONG_COLUMNS) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                if (cursor.isNull(index)) {
                    values.putNull(column);
                } else {
                    values.put(column, cursor.getLong(index));
                }
            }
        }
        for (String column : INT_COLUMNS) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                if (cursor.isNull(index)) {
                    values.putNull(column);
                } else {
                    values.put(column, cursor.getInt(index));
                }
            }
        }
        for (String column : STRING_COLUMNS) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                values.put(column, cursor.isNull(index) ? null : cursor.getString(index));
            }
        }
        return values;
    }

    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues values = new ContentValues();

        Builder() {}

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return self();
        }

        public T setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return self();
        }

        /** The short description column. */
        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return self();
        }

        public T setPosterArtUri(Uri posterArtUri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return self();
        }

        public T setIntentUri(Uri intentUri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intentUri == null ? null : intentUri.toString());
            return self();
        }

        public T setInternalProviderId(String internalProviderId) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return self();
        }

        public T setDurationMillis(int durationMillis) {
            values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return self();
        }

        public T setLastPlaybackPositionMillis(int lastPlaybackPositionMillis) {
            values.put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, lastPlaybackPositionMillis);
            return self();
        }
    }
}
