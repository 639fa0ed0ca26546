/*
 * Runs a caller's block against a CIFSContext made by connectionFactory, then closes that context
 * whether the block returns or throws.
 */
package app.recording;

import org.codelibs.jcifs.smb.CIFSContext;
import app.sports.RecordingFunctionRef;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class ConnectionBlock {
    public final Function1 connectionFactory;

    public ConnectionBlock() {
        // Kind 2 opens the share of the given SmbConfig and returns its CIFSContext.
        this.connectionFactory = new RecordingFunctionRef(2, null);
    }

    /**
     * The factory is invoked before the try, so an error while opening the context propagates with
     * nothing to close.
     */
    public final <T> T withConnection(SmbConfig settings, Function1<? super CIFSContext, ? extends T> block) {
        CIFSContext transport = (CIFSContext) this.connectionFactory.invoke(settings);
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
        // After a successful block, a close error is wrapped and dropped, so the block's result is
        // still returned.
        try {
            transport.close();
            return result;
        } catch (Throwable e) {
            ResultKt.createFailure(e);
            return result;
        }
    }
}
