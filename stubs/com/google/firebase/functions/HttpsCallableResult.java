// Stand-in for com.google.firebase.functions.HttpsCallableResult (firebase-functions), which
// Maven Central does not serve: the data a callable function returned (made by
// HttpsCallableReference for the functions CloudSyncBackend answers).
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
