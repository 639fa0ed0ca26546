/*
 * Deferred work on a MediaStore or content URI, chosen by kind: kind 0 returns the row's size in
 * bytes, and any other kind finishes the entry and returns Unit.
 */
package app.recording;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContentUriTask implements Function0 {
    private final int kind;
    private final Context context;
    private final Uri uri;

    public ContentUriTask(Context context, Uri uri, int id) {
        this.kind = id;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Yields 0 whenever the size cannot be read.
                return RecordingDestinations.getFileSize(this.context, this.uri);
            default:
                // The is_pending column exists only from API 29, so on older releases this kind
                // does nothing.
                if (Build.VERSION.SDK_INT >= 29) {
                    // Clears the pending flag so the finished recording becomes visible
                    try {
                        ContentValues values = new ContentValues();
                        values.put("is_pending", Integer.valueOf(0));
                        this.context.getContentResolver().update(this.uri, values, null, null);
                    } catch (Throwable e) {
                        // An update failure is swallowed, so finishing never throws.
                        ResultKt.createFailure(e);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
