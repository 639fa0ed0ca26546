// Stand-in for androidx.tvprovider (not served by Maven Central): a preview channel held as its TvContract.Channels column values.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Objects;

public class PreviewChannel {
    /** The columns read back by fromCursor. */
    static final String[] PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_PACKAGE_NAME,
            TvContract.Channels.COLUMN_TYPE,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_DESCRIPTION,
            TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
            TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.Channels.COLUMN_BROWSABLE,
    };

    final ContentValues values;
    /** The logo given to the builder; written to the channel's logo by PreviewChannelHelper. */
    final Bitmap logo;
    final boolean logoChanged;

    PreviewChannel(ContentValues values, Bitmap logo) {
        this.values = values;
        this.logo = logo;
        this.logoChanged = logo != null;
    }

    /** Reads the PROJECTION columns present in the cursor's current row. */
    public static PreviewChannel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : PROJECTION) {
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                continue;
            }
            if (cursor.isNull(index)) {
                values.putNull(column);
            } else if (TvContract.Channels._ID.equals(column)) {
                values.put(column, cursor.getLong(index));
            } else if (TvContract.Channels.COLUMN_BROWSABLE.equals(column)) {
                values.put(column, cursor.getInt(index));
            } else {
                values.put(column, cursor.getString(index));
            }
        }
        return new PreviewChannel(values, null);
    }

    /** The row id, or -1 for a channel that was not read from the provider. */
    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1L : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /** True when a value set on this channel differs from the same column of the other one. */
    boolean hasAnyUpdatedValues(PreviewChannel other) {
        for (String key : values.keySet()) {
            if (!Objects.deepEquals(values.get(key), other.values.get(key))) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();
        private Bitmap logo;

        public Builder() {}

        public Builder setDisplayName(CharSequence displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName == null ? null : displayName.toString());
            return this;
        }

        /** A null description leaves the column out. */
        public Builder setDescription(CharSequence description) {
            if (description == null) {
                values.remove(TvContract.Channels.COLUMN_DESCRIPTION);
            } else {
                values.put(TvContract.Channels.COLUMN_DESCRIPTION, description.toString());
            }
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /** A preview channel needs a display name and an app link; without either this throws. */
        public PreviewChannel build() {
            values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
            if (TextUtils.isEmpty(values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))) {
                throw new IllegalStateException("Need channel name. Use method setDisplayName(String) to set it.");
            }
            if (TextUtils.isEmpty(values.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI))) {
                throw new IllegalStateException("Need app link intent uri for channel. Use method setAppLinkIntent or setAppLinkIntentUri to set it.");
            }
            return new PreviewChannel(new ContentValues(values), logo);
        }
    }
}
