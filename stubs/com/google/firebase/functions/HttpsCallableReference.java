// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions), which
// Maven Central does not serve. Own code: the licence functions (premium checkout, access codes,
// device access) answer as a licence server that knows no code and grants nothing; the cloud-sync
// pairing, bucket-settings and playlist push/pull functions answer from memory (CloudSyncBackend); any other function
// needs the Cloud Functions server, which this build cannot reach, so the Task fails as the real
// client does when the host cannot be reached: code INTERNAL whose cause is the I/O error.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HttpsCallableReference {
    /** Functions of the licence server: each refuses. */
    private static final List<String> LICENCE = Arrays.asList("getPremiumCheckoutConfig", "verifyAccessCodeDevice",
            "lookupAccessCodeOwner", "revokeDeviceAccess", "revokeManagedDeviceAccess");

    private final String region;
    private final String name;

    HttpsCallableReference(String region, String name) {
        this.region = region;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (LICENCE.contains(name)) {
            return Tasks.forException(name.contains("AccessCode")
                    ? new FirebaseFunctionsException("Premium code not found", FirebaseFunctionsException.Code.NOT_FOUND, null)
                    : new FirebaseFunctionsException("No premium licence for this device",
                    FirebaseFunctionsException.Code.PERMISSION_DENIED, null));
        }
        if (CloudSyncBackend.handles(name)) {
            try {
                return Tasks.forResult(new HttpsCallableResult(CloudSyncBackend.call(name, (Map<?, ?>) data)));
            } catch (FirebaseFunctionsException e) {
                return Tasks.forException(e);
            }
        }
        UnknownHostException cause = new UnknownHostException("Unable to resolve the host of function '"
                + name + "' in " + region + ": no Cloud Functions server is reachable from this build");
        return Tasks.forException(new FirebaseFunctionsException("INTERNAL",
                FirebaseFunctionsException.Code.INTERNAL, null, cause));
    }
}
