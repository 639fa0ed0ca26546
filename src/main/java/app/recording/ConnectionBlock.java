package app.recording;

import app.smb.SmbTransport;
import app.sports.RecordingFunctionRef;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class ConnectionBlock {
    public static final AsyncJob sharedHelper = new AsyncJob();
    public final Function1 connectionFactory;

    public ConnectionBlock() {
        this.connectionFactory = new RecordingFunctionRef();
    }

    public final <T> T withConnection(SmbConfig settings, Function1<? super SmbTransport, ? extends T> block) {
        SmbTransport transport = (SmbTransport) this.connectionFactory.invoke(settings);
        T result;
        try {
            result = block.invoke(transport);
        } catch (Throwable e) {
            // A failing close must not hide the original error
            try {
                transport.close();
            } catch (Throwable closeError) {
                ResultKt.createFailure(closeError);
            }
            throw e;
        }
        try {
            transport.close();
            return result;
        } catch (Throwable e) {
            ResultKt.createFailure(e);
            return result;
        }
    }
}
