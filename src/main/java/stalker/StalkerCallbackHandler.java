/*
 * A single class implements many callback interfaces. The kind field chooses the behavior of
 * onFailure and of the Task-returning then. parse reads a Stalker response whose root must be a
 * JSON object, passes it to StalkerJson.parseObject, and wraps Jackson and org.json errors in
 * PortalException. The Task-returning then maps a SyncSnapshot's active flag to a SyncOutcome or a
 * failed Task, and the other then reduces a Task to a Boolean. The static helpers always throw,
 * and rethrow lets checked exceptions leave methods that declare none.
 */
package stalker;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;

import app.framerate.FramerateController;
import app.framerate.RefreshRateFilter;
import okhttp3.ResponseBody;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import app.privavia.sync.PrivaViaException;
import sports.SportsDataFetchTask;
import app.sync3.GroupSyncScheduler;
import app.sync3.SyncOutcome;
import app.sync3.SyncQueueState;
import app.sync3.SyncSnapshot;
import transport.ErrorCallback;

/**
 * Shared callback implementation; several callbacks branch on {@code kind}.
 */
public final class StalkerCallbackHandler
        implements JsonResponseReader,
        StreamRefSink,
        ErrorCallback,
        OnFailureListener,
        Continuation,
        SuccessContinuation,
        OnSuccessListener,
        RefreshRateFilter
{

    /**
     * Only onFailure (kind 4 versus any other) and the Task-returning then (6, 7, or any other)
     * read this value.
     */
    public final int kind;

    public StalkerCallbackHandler(int kind) {
        this.kind = kind;
    }

    public static void preventInstantiation() {
        // Always throws, whatever the state.
        throw new AssertionError();
    }

    public static void checkNotNegative(int count, Object paramName) {
        // Throws unconditionally and does not test count, so callers must check the value first.
        // For example, count -3 and paramName "limit" give "limit cannot be negative but was: -3".
        throw new IllegalArgumentException(paramName + " cannot be negative but was: " + count);
    }

    public static void throwIllegalState(Object state) {
        // A null state throws NullPointerException from toString instead.
        throw new IllegalStateException(state.toString());
    }

    public static void throwIoException(Object value, String prefix) throws IOException {
        // The prefix comes first and the value follows with no separator, so prefix "code=" and
        // value 500 give "code=500".
        throw new IOException(new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Passed on through rethrow unchanged, so the caller sees PrivaViaException itself without a
     * throws clause here.
     */
    public static void throwFailure(String message) {
        try {
            throw new PrivaViaException(message);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void throwIllegalArgument(String str1, Object part1, Object part2, Object part3, Object part4) {
        // The parts are joined with no separators, so "bad: ", 1, "/", 2, "" give "bad: 1/2".
        String detailMessage = new StringBuilder(str1).append(part1).append(part2).append(part3).append(part4).toString();
        throw new IllegalArgumentException(detailMessage);
    }

    public static void throwCheckedFailure(String message) throws SportsDataFetchTask {
        throw new SportsDataFetchTask(message);
    }

    @Override
    public void onError(Exception e1) {}

    @Override
    public void accept(StalkerStreamRefEntity entity) {}

    @Override
    public Object parse(ResponseBody body) {
        // The outer catch passes everything through rethrow, so IOException from charStream or
        // createParser and PortalException can leave even though this override declares no
        // exceptions.
        try {
            Reader reader = body.charStream();
            try {
                // Reader-backed parser sharing the factory's root name table
                // createParser gives the parser a fresh child of the factory's root name table,
                // so each call gets its own table.
                JsonFactory factory = StalkerJson.jsonFactory;
                try (JsonParser parser = factory.createParser(reader)) {
                    // An empty body makes nextToken return null, and a top-level array returns
                    // START_ARRAY. Both are rejected here.
                    if (parser.nextToken() != JsonToken.START_OBJECT) {
                        throw new PortalException("Stalker response root is not an object");
                    }
                    return StalkerJson.parseObject(parser);
                }
            } catch (PortalException e) {
                // Caught first so it passes through unchanged instead of being wrapped again by
                // the next clause.
                throw e;
            } catch (JsonProcessingException | JSONException e) {
                throw new PortalException("Invalid Stalker JSON", e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public float filterRate(float rate) {
        return FramerateController.snapToStandard(rate, false);
    }

    @Override
    public void onFailure(Exception e1) {
        // Kind 4 returns at once. Any other kind reads the code and message of a
        // FirebaseFunctionsException. In every case the method returns normally and throws
        // nothing.
        switch (kind) {
            case 4: {
                int mode = GroupSyncScheduler.MODE_DEFAULT;
                return;
            }
            default:
                if (e1 instanceof FirebaseFunctionsException) {
                    FirebaseFunctionsException ffe = (FirebaseFunctionsException) e1;
                    FirebaseFunctionsException.Code code = ffe.getCode();
                    Objects.toString(code);
                    ffe.getMessage();
                }
                return;
        }
    }

    /**
     * A null state or a null cursor map is tolerated; any other result that is not a
     * SyncQueueState throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        SyncQueueState state = (SyncQueueState) result;
        if (state != null) {
            HashMap entries = state.acceptedGroupCursors;
            if (entries != null) {
                entries.size();
            }
        }
    }

    @Override
    public Task then(Object result) {
        int type = kind;
        // The cast runs before the switch, so a result that is not a SyncSnapshot fails for every
        // kind. A null result reaches the default branch but throws NullPointerException for kinds
        // 6 and 7.
        SyncSnapshot snapshot = (SyncSnapshot) result;
        switch (type) {
            // Kind 6 maps active TRUE to REMOTE_APPLIED, null to a failed Task, and FALSE to
            // LOCAL_SOURCE_CONFIRMATION_REQUIRED.
            case 6:
                if (Boolean.TRUE.equals(snapshot.active)) {
                    return Tasks.forResult(SyncOutcome.REMOTE_APPLIED);
                }
                if (snapshot.active == null) {
                    return Tasks.forException(new IllegalStateException("Group snapshot status is unavailable"));
                }

                return Tasks.forResult(SyncOutcome.LOCAL_SOURCE_CONFIRMATION_REQUIRED);
            // Kind 7 has no confirmation path, so both FALSE and null produce a failed Task.
            case 7:
                if (Boolean.TRUE.equals(snapshot.active)) {
                    return Tasks.forResult(SyncOutcome.REMOTE_APPLIED);
                }

                return Tasks.forException(new IllegalStateException("Concurrent group snapshot is unavailable"));

            default:
                return Tasks.forResult(Boolean.TRUE);
        }
    }

    public StalkerCallbackHandler(Object owner, int kind) {
        this.kind = kind;
    }

    @Override
    public Object then(Task task) {
        // A failed task becomes FALSE and its exception is not passed on.
        if (!task.isSuccessful()) {
            Exception ex = task.getException();
            return Boolean.FALSE;
        }
        // A successful task yields true only when its result equals Boolean.TRUE. A null or any
        // other value gives false.
        return Boolean.TRUE.equals(task.getResult());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Type erasure makes this cast unchecked, so the compiler treats T as unchecked while the
        // original throwable is thrown. Returning RuntimeException lets callers write "throw
        // rethrow(t)".
        throw (T) t;
    }
}
