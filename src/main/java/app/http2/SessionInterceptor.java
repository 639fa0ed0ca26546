package app.http2;

import android.content.Context;
import app.subtitles.SessionStore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every OpenSubtitles request, with the API key, to the API host the last login answered with
 * (the stored "base_url_host"); with no stored host the request keeps the host it was built with.
 */
public final class SessionInterceptor implements Interceptor {
    public final SessionStore store;

    public SessionInterceptor(SessionStore store) {
        this.store = store;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The API key (setting opensubtitles_api_key, else the build's) goes with every request.
        String key = store.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("opensubtitles_api_key", app.subtitles.BuildConfig.OPEN_SUBTITLES_API_KEY);
        Request request = chain.request().newBuilder().header("Api-Key", key).build();
        String host = store.getPrefs().getString("base_url_host", null);
        if (host != null) {
            host = host.trim();
        }
        if (host == null || host.isEmpty() || host.equalsIgnoreCase(request.url().host())) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().host(host).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
