// The gRPC GET framer role of ChannelSync (context = headers, channelData = stats trace context,
// prefs = buffered payload, channelsDao = the transport stream, isError = closed): nothing in this
// tree builds a ChannelSync with those fields or uses it as a Framer, and rpcinternal/rpctransport
// exist nowhere; set apart as it is, out of the build. buildDescriptor (a gRPC method descriptor
// builder role: prefs = method type, channelsDao = full method name, context/channelData =
// marshallers) has no caller and no constructor that fills those fields; set apart with it.
package app.ui;

import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;

import java.io.IOException;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.PlayerIntents;
import app.epg3.PreferenceRefreshTask2;

import io.grpc.Compressor;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.MethodDescriptor.MethodType;
import io.grpc.MethodDescriptor.Marshaller;
import io.grpc.StreamTracer;

import rpcinternal.Framer;
import rpcinternal.StatsTraceContext;

import app.proto.ProtoInputStream;

import rpctransport.TransportStream;

public final class ChannelSyncUnbuiltKinds implements Framer {

    public Object context;
    public Object channelData;
    public Object prefs;
    public Object channelsDao;
    public boolean isError;

    @Override
    public Framer setCompressor(Compressor compressor) {
        return this;
    }

    @Override
    public void setMaxOutboundMessageSize(int maxSize) {}

    @Override
    public Framer setMessageCompression(boolean enable) {
        return this;
    }

    @Override
    public void close() {
        isError = true;
        // A payload must have been stored by writePayload before closing. Headers are written with
        // the payload bytes, and both fields are cleared afterwards. isError doubles as the closed
        // flag returned by isClosed.
        com.google.common.base.Preconditions.checkState(prefs != null,
                "Lack of request message. GET request is only supported for unary requests");
        ((TransportStream) channelsDao).sink.writeHeaders((Metadata) context, (byte[]) prefs);
        prefs = null;
        context = null;
    }

    @Override
    public void flush() {}

    @Override
    public void writePayload(ProtoInputStream message) {
        StatsTraceContext statsTraceCtx = (StatsTraceContext) channelData;
        // Only one message is buffered, whole. Compression settings are ignored, so wire size and
        // uncompressed size both equal the payload length.
        com.google.common.base.Preconditions.checkState(prefs == null, "writePayload should not be called multiple times");
        try {
            prefs = ByteStreams.toByteArray(message);
        } catch (IOException e) {
            Throwables.propagate(e);
            return;
        }
        // Each tracer event goes to all tracers before the next event starts. 0 is the sequence
        // number of the single message.
        for (StreamTracer tracer : statsTraceCtx.tracers) {
            tracer.outboundMessage(0);
        }
        byte[] payload = (byte[]) prefs;
        for (StreamTracer tracer : statsTraceCtx.tracers) {
            tracer.outboundMessageSent(0, payload.length, payload.length);
        }
        for (StreamTracer tracer : statsTraceCtx.tracers) {
            tracer.outboundWireSize(payload.length);
        }
        for (StreamTracer tracer : statsTraceCtx.tracers) {
            tracer.outboundUncompressedSize(payload.length);
        }
    }

    @Override
    public boolean isClosed() {
        return isError;
    }

    public MethodDescriptor buildDescriptor() {
        return new MethodDescriptor((MethodType) prefs, (String) channelsDao, (Marshaller) context,
                (Marshaller) channelData, isError);
    }

    // Moved from ChannelSync unedited (wave 71, rule f): util.PlayerPickCallback declares only
    // onPlayerPicked, and nothing in the tree calls onPlayerCleared, so no built ChannelSync
    // reaches it. Its premium gate (runGuardedAction) stays as written here.
    @Override
    public void onPlayerCleared() {
        PreferencesFragment fragment = (PreferencesFragment) channelsDao;
        TextView label = (TextView) context;
        ImageView icon = (ImageView) channelData;
        boolean forTrailer = isError;
        // Mode 1 makes the retry repeat a clear instead of a pick.
        if (!fragment.runGuardedAction(null, new PreferenceRefreshTask2(this, label, icon, forTrailer, 1))) {
            return;
        }
        Context appContext = (Context) prefs;
        if (forTrailer) {
            PlayerIntents.clearTrailerPlayer(appContext);
        } else {
            PlayerIntents.clearExternalPlayer(appContext);
        }
        fragment.bindExternalPlayer(icon, label, forTrailer);
    }

    // Moved from ChannelSync unedited (wave 74, rule f): the OkHttp exchange role (context = RealCall,
    // channelData = ExchangeFinder, prefs = ExchangeCodec). No constructor or field write in the tree
    // fills those fields, and its only callers, net/jalvovia/FixedLengthSink and FixedLengthSource,
    // are built by nothing.
    /**
     * Every failure marks this exchange and goes to the finder. The counters below are changed
     * under the connection lock because the connection is shared between exchanges.
     */
    public void trackFailure(IOException e) {
        isError = true;
        ((ExchangeFinder) channelData).trackFailure(e);
        RealConnection connection = ((ExchangeCodec) prefs).getConnection();
        RealCall call = (RealCall) context;
        synchronized (connection) {
            if (e instanceof StreamResetException) {
                if (((StreamResetException) e).errorCode == ErrorCode.REFUSED_STREAM) {
                    // a refused stream only counts once it repeats
                    if (++connection.refusedStreamCount > 1) {
                        connection.setNoNewExchanges(true);
                        connection.setRouteFailureCount$okhttp(connection.getRouteFailureCount$okhttp() + 1);
                    }
                } else if (((StreamResetException) e).errorCode != ErrorCode.CANCEL || !call.isCanceled()) {
                    connection.setNoNewExchanges(true);
                    connection.setRouteFailureCount$okhttp(connection.getRouteFailureCount$okhttp() + 1);
                }
            } else if (!connection.isMultiplexed$okhttp() || e instanceof ConnectionShutdownException) {
                connection.setNoNewExchanges(true);
                if (connection.successCount == 0) {
                    connection.connectFailed$okhttp(call.getClient(), connection.route(), e);
                    connection.setRouteFailureCount$okhttp(connection.getRouteFailureCount$okhttp() + 1);
                }
            }
        }
    }

    /**
     * A failure is recorded on the connection before the call is told the message is done.
     */
    public IOException bodyComplete(boolean responseDone, boolean requestDone, IOException e) {
        RealCall call = (RealCall) context;
        if (e != null) {
            trackFailure(e);
        }
        return call.messageDone(this, requestDone, responseDone, e);
    }

    /**
     * The builder is linked back to this exchange. An IOException is recorded on the connection
     * before everything is rethrown unchanged.
     */
    public Response.Builder readResponseHeaders(boolean expectContinue) {
        try {
            Response.Builder builder = ((ExchangeCodec) prefs).readResponseHeaders(expectContinue);
            if (builder != null) {
                builder.exchange = this;
            }
            return builder;
        } catch (Exception e) {
            if (e instanceof IOException) {
                trackFailure((IOException) e);
            }
            throw sneakyThrow(e);
        }
    }
}
