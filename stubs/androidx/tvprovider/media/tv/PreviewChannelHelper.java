// Stand-in for androidx.tvprovider (not served by Maven Central): publishes and updates the app's preview channels and programs through the ContentResolver.
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    /** Every channel row the provider shows this app; a null cursor gives an empty list. */
    public List<PreviewChannel> getAllChannels() {
        ArrayList<PreviewChannel> channels = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver()
                .query(TvContract.Channels.CONTENT_URI, PreviewChannel.PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PreviewChannel channel = PreviewChannel.fromCursor(cursor);
                    if (channel != null) {
                        channels.add(channel);
                    }
                } while (cursor.moveToNext());
            }
        }
        return channels;
    }

    /**
     * Inserts the channel and writes its logo; returns the new row id, or -1 when the provider refuses the
     * insert. A channel whose logo can't be written is deleted again and an IOException is thrown.
     */
    public long publishChannel(PreviewChannel channel) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());
            if (uri == null || uri.equals(Uri.EMPTY)) {
                throw new NullPointerException("Channel insertion failed");
            }
            long channelId = ContentUris.parseId(uri);
            if (!writeLogo(channelId, channel)) {
                resolver.delete(TvContract.buildChannelUri(channelId), null, null);
                throw new IOException("Failed to add logo, so channel (ID=" + channelId + ") was not created");
            }
            return channelId;
        } catch (SecurityException e) {
            return -1L;
        }
    }

    /**
     * Writes the channel's values only when the row exists and one of them differs from the stored one; the
     * logo is written whenever the channel has one, and an IOException is thrown when that fails.
     */
    public void updatePreviewChannel(long channelId, PreviewChannel update) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = TvContract.buildChannelUri(channelId);
        PreviewChannel stored = null;
        try (Cursor cursor = resolver.query(uri, PreviewChannel.PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                stored = PreviewChannel.fromCursor(cursor);
            }
        }
        if (stored != null && update.hasAnyUpdatedValues(stored)) {
            resolver.update(uri, update.toContentValues(), null, null);
        }
        if (update.logoChanged && !writeLogo(channelId, update)) {
            throw new IOException("Fail to update channel (ID=" + channelId + ") logo.");
        }
    }

    /** Same rule as updatePreviewChannel: a program that is missing or unchanged is not written. */
    public void updatePreviewProgram(long programId, PreviewProgram update) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(TvContractCompat.PreviewPrograms.CONTENT_URI, programId);
        PreviewProgram stored = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                stored = PreviewProgram.fromCursor(cursor);
            }
        }
        if (stored != null && update.hasAnyUpdatedValues(stored)) {
            resolver.update(uri, update.toContentValues(), null, null);
        }
    }

    /** Same rule as updatePreviewProgram, for a watch-next row. */
    public void updateWatchNextProgram(WatchNextProgram update, long programId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, programId);
        WatchNextProgram stored = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                stored = WatchNextProgram.fromCursor(cursor);
            }
        }
        if (stored != null && update.hasAnyUpdatedValues(stored)) {
            resolver.update(uri, update.toContentValues(), null, null);
        }
    }

    /** Writes the channel's logo as PNG; false when it has none or the write fails. */
    private boolean writeLogo(long channelId, PreviewChannel channel) {
        if (!channel.logoChanged) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            boolean written = channel.logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return written;
        } catch (SQLiteException | IOException | NullPointerException e) {
            return false;
        }
    }
}
