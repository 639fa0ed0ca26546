package androidx.leanback.widget;

import androidx.core.content.res.ResourcesCompat;

import app.color.PinnedListStore;

/**
 * A posted task whose kind picks the work:
 * 6 (TypefaceCompat, SyncDaoImpl) reports a failed font fetch, with its reason code, to the font
 * callback that the PinnedListStore holds as its target, on the thread of the executor that runs
 * this task.
 */
public final class FontRetrievalFailedTask implements Runnable {
    public final Object a;
    public final int b;
    public final int kind;

    public FontRetrievalFailedTask(Object a, int b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                // The holder stands for the request's callback adapter: no callback, nothing to tell.
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) ((PinnedListStore) a).target;
                if (callback != null) {
                    callback.onFontRetrievalFailed(b);
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown task kind " + kind);
        }
    }
}
