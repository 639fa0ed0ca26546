package app.image.glide;

import a5.c_2;

import com.bumptech.glide.j_2;
import com.bumptech.glide.load.data.d_2;
import com.bumptech.glide.load.data.e_2;

import g5.i_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import tf.b0_2;
import tf.f_2;
import tf.h0_2;
import tf.k0_2;

import net.jalvovia.h_2;

/**
 * Every field below is read and written under lock. Cancelling calls and closing streams happens
 * outside it. callbackTaken makes the callback fire at most once.
 */
public final class OkHttpImageFetcher implements e_2, f_2 {
    public final Object lock = new Object();
    public final b0_2 client;
    public final i_2 url;
    public final Executor executor;
    public boolean cancelled;
    public boolean closed;
    public boolean callbackTaken;
    public h_2 call;
    public d_2 callback;
    public ResponseBodyStream stream;

    public OkHttpImageFetcher(b0_2 client, i_2 url, Executor executor) {
        this.client = client;
        this.url = url;
        this.executor = executor;
    }

    /**
     * Can race with e() and onResponse(). Setting the flag first means a call registered later
     * still sees the cancellation.
     */
    @Override
    public void cancel() {
        h_2 currentCall;
        ResponseBodyStream currentStream;
        synchronized (lock) {
            cancelled = true;
            currentCall = call;
            currentStream = stream;
        }
        if (currentCall != null) {
            currentCall.cancel();
        }
        if (currentStream != null) {
            currentStream.close();
        }
    }

    @Override
    public Class b() {
        return InputStream.class;
    }

    @Override
    public int d() {
        return 2;
    }

    /**
     * Dropping the callback means nothing is delivered after close. The stream, if present, is
     * closed in preference to cancelling the call.
     */
    @Override
    public void a() {
        ResponseBodyStream currentStream;
        h_2 currentCall;
        synchronized (lock) {
            closed = true;
            callback = null;
            currentCall = call;
            currentStream = stream;
        }
        if (currentStream != null) {
            currentStream.close();
        } else if (currentCall != null) {
            currentCall.cancel();
        }
    }

    @Override
    public void e(j_2 priority, d_2 callback) {
        a7.d_2 requestBuilder = new a7.d_2(11);
        requestBuilder.d0(url.d());
        for (Map.Entry header : (Set<Map.Entry>) url.b.a().entrySet()) {
            requestBuilder.S((String) header.getKey(), (String) header.getValue());
        }
        h_2 requestCall = new h_2(client, requestBuilder.T());
        boolean notifyCancelled;
        // The call is stored before the flags are checked. A cancel that runs earlier sets a flag
        // seen here, and one that runs later finds the call.
        synchronized (lock) {
            this.callback = callback;
            call = requestCall;
            notifyCancelled = cancelled || closed;
        }
        if (notifyCancelled) {
            requestCall.cancel();
            notifyFailure(new IOException("Image request cancelled"));
            return;
        }
        requestCall.d(this);
    }

    /**
     * Ignored if the callback was already taken or the fetcher was closed.
     */
    @Override
    public void onFailure(tf.e_2 failedCall, IOException error) {
        notifyFailure(error);
    }

    @Override
    public void onResponse(tf.e_2 responseCall, h0_2 response) {
        k0_2 responseBody = response.n;
        // On a non-success response the body is closed before reporting, so it is not leaked.
        if (!response.a() || responseBody == null) {
            if (responseBody != null) {
                responseBody.close();
            }
            IOException error = response.a()
                    ? new IOException("Missing image response body")
                    : new c_2("Image HTTP request failed", response.d, null);
            notifyFailure(error);
            return;
        }
        ResponseBodyStream bodyStream = new ResponseBodyStream(responseBody, executor);
        d_2 dataCallback = null;
        boolean notifyCancelled;
        synchronized (lock) {
            // A callback already taken counts as cancelled, so the body is closed instead of
            // delivered twice.
            notifyCancelled = cancelled || closed || callbackTaken;
            // The callback is taken even when cancelled, as long as the fetcher is not closed, so
            // that it receives the cancellation error below.
            if (!closed && !callbackTaken) {
                callbackTaken = true;
                dataCallback = callback;
                callback = null;
            }
            // The stream is published only when it will be delivered, so cancel() and a() close
            // it.
            if (!notifyCancelled) {
                stream = bodyStream;
            }
        }
        // The stream stays open for the callback; it is closed here only if delivery fails
        if (!notifyCancelled && dataCallback != null) {
            try {
                dataCallback.f(bodyStream);
                return;
            } catch (Throwable error) {
                bodyStream.close();
                // The error is rethrown after closing.
                throw error;
            }
        }
        bodyStream.close();
        if (dataCallback != null) {
            dataCallback.c(new IOException("Image request cancelled"));
        }
    }

    /**
     * Does nothing once closed or after the callback has been taken.
     */
    public void notifyFailure(IOException error) {
        d_2 dataCallback = null;
        synchronized (lock) {
            if (!closed && !callbackTaken) {
                callbackTaken = true;
                dataCallback = callback;
                callback = null;
            }
        }
        if (dataCallback != null) {
            dataCallback.c(error);
        }
    }
}
