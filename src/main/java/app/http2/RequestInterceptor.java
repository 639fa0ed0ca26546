package app.http2;

import app.ui.i2_2;

import hg.s;
import hg.t_2;
import hg.x_2;
import hg.z_2;

import java.io.IOException;
import java.net.ProtocolException;

import kotlin.ExceptionsKt;
import kotlin.text.StringsKt;

import app.epg3.h2_2;

import tf.d0_2;
import tf.f0_2;
import tf.g0_2;
import tf.h0_2;
import tf.j0_2;
import tf.k0_2;
import tf.v_2;

import net.jalvovia.h_2;
import net.jalvovia.j_2;

import zf.d_2;

/**
 * Kind 0 sets the client's user agent headers on every request. Any other kind is
 * the last interceptor in the chain: it makes the network call to the server.
 */
public final class RequestInterceptor implements v_2 {
    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final h0_2 a(d_2 chain) {
        try {
            switch (this.kind) {
                case 0: {
                    // The rebuilt request is the one passed down the chain. Accept is only added
                    // when the caller set none, so a caller's Accept is kept.
                    d0_2 request = chain.e;
                    a7.d_2 builder = request.a();
                    builder.Z("User-Agent", "WaveIPTV v2.2.4");
                    builder.Z("X-User-Agent", "WaveIPTV v2.2.4");
                    if (request.c.b("Accept") == null) {
                        builder.Z("Accept", "*/*");
                    }
                    return chain.b(builder.T());
                }
                default: {
                    i2_2 exchange = chain.d;
                    h_2 call = (h_2) exchange.b;
                    j_2 connection = (j_2) exchange.e;
                    zf.b_2 codec = (zf.b_2) exchange.d;
                    d0_2 request = chain.e;
                    f0_2 requestBody = request.d;
                    // Taken before the headers are written, and stored on every response built
                    // below.
                    long sentRequestMillis = System.currentTimeMillis();
                    g0_2 responseBuilder = null;
                    IOException sendRequestException = null;
                    try {
                        try {
                            // Each codec step records an I/O failure on the exchange before
                            // rethrowing it.
                            codec.e(request);
                        } catch (Exception e) {
                            trackFailure(exchange, e);
                            throw e;
                        }
                        // A body is written only when h2_2.y accepts the method and a body exists.
                        if (h2_2.y(request.b) && requestBody != null) {
                            // Let the server accept or reject the body before it is sent.
                            if (StringsKt.equals("100-continue", request.c.b("Expect"), true)) {
                                try {
                                    codec.h();
                                } catch (Exception e) {
                                    trackFailure(exchange, e);
                                    throw e;
                                }
                                // If a response head was already read here, the body below is
                                // never written.
                                responseBuilder = exchange.x(true);
                            }
                            if (responseBuilder == null) {
                                long contentLength = requestBody.a();
                                x_2 sink = codec.f(request, contentLength);
                                s bufferedSink = new s(new yf.b_2(exchange, sink, contentLength));
                                requestBody.c(bufferedSink);
                                // Closing the buffered sink flushes the whole body through the
                                // counting sink.
                                bufferedSink.close();
                            } else {
                                call.h(exchange, true, false, null);
                                if (connection.g == null) {
                                    codec.d().k();
                                }
                            }
                        } else {
                            call.h(exchange, true, false, null);
                        }
                        try {
                            codec.a();
                        } catch (Exception e) {
                            trackFailure(exchange, e);
                            throw e;
                        }
                    } catch (Exception e) {
                        // Only an IOException that is not a bg.a_2 is held back, and only while
                        // exchange.a is true. Everything else propagates at once.
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        if (e instanceof bg.a_2) {
                            throw e;
                        }
                        if (!exchange.a) {
                            throw e;
                        }
                        // Still try to read a response; this failure is reported if that fails too.
                        sendRequestException = (IOException) e;
                    }
                    try {
                        if (responseBuilder == null) {
                            responseBuilder = exchange.x(false);
                        }
                        responseBuilder.a = request;
                        responseBuilder.e = connection.e;
                        responseBuilder.k = sentRequestMillis;
                        responseBuilder.l = System.currentTimeMillis();
                        h0_2 response = responseBuilder.a();
                        int code = response.d;
                        // Codes 100 and 102 to 199 are skipped once and the next response is read.
                        // A second informational response is returned as is, and 101 counts as
                        // final.
                        if (code == 100 || 102 <= code && code < 200) {
                            // Informational response: read the one that follows it.
                            g0_2 nextBuilder = exchange.x(false);
                            nextBuilder.a = request;
                            nextBuilder.e = connection.e;
                            nextBuilder.k = sentRequestMillis;
                            nextBuilder.l = System.currentTimeMillis();
                            response = nextBuilder.a();
                            code = response.d;
                        }
                        g0_2 builder = response.d();
                        j0_2 body;
                        try {
                            String contentType = response.f.b("Content-Type");
                            long contentLength = codec.b(response);
                            z_2 source = codec.c(response);
                            yf.c_2 bodySource = new yf.c_2(exchange, source, contentLength);
                            body = new j0_2(contentType, contentLength, new t_2(bodySource), 1);
                        } catch (Exception e) {
                            trackFailure(exchange, e);
                            throw e;
                        }
                        builder.g = body;
                        h0_2 finalResponse = builder.a();
                        if (StringsKt.equals("close", finalResponse.a.c.b("Connection"), true)
                                || StringsKt.equals("close", finalResponse.f.b("Connection"), true)) {
                            codec.d().k();
                        }
                        // 204 and 205 must not carry a body. A positive length throws, while an
                        // unknown length (-1) passes.
                        if (code == 204 || code == 205) {
                            k0_2 responseBody = finalResponse.n;
                            if ((responseBody != null ? responseBody.f() : -1L) > 0L) {
                                throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: "
                                        + (finalResponse.n != null ? Long.valueOf(finalResponse.n.f()) : null));
                            }
                        }
                        return finalResponse;
                    } catch (IOException e) {
                        // When sending also failed, the send failure is thrown with this read
                        // failure attached as suppressed.
                        if (sendRequestException != null) {
                            ExceptionsKt.addSuppressed(sendRequestException, e);
                            throw sendRequestException;
                        }
                        throw e;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Records an I/O failure on the exchange before it is rethrown. */
    private static void trackFailure(i2_2 exchange, Exception e) {
        if (e instanceof IOException) {
            exchange.A((IOException) e);
        }
    }

    /** Rethrows checked exceptions that the overridden method does not declare. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original object is thrown. The return type only lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
