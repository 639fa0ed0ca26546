/*
 * Runs on the background executor: it renders the report URI into a bitmap through
 * PlayerDiagnostics.createQrCode, trying the fallback URI when that returns null and the two
 * differ. It then posts a DeferredTask2 carrying the result, the running flag and the views to the
 * handler, so the views are not touched from the executor thread.
 */
package app.diagnostics;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.epg3.DeferredTask2;

/**
 * Builds the thumbnail bitmap for the report URI (falling back to the second URI)
 * on the background executor and posts it back through the handler.
 */
public final class ThumbnailLoadTask implements Runnable {

    public final DiagnosticsReportTask diagnostics;
    public final String url;
    public final String fallbackUrl;
    public final Handler handler;
    public final boolean[] running;
    public final View loadingView;
    public final TextView logo;
    public final ImageView thumbnail;
    public final FragmentActivity uiActivity;

    public ThumbnailLoadTask(
            DiagnosticsReportTask diagnostics,
            String url,
            String fallbackUrl,
            Handler handler,
            boolean[] running,
            View loadingView,
            TextView logo,
            ImageView thumbnail,
            FragmentActivity uiActivity) {
        this.diagnostics = diagnostics;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.handler = handler;
        this.running = running;
        this.loadingView = loadingView;
        this.logo = logo;
        this.thumbnail = thumbnail;
        this.uiActivity = uiActivity;
    }

    @Override
    public void run() {
        PlayerDiagnostics o = diagnostics.owner;
        Bitmap bitmap = PlayerDiagnostics.createQrCode(o, url);
        // TextUtils.equals treats two nulls as equal, so an identical second attempt is skipped.
        if (bitmap == null && !TextUtils.equals(url, fallbackUrl)) {
            bitmap = PlayerDiagnostics.createQrCode(o, fallbackUrl);
        }
        // A null bitmap is posted as well, so the handler side receives a result either way.
        handler.post(new DeferredTask2(running, bitmap, loadingView, logo, thumbnail,
                uiActivity, 5));
    }
}
