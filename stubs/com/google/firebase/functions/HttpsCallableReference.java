// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions), which
// Maven Central does not serve. Own code: a call needs the Cloud Functions server, which this
// build cannot reach, so the returned Task fails as the real client does when the host cannot be
// reached: FirebaseFunctionsException with code INTERNAL whose cause is the I/O error.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.net.UnknownHostException;

public class HttpsCallableReference {
    private final String region;
    private final String name;

    HttpsCallableReference(String region, String name) {
        this.region = region;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        UnknownHostException cause = new UnknownHostException("Unable to resolve the host of function '"
                + name + "' in " + region + ": no Cloud Functions server is reachable from this build");
        return Tasks.forException(new FirebaseFunctionsException("INTERNAL",
                FirebaseFunctionsException.Code.INTERNAL, null, cause));
    }
}
