/*
 * Holds an int state and an Object data whose meaning depends on which method is used. It serves
 * as a Glide transcoder that compresses a bitmap to bytes and as a dagger Provider that builds
 * subtitle-service objects by index. It also acts as an accessibility command that sets a bottom
 * sheet state. It can scroll a list to the top through a one-shot pre-draw task guarded by a
 * generation counter. Other uses are a bit-flagged int table, a list cursor and a JSON holder.
 * Each use needs data to be of its matching type, otherwise a cast throws ClassCastException.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.View;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subtitles.ConnectionPrefs;
import app.subtitles.OpenSubtitlesClient;
import app.subtitles.SessionStore;
import app.subtitles.api.OpenSubtitlesApi;
import app.content.AppContextHolder;
import app.epg3.AppServices;
import app.http2.RequestInterceptor;
import app.http2.SessionInterceptor;
import dns2.DnsOverHttpsResolver;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ServiceProvider
        implements androidx.core.view.accessibility.AccessibilityViewCommand, dagger.internal.Provider, com.bumptech.glide.load.resource.transcode.ResourceTranscoder, u5.d_2 {

    /**
     * Quality, provider index, target sheet state, generation counter, cursor or bit mask,
     * depending on the use.
     */
    public int state;

    /**
     * Format, AppServices, bottom sheet behaviour, pending pre-draw listener, list, int table or
     * JSON, matching the use of state.
     */
    public Object data;

    // Kind 7 holds a JPEG format at quality 100; any other kind holds a table of ten values
    public ServiceProvider(int kind, boolean flag) {
        switch (kind) {
            case 7: {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                this.data = format;
                this.state = 100;
                return;
            }
            // State stays 0 here, so putValue's bit mask starts empty.
            default:
                this.data = new int[10];
                return;
        }
    }

    /**
     * Pairs such as (AppServices, index) for get() or (BottomSheetBehavior, target state) for
     * perform().
     */
    public ServiceProvider(Object data,int state) {
        this.data = data;
        this.state = state;
    }

    /**
     * Data stays null, so release() and a() start with nothing pending or cached.
     */
    public ServiceProvider(int state) {
        this.state = state;
    }

    public ServiceProvider() {}

    /**
     * With data null, the first a() call for a type other than 5 builds its value from this
     * stride.
     */
    public static ServiceProvider create(int stride) {
        return new ServiceProvider(null, stride);
    }

    @Override
    public final u5.c_2 a(int type) {
        // Type 5 returns the shared u5.b_2.a. Every other type shares the one value cached in
        // data.
        if (type == 5) {
            return u5.b_2.a;
        }
        // Casting null succeeds, so the first call builds the value from state and caches it;
        // later calls return that same instance.
        if (((androidx.leanback.widget.TaggedIntValue) this.data) == null) {
            this.data = new androidx.leanback.widget.TaggedIntValue((byte) 0, this.state, 6);
        }
        return (androidx.leanback.widget.TaggedIntValue) this.data;
    }

    public final void release() {
        // Bumps the counter that preserveScrollPosition snapshots, then removes any pending
        // pre-draw listener so an earlier job's task does not run.
        this.state++;
        androidx.core.view.OneShotPreDrawListener listener = (androidx.core.view.OneShotPreDrawListener) this.data;
        if (listener != null) listener.removeListener();
        this.data = null;
    }

    public final void preserveScrollPosition(
            RecyclerView rv,
            Function0<?> onScrollFinished,
            Function0<?> onStopped) {
        // Cancels the previous job first, so at most one job is pending at a time.
        release();
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        LinearLayoutManager llm =
                (lm instanceof LinearLayoutManager) ? (LinearLayoutManager) lm : null;
        // A layout manager that isn't a LinearLayoutManager, or a missing or empty adapter, ends
        // here. In that case the old job is cancelled and no new one is scheduled.
        if (llm == null) return;
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;

        // Snapshot of the generation counter that release() increments
        final int jobAtStart = this.state;
        // The focused view is captured before the list jumps and is handed to the task.
        View preserveFocusView = rv.getRootView().findFocus();

        StickyLinearLayoutManager sticky =
                (llm instanceof StickyLinearLayoutManager) ? (StickyLinearLayoutManager) llm : null;
        // Stops any fling so it cannot carry the list away from position 0 after the jump.
        rv.stopScroll();
        if (sticky != null) {
            sticky.bumpRequestId();
        }
        llm.scrollToPositionWithOffset(0, 0);
        // The task runs once, on the next pre-draw after the jump. Its listener is kept in data so
        // release() can remove it.
        this.data = (androidx.core.view.OneShotPreDrawListener.add(
                rv,
                new FocusFirstItemTask(
                        this,
                        jobAtStart,
                        rv,
                        adapter,
                        llm,
                        onScrollFinished,
                        preserveFocusView,
                        sticky, onStopped)));
    }

    @Override
    public final com.bumptech.glide.load.engine.Resource transcode(com.bumptech.glide.load.engine.Resource resourceHandle, com.bumptech.glide.load.Options imageOptions) {
        // Uses the format in data and quality in state, JPEG at 100 for kind 7. Compression must
        // finish before resourceHandle.recycle() is called.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) resourceHandle.get()).compress((Bitmap.CompressFormat) this.data, this.state, byteArrayOutputStream);
        resourceHandle.recycle();
        return new com.bumptech.glide.load.resource.bytes.BytesResource(byteArrayOutputStream.toByteArray());
    }

    public final boolean hasMore() {
        // State is the cursor into the list in data; for a 3-element list, state 2 gives true and
        // 3 gives false.
        return this.state < ((ArrayList) this.data).size();
    }

    public final boolean isFlagSet(int flag) {
        // Flag 3 tests mask 8, so state 10 (binary 1010) gives true. Java uses only the low five
        // bits of the shift, so flag 32 tests bit 0.
        return ((1 << flag) & this.state) != 0;
    }

    @Override
    public final Object get() {
        AppServices services = (AppServices) this.data;
        // State picks which object to build; each call builds a new one, and only indexes 0 to 5
        // are valid.
        int stride = this.state;
        switch (stride) {
            case 0:
                AppContextHolder host = services.host;
                return new OpenSubtitlesClient(host.appContext, (OpenSubtitlesApi) services.epgData.get(), (SessionStore) services.repository.get(), (ConnectionPrefs) services.reminders.get(), (okhttp3.OkHttpClient) services.preferences.get());
            case 1:
                retrofit2.Retrofit apiFactory = (retrofit2.Retrofit) services.playlists.get();
                 // getClass() throws NullPointerException here if the provider returned null.
                 apiFactory.getClass();
                // Retrofit.create rejects a non-interface and any generic interface in the
                // hierarchy (IllegalArgumentException naming it), then returns the proxy.
                return apiFactory.create(OpenSubtitlesApi.class);
            case 2:
                okhttp3.OkHttpClient httpClient = (okhttp3.OkHttpClient) services.preferences.get();
                httpClient.getClass();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // The base URL (setting opensubtitles_api_base) must end in "/" (Retrofit.Builder.baseUrl
                // throws otherwise). The built-in converters come first, then the gson converter;
                // callbacks run on the platform's default executor.
                return new retrofit2.Retrofit.Builder()
                        .client(httpClient)
                        .baseUrl(services.host.appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                .getString("opensubtitles_api_base", "https://api.opensubtitles.com/api/v1/"))
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                        .build();
            case 3:
                // The session store is needed by SessionInterceptor further down.
                SessionStore repository = (SessionStore) services.repository.get();
                repository.getClass();
                okhttp3.OkHttpClient.Builder httpClientBuilder = new okhttp3.OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Connect, call and write timeouts are 30 seconds.
                httpClientBuilder.connectTimeout(30L, timeUnit);
                httpClientBuilder.callTimeout(30L, timeUnit);
                httpClientBuilder.writeTimeout(30L, timeUnit);
                httpClientBuilder.followRedirects(true);
                // Redirects are followed, including ones that switch between HTTP and HTTPS.
                httpClientBuilder.followSslRedirects(true);
                httpClientBuilder.dns(new DnsOverHttpsResolver());
                httpClientBuilder.retryOnConnectionFailure(true);
                // Application interceptors run in the order added: RequestInterceptor(0) first,
                // then SessionInterceptor.
                httpClientBuilder.addInterceptor(new RequestInterceptor(0));
                httpClientBuilder.addInterceptor(new SessionInterceptor(repository));
                return new okhttp3.OkHttpClient(httpClientBuilder);
            case 4:
                return new SessionStore(services.host.appContext);
            case 5:
                return new ConnectionPrefs(services.host.appContext);
            default:
                throw new AssertionError(stride);
        }
    }

    public final JSONObject asJson() {
        Object obj = this.data;
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        // The null return is reached only if throwFailure returns normally.
        app.epg3.ThrowHelper.throwFailure("invalid_response");
        return null;
    }

    public final void putValue(int index, int value) {
        int[] values = (int[]) this.data;
        // An index past the table is ignored. Otherwise the index's bit is set and the value
        // stored, e.g. putValue(2, 40) on a fresh table gives state 4 and values[2] = 40.
        if (index >= values.length) {
            return;
        }
        this.state = (1 << index) | this.state;
        values[index] = value;
    }

    @Override
    public final boolean perform(View view, androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments arguments) {
        // Moves the sheet to the state given at construction and always reports the command as
        // handled.
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.data;
        int targetState = this.state;
        bottomSheetBehavior.setState(targetState);
        return true;
    }
}
