/*
 * In role 0 the int state carries an HTTP/1.1 exchange forward: request headers are written in
 * state 0, a request body opens from 1, response headers are read in states 1 to 3, a response
 * body opens from 4, and trailers are readable at 6. Each of these steps checks the state it
 * expects before advancing it. Role 1 only keeps its constructor arguments for toString. Role 2
 * uses state as the channel count in progress messages, keeps pending records in headersReader and
 * persisted sortIndex values in source, and is driven by insertBatch and then finishUpdate.
 */
package app.http;

import android.content.Context;

import androidx.recyclerview.widget.ThrowHelpers;

import app.cache2.BooleanCheck;
import app.cache2.DaoOperations;
import app.cache2.DuplicateChecker;
import app.cache2.PlaylistUpdateReporter;
import app.cache2.UpdateCancelledException;
import app.callbacks2.ForwardingCallback;
import app.dispatch2.PlaylistUpdater;
import app.epg3.PlaylistRecord;
import app.filter.ConfirmDialogListener;
import app.wave.util.WaveUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wavetvplayer.R;

import io.grpc.ChannelLogger;
import io.grpc.NameResolver.ServiceConfigParser;
import io.grpc.ProxyDetector;
import io.grpc.SynchronizationContext;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingTimeout;
import okio.Sink;
import okio.Source;
import okio.Timeout;

import java.io.EOFException;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.text.StringsKt;

import okhttp3.Protocol;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.HttpHeaders;
/**
 * Holds one of three unrelated roles chosen by {@link #variant}: an HTTP/1.1 exchange codec (0),
 * a set of resolver arguments printed by {@link #toString()} (1) or a channel update batch (2).
 */
public final class Http1Codec implements ExchangeCodec {
    /**
     * Fixed by the constructor used: 0 for the OkHttp constructor, 1 for the resolver-argument
     * constructor, 2 for the playlist constructor; only toString reads it.
     */
    public final int variant;

    /**
     * The client that configures this stream.
     */
    public final Object client;

    /**
     * The connection that carries this stream.
     */
    public final Object connection;
    /**
     * Role 0: the response source; role 1: the service config parser; role 2: a set that starts
     * with every persisted channel's sortIndex.
     */
    public final Object source;
    /**
     * Role 0: the sink that request headers and bodies are written and flushed to; role 1: the
     * scheduled executor; role 2: a DuplicateChecker built from the persisted channels.
     */
    public final Object sink;
    /**
     * Role 0: a BitrateSample that reads status and header lines from source; role 1: the channel
     * logger; role 2: the list of channel records waiting for insertBatch.
     */
    public final Object headersReader;

    /**
     * Current state of the stream.
     */
    public int state;

    /**
     * Role 1 keeps the executor here and role 2 keeps the PlaylistUpdater; role 0 leaves it null.
     */
    public Object session;

    /**
     * Role 0: the trailers that the chunked response body read after its last chunk; null until then.
     */
    public Headers trailers;

    /**
     * The int state field starts at 0, so writeHeaders is the first step this constructor allows.
     */
    public Http1Codec(OkHttpClient httpClient, RealConnection connection, BufferedSource source,
        BufferedSink requestBodySink) {
        this.variant = 0;
        this.client = httpClient;
        this.connection = connection;
        this.source = source;
        this.sink = requestBodySink;
        // Status and header lines are read through this wrapper over the same source that the
        // response bodies later read.
        this.headersReader = new BitrateSample(source);
    }

    @Override
    public final long reportedContentLength(Response httpResponse) {
        // A response that carries no body, such as one to HEAD, reports 0. A chunked one reports
        // -1 because its length is unknown, and otherwise the Content-Length header decides.
        if (HttpHeaders.promisesBody(httpResponse)) {
            Headers headers = httpResponse.headers();
            String transferEncoding = headers.get("Transfer-Encoding");
            if (StringsKt.equals("chunked", transferEncoding == null ? null : transferEncoding, true)) {
                return -1L;
            }
            return Util.headersContentLength(httpResponse);
        }
        return 0L;
    }

    @Override
    public final Sink createRequestBody(Request httpRequest, long contentLength) {
        // Dereferences the request, so a null request fails with a NullPointerException before any
        // state is changed.
        httpRequest.getClass();
        // Chunked encoding takes precedence, so a chunked request gets the chunked sink even when
        // contentLength is known.
        if (StringsKt.equals("chunked", httpRequest.headers().get("Transfer-Encoding"), true)) {
            // A body may only open once headers are written (state 1); moving to 2 blocks a second
            // body.
            if (this.state == 1) {
                this.state = 2;
                return new AppVersion(this);
            }
            app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
            return null;
        } else if (contentLength != -1) {
            if (this.state == 1) {
                this.state = 2;
                return new FixedLengthSink(this);
            }
            app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
            return null;
        } else {
            // With no chunked encoding and a length of -1 there is no way to frame the body, so it
            // is refused.
            ThrowHelper.throwIllegalStateMessage("Cannot stream a request body without chunked encoding or a known content length!");
            return null;
        }
    }

