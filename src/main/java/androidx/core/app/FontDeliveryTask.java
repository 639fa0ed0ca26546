package androidx.core.app;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.color.PinnedListStore;

/**
 * A posted task whose kind picks the work: 19 (TypefaceCompat, SyncDaoImpl) delivers a fetched
 * typeface to the font callback that the PinnedListStore holds as its target, on the thread of
 * the executor that runs this task.
 */
public final class FontDeliveryTask implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public FontDeliveryTask(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 19: {
                // The holder stands for the request's callback adapter: no callback, nothing to tell.
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) ((PinnedListStore) a).target;
                if (callback != null) {
                    callback.onFontRetrieved((Typeface) b);
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown task kind " + kind);
        }
    }
}
