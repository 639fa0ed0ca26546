/*
 * Adapts an OkHttp asynchronous call to Glide's DataFetcher so Glide receives an image's bytes as
 * a stream. loadData builds the request from the GlideUrl and its headers and enqueues it; OkHttp
 * then reports through onResponse or onFailure on its own thread. cancel and cleanup can arrive
 * from Glide at any point, so every field they share with those callbacks is read and written
 * under lock, while call cancels, stream closes and callbacks run outside it. callbackTaken
 * ensures Glide hears at most one result.
 */
package app.image.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpImageFetcher implements DataFetcher<InputStream>, Callback {
    public final Object lock = new Object();
    public final OkHttpClient client;
    public final GlideUrl url;
    public final Executor executor;
    public boolean cancelled;
    public boolean closed;
    /**
     * Set once the single result has been claimed; together with clearing callback it stops a
     * second response path or a late failure from reporting again.
     */
    public boolean callbackTaken;
    public Call call;
    public DataFetcher.DataCallback callback;
    public ResponseBodyStream stream;

    public OkHttpImageFetcher(OkHttpClient client, GlideUrl url, Executor executor) {
        this.client = client;
        this.url = url;
        this.executor = executor;
    }

    /**
     * Can race with loadData() and onResponse(). Setting the flag first means a call registered later
     * still sees the cancellation.
     */
    @Override
    public void cancel() {
        Call currentCall;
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
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void cleanup() {
        ResponseBodyStream currentStream;
        Call currentCall;
        synchronized (lock) {
            // With closed set, notifyFailure and onResponse deliver nothing, so Glide gets no
            // callback after cleanup.
            closed = true;
            callback = null;
            currentCall = call;
            currentStream = stream;
        }
        // If a stream was delivered, closing it releases the body; otherwise the request may still
        // be in flight and is cancelled instead.
        if (currentStream != null) {
            currentStream.close();
        } else if (currentCall != null) {
            currentCall.cancel();
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url.toStringUrl());
        for (Map.Entry header : (Set<Map.Entry>) (Set) url.getHeaders().entrySet()) {
            requestBuilder.addHeader((String) header.getKey(), (String) header.getValue());
        }
        Call requestCall = client.newCall(requestBuilder.build());
        boolean notifyCancelled;
        synchronized (lock) {
            this.callback = callback;
            call = requestCall;
            // A cancel before this point ends in a failure through notifyFailure; a cleanup before
            // it ends in nothing, because notifyFailure skips when closed is set.
            notifyCancelled = cancelled || closed;
        }
        if (notifyCancelled) {
            requestCall.cancel();
            notifyFailure(new IOException("Image request cancelled"));
            return;
        }
        requestCall.enqueue(this);
    }

    @Override
    public void onFailure(Call failedCall, IOException error) {
        notifyFailure(error);
    }

    @Override
    public void onResponse(Call responseCall, Response response) {
        ResponseBody responseBody = response.body();
        if (!response.isSuccessful() || responseBody == null) {
            if (responseBody != null) {
                responseBody.close();
            }
            // isSuccessful covers status 200 to 299; a non-2xx response fails with its status code
            // in an HttpException, and a 2xx with no body fails with a plain IOException.
            IOException error = response.isSuccessful()
                    ? new IOException("Missing image response body")
                    : new HttpException("Image HTTP request failed", response.code(), null);
            notifyFailure(error);
            return;
        }
        ResponseBodyStream bodyStream = new ResponseBodyStream(responseBody, executor);
        DataFetcher.DataCallback dataCallback = null;
        boolean notifyCancelled;
        synchronized (lock) {
            // Cancellation alone does not stop the callback being taken here, only cleanup does,
            // so a cancelled load still ends with onLoadFailed below.
            notifyCancelled = cancelled || closed || callbackTaken;
            if (!closed && !callbackTaken) {
                callbackTaken = true;
                dataCallback = callback;
                callback = null;
            }
            // The stream is published only when it will be delivered, so cancel() and cleanup() close
            // it.
            if (!notifyCancelled) {
                stream = bodyStream;
            }
        }
        // The stream stays open for the callback; it is closed here only if delivery fails
        if (!notifyCancelled && dataCallback != null) {
            try {
                dataCallback.onDataReady(bodyStream);
                return;
            } catch (Throwable error) {
                bodyStream.close();
                throw error;
            }
        }
        bodyStream.close();
        if (dataCallback != null) {
            dataCallback.onLoadFailed(new IOException("Image request cancelled"));
        }
    }

    public void notifyFailure(IOException error) {
        DataFetcher.DataCallback dataCallback = null;
        synchronized (lock) {
            if (!closed && !callbackTaken) {
                callbackTaken = true;
                dataCallback = callback;
                callback = null;
            }
        }
        if (dataCallback != null) {
            dataCallback.onLoadFailed(error);
        }
    }
}