    @Override
    public final void cancel() {
        ((RealConnection) this.connection).cancel();
    }

    @Override
    public final RealConnection getConnection() {
        return (RealConnection) this.connection;
    }

    @Override
    public final Source openResponseBodySource(Response httpResponse) {
        if (HttpHeaders.promisesBody(httpResponse)) {
            Headers headers = httpResponse.headers();
            String transferEncoding = headers.get("Transfer-Encoding");
            if (StringsKt.equals("chunked", transferEncoding == null ? null : transferEncoding, true)) {
                HttpUrl httpUrl = httpResponse.request().url();
                // A body opens only after final response headers (state 4); moving to 5 stops a
                // second body from opening on the same response.
                if (this.state == 4) {
                    this.state = 5;
                    return new CreditsCacheEntry(this, httpUrl);
                }
                app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
                return null;
            }
            long length = Util.headersContentLength(httpResponse);
            // A Content-Length header gives a body that stops after exactly that many bytes.
            if (length != -1) {
                return newFixedLengthBody(length);
            }
            // Neither chunked nor sized, the body runs until the peer closes. The connection is
            // therefore barred from new exchanges, since its end cannot be reused.
            if (this.state == 4) {
                this.state = 5;
                ((RealConnection) this.connection).noNewExchanges$okhttp();
                return new UnknownLengthSource(this);
            }
            app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
            return null;
        }
        // A response that carries no body still advances the state through a zero-length body.
        return newFixedLengthBody(0L);
    }

    @Override
    public final void flushRequest() throws IOException {
        ((BufferedSink) this.sink).flush();
    }

    @Override
    public final void writeRequestHeaders(Request httpRequest) throws IOException {
        httpRequest.getClass();
        // The route's proxy type decides the request-target form; getClass fails fast on a null
        // type.
        Proxy.Type type = ((RealConnection) this.connection).route().proxy().type();
        type.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append(httpRequest.method());
        sb.append(' ');
        HttpUrl httpUrl = httpRequest.url();
        if (httpUrl.isHttps() || type != Proxy.Type.HTTP) {
            String path = httpUrl.encodedPath();
            String query = httpUrl.encodedQuery();
            if (query != null) {
                path = path + '?' + query;
            }
            sb.append(path);
        } else {
            sb.append(httpUrl);
        }
        sb.append(" HTTP/1.1");
        writeHeaders(httpRequest.headers(), sb.toString());
    }

