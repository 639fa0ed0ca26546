/*
 * Turns the outcome of a callable cloud-function task into a typed value, with kind choosing the
 * mapping. Each mapping first rethrows the task's exception on failure, so the chained task fails
 * the same way. Kinds 0 and 2 pass the result to parseSyncSettings, 1 builds a SessionInfo, 3 a
 * UserRef, and any other kind a SyncMessage. The owner client supplies the conversion helpers and
 * timestamp parsing.
 */
package app.content;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;
import java.util.Objects;

public final class FunctionResultMapper implements Continuation {
    /**
     * Selects the mapping in then. Any value outside 0 to 3 falls through to the SyncMessage
     * branch.
     */
    public final int kind;
    public final CloudFunctionsClient owner;

    public FunctionResultMapper(CloudFunctionsClient owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object then(Task task) throws Exception {
        switch (this.kind) {
            case 0: {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                return CloudFunctionsClient.parseSyncSettings(result);
            }
            case 1: {
                if (!task.isSuccessful()) {
                    task.getException();
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                // A null result, or data that asMap returns as null, yields a SessionInfo with
                // every field null rather than an error.
                Object data = result != null ? result.getData() : null;
                Map<String, Object> map = CloudFunctionsClient.asMap(data);
                if (map == null) {
                    return new SessionInfo(null, null, null, null, null);
                }
                // Missing keys become null fields. Only sessionId, status and the three nested
                // maps reach the SessionInfo.
                String sessionId = CloudFunctionsClient.toStr(map.get("sessionId"));
                String status = CloudFunctionsClient.toStr(map.get("status"));
                CloudFunctionsClient client = this.owner;
                client.parseTimestamp(map.get("expiresAt"));
                Map<String, Object> requestedOptions = CloudFunctionsClient.asMap(map.get("requestedOptions"));
                CloudFunctionsClient.toStr(map.get("sourceDeviceId"));
                Map<String, Object> sourceDeviceInfo = CloudFunctionsClient.asMap(map.get("sourceDeviceInfo"));
                CloudFunctionsClient.toStr(map.get("targetDeviceId"));
                Map<String, Object> targetDeviceInfo = CloudFunctionsClient.asMap(map.get("targetDeviceInfo"));
                return new SessionInfo(sessionId, status, requestedOptions, sourceDeviceInfo, targetDeviceInfo);
            }
            case 2: {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                return CloudFunctionsClient.parseSyncSettings(result);
            }
            case 3: {
                if (!task.isSuccessful()) {
                    task.getException();
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                Object data = result != null ? result.getData() : null;
                Map<String, Object> map = CloudFunctionsClient.asMap(data);
                if (map == null) {
                    // Without a data map, the result is a UserRef holding a null uid.
                    return new UserRef(null);
                }
                String uid = CloudFunctionsClient.toStr(map.get("uid"));
                CloudFunctionsClient.toStr(map.get("status"));
                return new UserRef(uid);
            }
            default: {
                if (!task.isSuccessful()) {
                    task.getException();
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                Object data = result != null ? result.getData() : null;
                Map<String, Object> map = CloudFunctionsClient.asMap(data);
                SyncMessage result1;
                if (map == null) {
                    // Without a data map, the message has null strings and maps, a ttl of 0 and an
                    // expiry of 0.
                    result1 = new SyncMessage(null, null, 0, 0L, null, null);
                } else {
                    String code = CloudFunctionsClient.toStr(map.get("code"));
                    String sessionId = CloudFunctionsClient.toStr(map.get("sessionId"));
                    // ttlSeconds goes through toInt, and expiresAt through the owner's
                    // parseTimestamp, which is why this branch uses the owner instance.
                    int ttlSeconds = CloudFunctionsClient.toInt(map.get("ttlSeconds"));
                    CloudFunctionsClient client = this.owner;
                    Object expiresAtRaw = map.get("expiresAt");
                    long expiresAt = client.parseTimestamp(expiresAtRaw);
                    CloudFunctionsClient.toStr(map.get("sourceDeviceId"));
                    Map<String, Object> requestedOptions = CloudFunctionsClient.asMap(map.get("requestedOptions"));
                    Map<String, Object> rateLimit = CloudFunctionsClient.asMap(map.get("rateLimit"));
                    if (rateLimit != null) {
                        CloudFunctionsClient.toInt(rateLimit.get("hourlyRemaining"));
                        CloudFunctionsClient.toInt(rateLimit.get("dailyRemaining"));
                    }
                    Map<String, Object> sourceDeviceInfo = CloudFunctionsClient.asMap(map.get("sourceDeviceInfo"));
                    result1 = new SyncMessage(code, sessionId, ttlSeconds, expiresAt, requestedOptions, sourceDeviceInfo);
                }
                Objects.toString(result1.expiresAt);
                return result1;
            }
        }
    }
}
