package app.http2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.CallServerInterceptor;

/**
 * Kind 0 sets the client's user agent headers on every request. Any other kind is
 * the last interceptor in the chain: it makes the network call to the server.
 */
public final class RequestInterceptor implements Interceptor {
    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (this.kind) {
            case 0: {
                // The rebuilt request is the one passed down the chain. Accept is only added
                // when the caller set none, so a caller's Accept is kept.
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                builder.header("User-Agent", "WaveIPTV v2.2.4");
                builder.header("X-User-Agent", "WaveIPTV v2.2.4");
                if (request.header("Accept") == null) {
                    builder.header("Accept", "*/*");
                }
                return chain.proceed(builder.build());
            }
            default:
                // R8 had merged OkHttp's CallServerInterceptor (no web-socket branch) into this
                // class; that kind is the library's own class.
                return new CallServerInterceptor(false).intercept(chain);
        }
    }
}