    @Override
    public final String toString() {
        switch (this.variant) {
            case 1:
                MoreObjects.ToStringHelper stringHelper = MoreObjects.toStringHelper(this);
                // In role 1 the state field holds the default port passed as num.
                stringHelper.add("defaultPort", String.valueOf((Integer) this.state));
                stringHelper.add("proxyDetector", (ProxyDetector) this.client);
                stringHelper.add("syncContext", (SynchronizationContext) this.connection);
                stringHelper.add("serviceConfigParser", (ServiceConfigParser) this.source);
                stringHelper.add("scheduledExecutorService", (ScheduledExecutorService) this.sink);
                stringHelper.add("channelLogger", (ChannelLogger) this.headersReader);
                stringHelper.add("executor", (Executor) this.session);
                // Always prints null: role 1 stores no authority override.
                stringHelper.add("overrideAuthority", (String) null);
                return stringHelper.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Allowed only in state 0. It writes the request line, one "name: value" line per header and a
     * blank line, each ended by CRLF, then moves to 1. For example, one Host header gives "GET /
     * HTTP/1.1\r\nHost: h\r\n\r\n".
     */
    public final void writeHeaders(Headers headers, String requestLine) throws IOException {
        BufferedSink requestBodySink = (BufferedSink) this.sink;
        if (this.state == 0) {
            requestBodySink.writeUtf8(requestLine).writeUtf8("\r\n");
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                requestBodySink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n");
            }
            requestBodySink.writeUtf8("\r\n");
            this.state = 1;
            return;
        }
        app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
    }

    /**
     * Shared by sized bodies and by bodiless responses (length 0); requires final headers (state
     * 4) and moves to 5.
     */
    public final ChannelLogos newFixedLengthBody(long length) {
        if (this.state == 4) {
            this.state = 5;
            return new ChannelLogos(this, length);
        }
        app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
        return null;
    }

    public final void insertBatch() {
        PlaylistUpdateReporter progressReporter = (PlaylistUpdateReporter) this.client;
        ArrayList arrayList = (ArrayList) this.headersReader;
        PlaylistUpdater updater = (PlaylistUpdater) this.session;
        try {
            // Only records that filterChangedChannels returns are saved, in batches; the pending
            // list is cleared only after saving returns without an exception.
            PlaylistUpdater.saveInBatches(PlaylistUpdater.filterChangedChannels(updater, arrayList),
                progressReporter, new DaoOperations(updater, 5));
            arrayList.clear();
            int i = this.state;
            // Maps the channel count onto the 20 to 40 progress range: 2,500 channels give
            // 2500/500 = 5, so 25, and 10,000 or more give the cap of 40.
            int min = Math.min(20, i / 500) + 20;
            Locale locale = Locale.getDefault();
            final Context context = (Context) updater.context;
            String format = String.format(locale, context.getString(R.string.text_chaines_tv_traitees), Integer.valueOf(i));
            progressReporter.onStatus(min, format);
            // A total of -1 is passed because the final channel count is not known yet.
            PlaylistUpdater.reportProgress((PlaylistUpdateReporter) this.client, "channels", i, -1, false, format);
        } catch (UpdateCancelledException e) {
            // Cancellation passes through unchanged so callers can tell it apart; any other
            // failure is rethrown as a runtime failure with a batch message.
            throw e;
        } catch (Exception exception) {
            ThrowHelpers.throwRuntime("Failed to insert channel batch", exception);
        }
    }

    public final void finishUpdate() {
        String string;
        PlaylistUpdateReporter progressReporter = (PlaylistUpdateReporter) this.client;
        PlaylistUpdater updater = (PlaylistUpdater) this.session;
        HashSet hashSet = (HashSet) this.source;
        ArrayList list = (ArrayList) this.headersReader;
        // Flushes whatever is still pending. A list that is still non-empty afterwards means
        // nothing was saved, and the update stops there.
        if (!list.isEmpty()) {
            insertBatch();
            if (!list.isEmpty()) {
                throw new IllegalStateException("Failed to insert channel batch");
            }
        }
        // Runs only when at least one channel was counted and some persisted sortIndex values
        // remain in the set.
        if (this.state > 0 && !hashSet.isEmpty()) {
            updater.removeExistingIds("LIVE", hashSet);
            PlaylistUpdater.ensureActive(updater, progressReporter);
            // A returned count smaller than the set size is treated as an interrupted run and ends
            // the update as cancelled.
            if (com.bumptech.glide.e_2.U(new ArrayList(hashSet), new BooleanCheck(progressReporter, 0),
                new ForwardingCallback(this, 12)) < hashSet.size()) {
                throw new UpdateCancelledException();
            }
        }
        final Context context = (Context) updater.context;
        string = context.getString(R.string.update_channels_completed);
        // 40 is the top of the progress range that insertBatch moves through.
        progressReporter.onStatus(40, string);
        // The final report passes the count as both processed and total and marks the step done.
        PlaylistUpdater.reportProgress((PlaylistUpdateReporter) this.client, "channels", this.state, this.state, true, string);
    }

    public Http1Codec(PlaylistUpdater updater, PlaylistUpdateReporter updateReporter) {
        this.variant = 2;
        this.session = updater;
        // The pending list is pre-sized from updater.state.
        this.headersReader = new ArrayList(updater.state);
        this.state = 0;
        this.client = updateReporter;
        ArrayList persistedChannels = ((ChaineTVDao) updater.pingTask).findByPlaylistAndGroup(updater
            .userId, updater.playlistId);
        // Indexes persisted channels by sortIndex; if two records share a sortIndex, the map keeps
        // the later one and the set holds it once.
        this.connection = new HashMap(persistedChannels.size());
        this.source = new HashSet();
        this.sink = new DuplicateChecker(persistedChannels);
        final int size = persistedChannels.size();
        for (int i = 0; i < size; i++) {
            final PlaylistRecord persistedChannel = (PlaylistRecord) persistedChannels.get(i);
            ((HashMap) this.connection).put(persistedChannel.sortIndex, persistedChannel);
            ((HashSet) this.source).add(persistedChannel.sortIndex);
        }
        final Context context = (Context) updater.context;
        final String string = context.getString(R.string.update_channels_preparation);
        // Status 20 is the start of the range that insertBatch raises toward 40.
        updateReporter.onStatus(20, string);
        PlaylistUpdater.reportProgress(updateReporter, "channels", 0, -1, false, string);
    }

    public Http1Codec(Integer num, ProxyDetector proxyDetector, SynchronizationContext synchronizationContext, ServiceConfigParser serviceConfigParser, ScheduledExecutorService scheduledExecutorService, ChannelLogger channelLogger, Executor executor) {
        this.variant = 1;
        // The Integer is unboxed into state, so a null num throws a NullPointerException.
        this.state = num;
        // Only the proxy detector is checked for null; the other arguments are stored as given.
        Preconditions.checkNotNull(proxyDetector, "proxyDetector not set");
        this.client = proxyDetector;
        this.connection = synchronizationContext;
        this.source = serviceConfigParser;
        this.sink = scheduledExecutorService;
        this.headersReader = channelLogger;
        this.session = executor;
    }

    @Override
    public Response.Builder readResponseHeaders(boolean expectContinue) {
        try {
            // Headers may be read after the request headers (1), after a request body opened (2),
            // or after an informational response (3).
            if (this.state == 1 || this.state == 2 || this.state == 3) {
                try {
                    BitrateSample boxAccessModeConverter = (BitrateSample) this.headersReader;
                    // The line is read with the reader's remaining byte budget as its limit, and
                    // the budget is then reduced by the line's length, so the status line counts
                    // toward the same limit as the header lines.
                    String statusLineText = ((BufferedSource) boxAccessModeConverter.source).readUtf8LineStrict(boxAccessModeConverter.remaining);
                    boxAccessModeConverter.remaining -= statusLineText.length();
                    ConfirmDialogListener statusLine = WaveUtils.parseHttpStatusLine(statusLineText);
                    int intValue = statusLine.number;
                    Response.Builder httpResponseBuilder = new Response.Builder();
                    httpResponseBuilder.protocol((Protocol) statusLine.first);
                    httpResponseBuilder.code(intValue);
                    httpResponseBuilder.message((String) statusLine.second);

                    httpResponseBuilder.headers(((BitrateSample) this.headersReader).readHeaders());
                    // With expectContinue set, a 100 Continue yields null so that the caller can
                    // send the request body next.
                    if (expectContinue && intValue == 100) {
                        return null;
                    }
                    // 100 and 102 to 199 are informational, so state 3 allows another header read.
                    // 101 falls through to state 4 like a final response.
                    if (intValue == 100) {
                        this.state = 3;
                        return httpResponseBuilder;
                    } else if (102 <= intValue && intValue < 200) {
                        this.state = 3;
                        return httpResponseBuilder;
                    } else {
                        this.state = 4;
                        return httpResponseBuilder;
                    }
                } catch (EOFException e) {
                    // The error message names the host with its path replaced by "/..." and the
                    // user name and password cleared, so credentials in the URL are left out of
                    // the message.
                    HttpUrl host = ((RealConnection) this.connection).route().address().url();
                    host.getClass();
                    okhttp3.HttpUrl.Builder builder = host.newBuilder("/...");
                    builder.username("");
                    builder.password("");
                    String url = builder.build().toString();
                    throw new IOException("unexpected end of stream on ".concat(url), e);
                }
            }
            app.epg3.ThrowHelper.throwIllegalState(this.state, "state: ");
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The trailers of a chunked response body, once the body is read to its end (state 6); a body
     * that sent none gives empty headers.
     */
    @Override
    public final Headers trailers() {
        // State 6 is the only state in which trailers can be read.
        if (this.state != 6) {
            throw new IllegalStateException("too early; can't read the trailers yet");
        }
        Headers headers = this.trailers;
        return headers != null ? headers : Util.EMPTY_HEADERS;
    }

    /**
     * Hands the body's timeout back to no deadline and clears the deadline and timeout of the
     * stream's own timeout, so that a finished body no longer limits the connection.
     */
    public static void detachTimeout(ForwardingTimeout timeout) {
        Timeout oldDelegate = timeout.delegate();
        // The stream timeout is swapped out first and only then cleared, so nothing forwards to
        // the old deadline once it is reset.
        timeout.setDelegate(Timeout.NONE);
        oldDelegate.clearDeadline();
        oldDelegate.clearTimeout();
    }

    /**
     * Only flushes; whatever ends a request body is left to the body sink.
     */
    @Override
    public final void finishRequest() throws IOException {
        ((BufferedSink) this.sink).flush();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        // The cast to T is erased, so the original Throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) cause;
    }
}
